/*
 * Shows one photo, whose file path comes in the "image" intent extra, and lets the user send it to
 * the ImageRemake editing activity or save and share it through Photoshare. On start,
 * LoadImageAsycTask works on a worker thread: it reads the EXIF rotation and a target size bounded
 * by MaxResolution, decodes a scaled and rotated copy into originalbm, and then shows it or closes
 * the screen. An edit returned by ImageRemake replaces originalbm and imagepath, so later edits
 * and shares start from the latest result. Two interstitial ads and a native-ad popup load
 * alongside. While the native ad panel is open, IsNativeAdVisible blocks the Edit and Share
 * buttons until Back or the panel's close button hides it.
 */
package com.evnonex.photoeffects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evnonex.imageremaker.ImageRemake;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class Editorscreen extends Activity implements View.OnClickListener {

	/**
	 * Path of the image being shown. It is read from the "image" extra in onPreExecute, replaced
	 * by the path of each edited result, and passed to ImageRemake.
	 */
	String imagepath;
	LinearLayout Editor, Save, Share;
	/**
	 * MaxResolution is set once in onCreate. It bounds the longer side of the decoded image and is
	 * also sent to ImageRemake.
	 */
	int screenwidth, height, width, screenheight, MaxResolution;
	private String DefaultFolderName = "Pic Effects";
	ImageView pic;
	Animation animation;
	/**
	 * Target size written by getAspectRatio and read by getResizedOriginalBitmap, so
	 * getAspectRatio must run first.
	 */
	int imagewidth, imageheight;
	ImageView popUpImageView;
	/**
	 * Latest loaded native ad. It is stored when an ad arrives and rendered only when the popup
	 * button is tapped.
	 */
	private UnifiedNativeAd adviewNative;
	LinearLayout layoutContainer;
	boolean isNativeInstall;
	/**
	 * Pulsing button that becomes visible when a native ad has loaded.
	 */
	private LinearLayout requestPopup;
	private String tempimagepath = null;
	Uri editedImageFileName = null;
	/**
	 * True while the native ad panel is open. onClick ignores every click while it holds.
	 */
	private boolean IsNativeAdVisible = false;
	/**
	 * Bitmap on screen. Sharing saves this bitmap, and each successful edit replaces it.
	 */
	Bitmap originalbm;
	/**
	 * EXIF rotation in degrees (0, 90, 180 or 270). It must be set before getResizedOriginalBitmap
	 * reads it.
	 */
	Float Orientation;
	/**
	 * Shown after an edit returns and after sharing starts. Its close listener loads a new ad each
	 * time.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * Shown once when leaving through Back. It is loaded only in onCreate.
	 */
	private InterstitialAd mInterstitialAdBackpress;
	/**
	 * SDK level read in onCreate. It decides how onBackPressed removes the edited file.
	 */
	int currentapiVersion;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only ImageRemake's result code is acted on, and the request code is not checked. Any other
		// result, or an image that cannot be read, keeps the bitmap already shown.
		if (resultCode == ImageRemake.MAIN_ACTIVITY_RESULT_CODE) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			// On success GetImageImageRemaker also sets imagepath and tempuri, so the next edit
			// starts from this result and Back removes its file.
			Bitmap edited = GetImageImageRemaker(data);
			if (edited != null) {
				originalbm = edited;
				pic.setImageBitmap(originalbm);
			}
		}
	}

	/**
	 * Uri of the latest image returned by ImageRemake. It stays null until an edit returns, and
	 * Back removes the file at its path.
	 */
	public Uri tempuri = null;

	/**
	 * Loads the returned Uri at full size through MediaStore. Only after that succeeds does it
	 * record the path in imagepath and the Uri in tempuri. A null intent, a null Uri or any read
	 * failure gives null and leaves both fields unchanged.
	 */
	private Bitmap GetImageImageRemaker(Intent result) {
		Bitmap image = null;

		try {
			Uri uri = null;

			try {
				uri = result.getData();
			} catch (Exception e) {
				return null;
			}

			if (uri != null) {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						this.getContentResolver(), uri);
				String path = uri.getPath().toString();
				imagepath = path;
				tempuri = uri;
				image = bitmap;
			}
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * Writes ImageName.jpg into "Pic Effects" on external storage and has it scanned into the
	 * gallery. The path is built before the file is opened, so it is returned even when writing
	 * fails; callers check that the file exists (a failed write leaves none).
	 */
	private String SaveImage(String ImageName, int PictureQuality,
			Bitmap FinalBitmap) {

		String file_path = Environment.getExternalStorageDirectory()
				.toString() + "/Pic Effects/";
		File dir = new File(file_path);

		String fileName = null;

		// The mkdirs result is not checked. If the folder cannot be made, opening the stream
		// throws, and the method still returns the path of a file that does not exist.
		dir.mkdirs();
		try {
			fileName = file_path + ImageName + ".jpg";
			File file = new File(fileName);
			FileOutputStream fOut = new FileOutputStream(file);
			BufferedOutputStream os = new BufferedOutputStream(fOut);
			try {
				// A write that fails, as on full storage, is an IOException, below.
				if (!FinalBitmap.compress(Bitmap.CompressFormat.JPEG, PictureQuality,
						os))
					throw new IOException("JPEG not written");
				os.flush();
			} catch (NullPointerException npe) {
			} finally {
				os.close();
			}

			// Scanning adds the new JPEG to the media store. The completion callback does nothing.
			MediaScannerConnection.scanFile(Editorscreen.this,
					new String[] { file.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} catch (IOException e) {
			// Removes any partial file, so a caller that tests for existence sees the failure.
			new File(fileName).delete();
		}
		return fileName;
	}

	/**
	 * Opens ImageRemake on the current imagepath with these tools and MaxResolution. The result
	 * arrives in onActivityResult, which checks only the result code and ignores request code 5.
	 */
	private void StartImageRemaker() {

		String[] ImageRemaker = { "CROP", "ORIENTATION", "EFFECTS", "VINTAGE",
				"OVERLAY", "GRUNGE", "BORDER", "RESET" };
		Intent intent = new Intent(this, ImageRemake.class);
		intent.putExtra("image", imagepath);
		intent.putExtra("tool_title", ImageRemaker);
		intent.putExtra("picresolution", MaxResolution);
		startActivityForResult(intent, 5);

	}

	/**
	 * Deletes the media-store row whose DATA column equals the file's canonical path. If no row
	 * matched and the absolute path is spelled differently, for example through a symbolic link,
	 * it tries again with the absolute path.
	 */
	@SuppressLint("NewApi")
	public static void deleteFileFromMediaStore(final ContentResolver contentResolver,
			final File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			// If the canonical path cannot be resolved, both paths are equal, so the second delete
			// is skipped.
			canonicalPath = file.getAbsolutePath();
		}

		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?",
				new String[] { canonicalPath });
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?",
						new String[] { absolutePath });
			}
		}
	}

	/**
	 * Reads only the image bounds and fits them into a MaxResolution square, keeping the aspect
	 * ratio. Example with MaxResolution 1000: a 4000x3000 photo has ratio 1.333, giving imagewidth
	 * 1000 and imageheight 750. A 3000x4000 photo has ratio 0.75, giving 750x1000.
	 */
	private void getAspectRatio(final String path) {
		final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bitmapOptions);
		final int originalBitmapWidth = bitmapOptions.outWidth;
		final int originalBitmapHeight = bitmapOptions.outHeight;

		float maxViewAllowedWidth = MaxResolution;
		float maxViewAllowedHeight = MaxResolution;

		final float bitmapAspectRatio = (float) originalBitmapWidth
				/ (float) originalBitmapHeight;
		if (bitmapAspectRatio > 1) {
			maxViewAllowedHeight = maxViewAllowedWidth / bitmapAspectRatio;
		} else
			maxViewAllowedWidth = maxViewAllowedHeight * bitmapAspectRatio;

		imagewidth = (int) maxViewAllowedWidth;
		imageheight = (int) maxViewAllowedHeight;

	}

	/**
	 * Maps the EXIF orientation tag to degrees for Matrix.postRotate. ROTATE_90, ROTATE_180 and
	 * ROTATE_270 give 90, 180 and 270; a missing tag, any other value such as a mirrored one, or
	 * an unreadable file gives 0.
	 */
	private float getImageOrientation(final String path) {
		try {
			final ExifInterface exif = new ExifInterface(path);
			final int orientation = exif
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	/**
	 * Decodes the file scaled to imagewidth x imageheight and rotated by Orientation, so
	 * getAspectRatio and getImageOrientation must have run first. The stream is used only for the
	 * bounds pass; the full decode reopens the file by path.
	 */
	private Bitmap getResizedOriginalBitmap(final String path) {

		try (FileInputStream in = new FileInputStream(path)) {

			final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null,
					bitmapOptions);
			int originalBitmapWidth = bitmapOptions.outWidth;
			int originalBitmapHeight = bitmapOptions.outHeight;
			// Example with a 4000-pixel-wide image and a target of 1000: 4000/2 = 2000 > 1000, so
			// the width becomes 2000 and sampleSize 2. Then 2000/2 = 1000 is not > 1000, so the
			// loop stops. The decode comes out about 2000 wide, and the matrix scales it by
			// 1000/2000 = 0.5.
			int sampleSize = 1;

			int maxViewAllowedWidth = imagewidth;
			int maxViewAllowedHeight = imageheight;

			// halve the size until it is close to the target width
			while (originalBitmapWidth / 2 > maxViewAllowedWidth) {
				originalBitmapWidth /= 2;
				originalBitmapHeight /= 2;
				sampleSize *= 2;
			}

			bitmapOptions.inJustDecodeBounds = false;
			bitmapOptions.inDither = false;
			bitmapOptions.inSampleSize = sampleSize;
			bitmapOptions.inScaled = false;
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap temp = BitmapFactory.decodeFile(path, bitmapOptions);

			// Scaling comes before rotation, so for 90 or 270 degrees the result is imageheight
			// wide and imagewidth tall.
			Matrix matrix = new Matrix();
			matrix.postScale((float) maxViewAllowedWidth / originalBitmapWidth,
					(float) maxViewAllowedHeight / originalBitmapHeight);
			matrix.postRotate(Orientation);

			return Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
					temp.getHeight(), matrix, true);

		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * True when any network reported by ConnectivityManager is CONNECTED. A missing manager, no
	 * networks, or any exception counts as offline.
	 */
	private boolean isConnectedToInternet() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// checking internet is available
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Offline it returns without requesting. Otherwise it requests one native ad and, when that ad
	 * loads, shows its icon on the popup button and starts the pulse. The bundled ic_action_ads
	 * picture is used when the ad has no icon or reading it throws. A failed load calls this
	 * method again at once, so requests repeat without delay while loads keep failing.
	 */
	private void refreshAdPopUp() {
		if (!isConnectedToInternet()) {
			return;
		}

		AdLoader.Builder builder = new AdLoader.Builder(Editorscreen.this,
				"YOUR_ADMOB_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				isNativeInstall = true;
				Bitmap admobNativeIconBitmap = null;
				try {
					// An icon whose drawable is null leaves the bitmap null, which clears the
					// popup image.
					if (unifiedNativeAd.getIcon() != null) {
						if (unifiedNativeAd.getIcon().getDrawable() != null) {
							admobNativeIconBitmap = ((BitmapDrawable)unifiedNativeAd.getIcon().getDrawable()).getBitmap();
						}
					} else {
						admobNativeIconBitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_action_ads);
					}
				} catch (Exception e) {
					admobNativeIconBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_action_ads);
				}

				popUpImageView.setImageBitmap(admobNativeIconBitmap);
				// Kept for the popup button click. isNativeInstall stays true from the first
				// loaded ad onward.
				adviewNative = unifiedNativeAd;
				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);
				requestPopup.startAnimation(animation);
			}
		});
		// Set the options for the ad's video playback.
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(adOptions);
		builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				refreshAdPopUp();
			}
		}).build().loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Loads the next ad into mInterstitialAd. It runs at start and after each close, so a fresh ad
	 * is requested before the next show.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	private void requestNewBackpressInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAdBackpress.loadAd(adRequest);
	}

	/**
	 * Saves originalbm as a quality-100 JPEG named by a random UUID, then opens Photoshare on that
	 * file. SaveImage returns a path even when writing fails, so the existence check is what
	 * catches a failed save.
	 */
	private void shareimage_sharekit() {

		String path = SaveImage(UUID.randomUUID().toString(), 100, originalbm);
		if (path != null) {

			Uri uri = null;

			File file = new File(path);
			if (file.exists()) {
				uri = Uri.fromFile(file);
			} else {
				Toast.makeText(getApplicationContext(), "Please try again.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Intent i = new Intent(Editorscreen.this, Photoshare.class);
			i.setData(uri);
			i.putExtra("foldername", DefaultFolderName);
			i.putExtra("AdmobAdId", "YOUR_ADMOB_SHARE_AD_UNIT_ID");
			i.putExtra("NativeAdId", "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
			startActivity(i);
			if (mInterstitialAd.isLoaded()) {

				mInterstitialAd.show();
			}

			System.gc();

		} else {
			Toast.makeText(getApplicationContext(), "Please try again",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Only dispatches: 1 starts the editor, 2 shares, and any other value does nothing. No ad is
	 * shown here.
	 */
	public void ShowAd(int pos) {
		switch (pos) {
		case 1:
			StartImageRemaker();
			break;
		case 2:
			shareimage_sharekit();
			break;
		}

	}

	/**
	 * If the native ad panel is open, Back only closes it and requests a fresh ad. Otherwise Back
	 * leaves the screen, shows the Back interstitial if it is ready, and removes the file of the
	 * latest edit.
	 */
	@Override
	public void onBackPressed() {
		if (layoutContainer.getVisibility() == View.VISIBLE) {
			refreshAdPopUp();
			layoutContainer.removeAllViews();
			layoutContainer.setVisibility(View.GONE);
			IsNativeAdVisible = false;
		} else {
			super.onBackPressed();
			if (mInterstitialAdBackpress.isLoaded()) {
				mInterstitialAdBackpress.show();
			}
			if (tempuri != null) {
				try {
					File fileObject = new File(tempuri.getPath().toString());

					if (fileObject.exists()) {
						// From API 11 the file is removed through the media store; below that it
						// is deleted directly.
						if (currentapiVersion >= 11) {
							deleteFileFromMediaStore(
									getApplicationContext()
											.getContentResolver(), fileObject);
						} else
							fileObject.delete();
					}

					// Before API 18 a media-mounted broadcast is sent for external storage to
					// start a rescan.
					if (currentapiVersion < 18) {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, the popup button included, is ignored while the panel is open. Only Back or
		// the panel's close button clears the flag.
		if (IsNativeAdVisible) {
			return;
		}
		switch (v.getId()) {

		case R.id.Editor_btn:
			ShowAd(1);
			break;
		case R.id.share_btn:
			ShowAd(2);
			break;
		// Stops the pulse, hides the popup button and opens the panel. The ad view is built only
		// after a native ad has loaded; otherwise the panel opens empty and still blocks clicks.
		case R.id.popupButton:
			animation.cancel();
			animation.reset();
			requestPopup.clearAnimation();
			requestPopup.setVisibility(View.INVISIBLE);
			requestPopup.setEnabled(false);
			layoutContainer.setVisibility(View.VISIBLE);
			IsNativeAdVisible = true;
			if (layoutContainer.getVisibility() == View.VISIBLE
					&& isNativeInstall) {
				UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) getLayoutInflater()
						.inflate(R.layout.ad_unified, null);
				populateUnifiedNativeAdView(adviewNative, nativeAdView);
				layoutContainer.removeAllViews();
				layoutContainer.addView(nativeAdView);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorlayout);
		MobileAds.initialize(Editorscreen.this, "YOUR_ADMOB_APP_ID");
		requestPopup = findViewById(R.id.popupButton);
		layoutContainer = findViewById(R.id.layoutContainer);
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale);

		popUpImageView = findViewById(R.id.popUpImageView);

		// fetch screen height and width
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenheight = displaymetrics.heightPixels;
		screenwidth = displaymetrics.widthPixels;
		// Screen width clamped to 550..1000: a 480 width gives 550, 720 gives 720, and 1440 gives
		// 1000.
		if (screenwidth >= 550) {
			if (screenwidth <= 1000) {
				MaxResolution = screenwidth;
			} else {
				MaxResolution = 1000;
			}
		} else {
			MaxResolution = 550;
		}

		currentapiVersion = Build.VERSION.SDK_INT;

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
		requestNewInterstitial();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		mInterstitialAdBackpress = new InterstitialAd(this);
		mInterstitialAdBackpress.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
		requestNewBackpressInterstitial();

		pic = findViewById(R.id.selectedpic);
		pic.setDrawingCacheEnabled(true);
		// The task reads imagepath itself in onPreExecute, so it can start before the buttons are
		// wired.
		new LoadImageAsycTask().execute();

		Editor = findViewById(R.id.Editor_btn);
		Editor.setOnClickListener(this);

		Share = findViewById(R.id.share_btn);
		Share.setOnClickListener(this);

		Bitmap b = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.editor);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both sides use the editor drawable's width times 1.3, so the popup icon is square.
		layoutParams.width = (int) (b.getWidth() * 1.3);
		layoutParams.height = (int) (b.getWidth() * 1.3);
		popUpImageView.setLayoutParams(layoutParams);
		layoutContainer.setVisibility(View.INVISIBLE);
		requestPopup.setOnClickListener(this);

		// The pulse repeats until a popup button click cancels it.
		animation.setRepeatCount(Animation.INFINITE);
		refreshAdPopUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds nativeAd into adView. A video ad uses the MediaView and any other ad uses its first
	 * image in an ImageView; either is a third of the screen tall, and the unused view is hidden.
	 * setNativeAd comes last, after every asset view is registered.
	 */
	public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
			UnifiedNativeAdView adView) {
		VideoController vc = nativeAd.getVideoController();
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		int screenHeight = getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		MediaView mediaView = adView
				.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams params = mediaView.getLayoutParams();
		params.height = (int) (screenHeight / 3f);
		int contentHeight = params.height;
		ImageView contentImageView = adView
				.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams Contentparams = contentImageView.getLayoutParams();
		Contentparams.height = contentHeight;
		if (vc.hasVideoContent()) {
			mediaView.setLayoutParams(params);
			adView.setMediaView(mediaView);
			contentImageView.setVisibility(View.GONE);
		} else {
			contentImageView.setLayoutParams(Contentparams);
			adView.setImageView(contentImageView);
			mediaView.setVisibility(View.GONE);
			List<NativeAd.Image> images = nativeAd.getImages();
			// With no images the content image view stays empty.
			if (images.size() > 0) {
				contentImageView.setImageDrawable(images.get(0).getDrawable());
			}
		}
		adView.setHeadlineView(adView
				.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView
				.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// The close button hides the panel, unblocks clicks and requests a fresh ad for the popup
		// button.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						layoutContainer.removeAllViews();
						layoutContainer.setVisibility(View.GONE);
						IsNativeAdVisible = false;
						refreshAdPopUp();
					}
				});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView())
				.setText(nativeAd.getCallToAction());
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd
					.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		adView.setNativeAd(nativeAd);

	}

	/**
	 * Decodes the starting image off the UI thread. onPreExecute shows a non-cancelable progress
	 * dialog and reads imagepath. doInBackground sets Orientation, then the target size, then
	 * originalbm. onPostExecute shows the bitmap or finishes the activity.
	 */
	class LoadImageAsycTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		Boolean getimage = false;

		@Override
		protected Void doInBackground(Void... params) {
			if (imagepath != null) {
				try {
					Orientation = getImageOrientation(imagepath);
					getAspectRatio(imagepath);
					originalbm = getResizedOriginalBitmap(imagepath);
					getimage = true;
				} catch (OutOfMemoryError e) {
					getimage = false;

				} catch (Exception e) {
					getimage = false;
				}
			} else {
				getimage = false;
				// A toast needs the UI thread; this runs on a worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Editorscreen.this,
								"Image format not supported..", Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (getimage) {
				// A bitmap of 5 pixels or less on either side is rejected like an unreadable one.
				if (originalbm == null || originalbm.getHeight() <= 5
						|| originalbm.getWidth() <= 5) {
					Toast.makeText(getApplicationContext(),
							"Image Format not supported .", Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					pic.setImageBitmap(originalbm);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Image format not supported..", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Editorscreen.this, "", "Loading...");
			dialog.setCancelable(false);
			imagepath = getIntent().getStringExtra("image");
			super.onPreExecute();
		}
	}
}
