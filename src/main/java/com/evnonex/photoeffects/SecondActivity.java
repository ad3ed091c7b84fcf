/*
 * Shows a home screen with four tiles: two pick a photo, from the gallery or the camera, through
 * the multipicker library, and two open store search links when a network is connected. A picked
 * photo comes back through onActivityResult and the picker's submit to onImagesChosen, which
 * checks that the file decodes with positive dimensions. It then starts Editorscreen with the path
 * as the "image" extra and shows an interstitial if one is loaded. A progress dialog appears when
 * a result arrives and both picker callbacks dismiss it. The top area hosts a Facebook native ad
 * that falls back to an AdMob native ad on error, and back press deletes the app's pictures folder
 * and its gallery rows before showing a second interstitial.
 */
package com.evnonex.photoeffects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.fcm.FcmKeys;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.photo.sharekit.AdmobNativeAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for all four tiles and as callback for both pickers, so results from
 * the gallery and the camera both reach onImagesChosen and onError.
 */
public class SecondActivity extends Activity implements View.OnClickListener, ImagePickerCallback
{

	/**
	 * Screen size in pixels, read in onCreate before displayNativeAd uses screenheight to size the
	 * ad area.
	 */
	int screenheight;
	int screenwidth;
	Context context;
	ProgressDialog dialog;
	private ImagePicker imagePicker;
	/**
	 * File path returned by the camera picker's pickImage. It is saved and restored with instance
	 * state, so a camera picker recreated in onActivityResult can be reinitialized with it before
	 * the result is submitted.
	 */
	String outputPath;
	private CameraImagePicker cameraimagePicker;
	int currentapiVersion;
	RelativeLayout framelayout, framelayout2, editorlayout, colorlayout, colorlayout2, editorlayout2, collagelayout,
			collagelayout2;
	private LinearLayout bannerLayout;
	protected static final String TAG = "SecondActivity";
	private AdChoicesView adChoicesView;
	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer, adView;
	LayoutInflater inflater;
	/**
	 * Static, so every instance of this activity shares it; displayNativeAd points it at the
	 * native ad container's params.
	 */
	static ViewGroup.LayoutParams layoutParams;
	private InterstitialAd mInterstitialAd, mInterstitialAdBackpress;
	private AdmobNativeAd admobAdsObject = null;
	/**
	 * Screen height left below the ad area. displayNativeAd sets it, so it must run before the
	 * collage tile's height is derived from it.
	 */
	int testHeight = 0, margin;
	/**
	 * Debounce flag for the two picker tiles: it is set on a tap and cleared one second later, so
	 * a second tap within that second is ignored.
	 */
	private Boolean isClicked = false;
	/**
	 * Folder under external storage that onBackPressed deletes, together with the gallery rows of
	 * its files.
	 */
	public String PICTURES_FOLDER = Environment.getExternalStorageDirectory() + "/Pic Effects/Pic Effects Pictures/";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondscreen);
		currentapiVersion = android.os.Build.VERSION.SDK_INT;

		bannerLayout = findViewById(R.id.banner);
		collagelayout = findViewById(R.id.collagelayout);
		colorlayout = findViewById(R.id.colorlayout);
		editorlayout = findViewById(R.id.editorlayout);
		framelayout = findViewById(R.id.framelayout);
		framelayout2 = findViewById(R.id.framelayout2);
		editorlayout2 = findViewById(R.id.editorlayout2);
		collagelayout2 = findViewById(R.id.collagelayout2);
		colorlayout2 = findViewById(R.id.colorlayout2);
		editorlayout2.setVisibility(View.VISIBLE);
		DisplayMetrics dimension = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dimension);
		screenheight = dimension.heightPixels;
		screenwidth = dimension.widthPixels;

		// The margin from width / 1.045 (46 for a width of 1080) is then replaced by 0, so every
		// margin and width below works out with 0.
		float x = screenwidth / 1.045f;
		margin = (int) (screenwidth - x);
		margin = 0;

		context = this;
		// Must run before the tile sizing below, because it sets testHeight, and before
		// showNativeAd needs the inflater.
		displayNativeAd();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
		// The first load is requested here, and onAdClosed requests the next one, so ShowAd can
		// find a loaded ad again after each one is shown.
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
			}
		});

		mInterstitialAdBackpress = new InterstitialAd(this);
		mInterstitialAdBackpress.setAdUnitId("YOUR_ADMOB_BACKPRESS_INTERSTITIAL_AD_UNIT_ID");
		// This ad gets no close listener, so it is loaded only once for each activity instance.
		requestNewBackpressInterstitial();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collagelayout.getLayoutParams();
		layoutParams.setMargins(margin, 0, margin, margin);
		// With margin 0 and a width of 1080 the tile is 540 wide, and its height is half of
		// testHeight, for example 520 when testHeight is 1040.
		layoutParams.width = (screenwidth - (margin * 3)) / 2;
		layoutParams.height = (testHeight) / 2 - margin;
		collagelayout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) colorlayout.getLayoutParams();
		layoutParams1.setMargins(margin, 0, margin, margin);
		layoutParams1.width = (screenwidth - (margin * 3)) / 2;
		colorlayout.setLayoutParams(layoutParams1);

		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) framelayout.getLayoutParams();
		layoutParams2.setMargins(0, 0, margin, margin);
		framelayout.setLayoutParams(layoutParams2);

		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) editorlayout.getLayoutParams();
		layoutParams3.setMargins(0, 0, margin, margin);
		editorlayout.setLayoutParams(layoutParams3);

		// Gallery picker without thumbnails; onActivityResult recreates it only if it is null.
		imagePicker = new ImagePicker(SecondActivity.this);
		imagePicker.shouldGenerateThumbnails(false);
		imagePicker.setDebugglable(false);
		imagePicker.setImagePickerCallback(this);
	}

	void displayNativeAd()
	{
		nativeAdContainer = findViewById(R.id.nativeAdContainer);
		layoutParams = nativeAdContainer.getLayoutParams();
		// Worked example at density 3 on a 1920 pixel screen: dp = 150, mainhght = 640 + 150 =
		// 790, dp becomes 75, adAreaHeight = 790 + 75 + 15 = 880, and testHeight = 1040.
		int dp = dpToPx(50);
		int mainhght = (screenheight / 3) + dp;
		dp = dp / 2;

		int adAreaHeight = mainhght + dp + 15;
		layoutParams.height = adAreaHeight;
		testHeight = screenheight - adAreaHeight;

		// The banner layout gets the same height as the native ad container.
		bannerLayout.getLayoutParams().height = adAreaHeight;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Needs inflater set first, because onAdLoaded inflates the ad layout with it.
		showNativeAd();
	}

	public static int dpToPx(int dp)
	{
		// Uses the system display density and truncates toward zero, so 50 dp at density 2.625
		// gives 131 pixels.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Binds the ad's advertiser name, body and call to action into adView. It registers the icon,
	 * media and call-to-action views as the clickable area and tags each asset view with its
	 * component role.
	 */
	public static void inflateAd(NativeAd nativeAd, View adView, Context con)
	{
		AdIconView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
		MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);

		// Each media event is only logged.
		nativeAdMedia.setListener(new MediaViewListener()
		{
			@Override
			public void onVolumeChange(MediaView mediaView, float volume)
			{
				Log.i("facebook", "MediaViewEvent: Volume " + volume);
			}

			@Override
			public void onPause(MediaView mediaView)
			{
				Log.i("facebook", "MediaViewEvent: Paused");
			}

			@Override
			public void onPlay(MediaView mediaView)
			{
				Log.i("facebook", "MediaViewEvent: Play");
			}

			@Override
			public void onComplete(MediaView mediaView)
			{
				Log.i("facebook", "MediaViewEvent: Completed");
			}

			@Override
			public void onEnterFullscreen(MediaView mediaView)
			{
				Log.i("facebook", "MediaViewEvent: EnterFullscreen");
			}

			@Override
			public void onExitFullscreen(MediaView mediaView)
			{
				Log.i("facebook", "MediaViewEvent: ExitFullscreen");
			}

			@Override
			public void onFullscreenBackground(MediaView mediaView)
			{
				Log.i("facebook", "MediaViewEvent: FullscreenBackground");
			}

			@Override
			public void onFullscreenForeground(MediaView mediaView)
			{
				Log.i("facebook", "MediaViewEvent: FullscreenForeground");
			}
		});

		Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		// INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
		// call to action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

		// Setting the Text
		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdIcon);
		clickableViews.add(nativeAdMedia);
		clickableViews.add(nativeAdCallToAction);

		// Register the icon, media and call-to-action views to listen for clicks.
		nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

		// Tag the ad asset views for the ad network
		NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
		NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
		NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
		NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
	}

	private void requestNewInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

		mInterstitialAd.loadAd(adRequest);
	}
	private void requestNewBackpressInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

		mInterstitialAdBackpress.loadAd(adRequest);
	}
	@Override
	public void onClick(View view)
	{
		// Set only by the two store tiles, for actionView.
		String url = "";
		switch (view.getId())
		{
		case R.id.framelayout:
			// Ignores repeat taps until the delayed runnable clears the flag.
			if (isClicked) return;
			isClicked = true;
			view.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					isClicked = false;
				}
			}, 1000);
			// The result returns through onActivityResult with Picker.PICK_IMAGE_DEVICE.
			imagePicker.pickImage();
			break;
		case R.id.editorlayout:
			// actionView opens this only when a network reports itself connected.
			url = "market://search?q=pub:Sample+Developer";
			actionView(url);
			break;
		case R.id.collagelayout:
			if (isClicked) return;
			isClicked = true;
			view.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					isClicked = false;
				}
			}, 1000);
			// The result returns through onActivityResult with Picker.PICK_IMAGE_CAMERA.
			cameraPicker();
			break;
		case R.id.colorlayout:
			url = "market://search?q=pub:EXAMPLE STUDIO";
			SecondActivity.this.actionView(url);
			break;
		}
	}

	@Override
	public void onImagesChosen(final List<ChosenImage> list)
	{
		try
		{
			// The dialog is dismissed before checking the image, so it closes on success too. Only
			// the first chosen image is used, and any exception, such as from an empty list, shows
			// the toast.
			dismissDialog();
			verifyImagePath(list.get(0).getOriginalPath());
		}
		catch (Exception e)
		{
			dismissDialog();
			Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void onError(final String reason)
	{
		// The dismiss and the toast are posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				dismissDialog();
				if (reason.length() > 0)
				{
					// Shows only the text between the first "(" and the first ")", or all of it
					// when it has no such pair.
					String message = reason.indexOf(")") > reason.indexOf("(")
							? reason.substring(reason.indexOf("(") + 1, reason.indexOf(")")) : reason;
					Toast.makeText(SecondActivity.this, message, Toast.LENGTH_LONG).show();
				}
				System.out.println(reason);
			}
		});
	}

	private void cameraPicker()
	{
		// A new camera picker is made on each tap, with metadata and thumbnails on and its cache
		// in the app's external storage folder.
		cameraimagePicker = new CameraImagePicker(SecondActivity.this);
		cameraimagePicker.shouldGenerateMetadata(true);

		cameraimagePicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR);
		cameraimagePicker.setImagePickerCallback(SecondActivity.this);
		cameraimagePicker.shouldGenerateThumbnails(true);
		cameraimagePicker.setDebugglable(true);
		// The returned path is kept so the result can still be matched after the activity is
		// recreated.
		outputPath = cameraimagePicker.pickImage();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Canceled results show no dialog.
		if (resultCode == RESULT_OK)
		{
			// The dialog stays up until onImagesChosen or onError dismisses it.
			showDialog();
			// gallery picker result
			if (requestCode == Picker.PICK_IMAGE_DEVICE)
			{
				// onCreate normally sets this already; it is rebuilt here only if it is null.
				if (imagePicker == null)
				{
					imagePicker = new ImagePicker(this);
					imagePicker.setImagePickerCallback(this);
				}
				imagePicker.submit(intent);
			}
			// camera picker result
			else if (requestCode == Picker.PICK_IMAGE_CAMERA)
			{
				// The camera picker is set only in cameraPicker, so after the activity is
				// recreated it is null and is rebuilt with the restored outputPath.
				if (cameraimagePicker == null)
				{
					cameraimagePicker = new CameraImagePicker(this);
					cameraimagePicker.setImagePickerCallback(this);
					cameraimagePicker.reinitialize(outputPath);
				}
				cameraimagePicker.submit(intent);
			}
		}
	}

	private void showDialog()
	{
		// Each call replaces the field with a new dialog that cannot be canceled by touch or back.
		dialog = new ProgressDialog(context);
		dialog.setTitle("Downloading file");
		dialog.setMessage("please wait.");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void dismissDialog()
	{
		try
		{
			// Any exception, such as a null dialog when no result ever showed one, is ignored.
			dialog.dismiss();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Every branch ends on the UI thread, either opening the editor or showing the same "not
	 * supported" toast.
	 */
	private void verifyImagePath(final String selectedImagePath)
	{
		if (selectedImagePath != null)
		{
			if (verifyImageHeightAndWidth(selectedImagePath))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ShowAd(selectedImagePath);
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stores the camera output path before the activity may be destroyed.
		outState.putString("picker_path", outputPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("picker_path"))
			{
				// Restored only when the key is present, so a missing key keeps the current value.
				outputPath = savedInstanceState.getString("picker_path");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private boolean verifyImageHeightAndWidth(String path)
	{
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// Reads only the header dimensions, so no pixel memory is allocated. A width or height of
		// 0, or -1 when the file could not be decoded, and a missing file return false.
		bitmapFactoryOptions.inJustDecodeBounds = true;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(path);
			BitmapFactory.decodeStream(fis, null, bitmapFactoryOptions);
			fis.close();
			// A 4000 x 3000 photo passes; a file that is not an image leaves outWidth at -1 and
			// fails.
			if (bitmapFactoryOptions.outWidth <= 0 || bitmapFactoryOptions.outHeight <= 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void onBackPressed()
	{
		try
		{
			File picturesFolder = new File(PICTURES_FOLDER);
			// Only an existing folder is walked; any exception is printed and the back press goes
			// on.
			if (picturesFolder.exists()) DeleteRecursive(picturesFolder);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The interstitial is shown only if it is loaded, and the activity finishes either way.
		if (mInterstitialAdBackpress.isLoaded())
		{
			mInterstitialAdBackpress.show();
		}
		super.onBackPressed();
	}

	void DeleteRecursive(File fileOrDirectory)
	{

		// Refreshed here because deleteFromGallery passes it to the gallery rescan.
		currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
			{
				// Depth first: a child's own contents are removed before its gallery row, and the
				// directory itself is deleted last.
				DeleteRecursive(child);
				deleteFromGallery(child.getPath());

			}
		fileOrDirectory.delete();
	}

	private void deleteFromGallery(final String filePath)
	{
		// Looks up the image row whose DATA column equals the exact file path.
		final String selection = MediaStore.Images.Media.DATA + " = ?";
		final String[] selectionArgs = new String[]
		{ filePath };
		ContentResolver resolver = getContentResolver();
		final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
		{ MediaStore.Images.ImageColumns._ID }, selection, selectionArgs, null);
		// With a matching row, the row is deleted through its content URI. Without one, the file
		// is deleted directly and ScanFile is asked to refresh the gallery for that path.
		if (cursor.moveToFirst())
		{
			final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
			final Uri deleteUri = ContentUris
					.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			resolver.delete(deleteUri, null, null);
		}
		else
		{
			File file = new File(filePath);
			file.delete();

			ScanFile scanFile = new ScanFile();
			scanFile.refreshGallery(SecondActivity.this, filePath, currentapiVersion);
		}
		cursor.close();
	}

	public void ShowAd(String path)
	{
		// The editor is started first and the interstitial is shown after it, only if it is
		// loaded; otherwise no ad appears.
		Intent i = new Intent(SecondActivity.this, Editorscreen.class);
		i.putExtra("image", path);
		startActivity(i);
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
	}

	private void actionView(String url)
	{
		// When offline only the toast appears. When online, a failure to start the view intent,
		// such as having no handler for the URL, is ignored.
		if (isConnectedToInternet())
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			Toast.makeText(SecondActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isConnectedToInternet()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null)
			{
				// Returns true as soon as any network reports CONNECTED, and false when none does
				// or the lookup throws.
				NetworkInfo[] netinfo = cm.getAllNetworkInfo();

				if (netinfo != null)
				{
					for (int i = 0; i < netinfo.length; i++)
					{
						if (netinfo[i].getState() == NetworkInfo.State.CONNECTED)
						{
							return true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{

		}
		return false;
	}

	private void showNativeAd()
	{

		// Created before the Facebook ad is requested, so the error callback can load it as the
		// fallback.
		admobAdsObject = new AdmobNativeAd(context, nativeAdContainer, FcmKeys.adUnitKey);

		nativeAd = new NativeAd(SecondActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");

		nativeAd.setAdListener(new NativeAdListener()
		{

			@Override
			public void onMediaDownloaded(Ad ad)
			{
			}

			@Override
			public void onError(Ad ad, AdError adError)
			{
				// Ad error callback: fall back to the AdMob native ad
				admobAdsObject.loadNativeAd();
				Log.e("facebook", "arg1:" + adError.getErrorMessage() + adError.getErrorCode());
			}

			@Override
			public void onAdLoaded(final Ad ad)
			{
				// Ad loaded callback
				if (nativeAd == null)
				{
					return;
				}
				if (nativeAd != ad)
				{
					return;
				}
				// Removes the container's placeholder background before the ad is drawn.
				nativeAdContainer.setBackgroundResource(0);
				// Render the Native Ad
				nativeAd.unregisterView();
				// Because the container is passed as root, the layout is attached to it and
				// inflate returns the container itself, so adView is nativeAdContainer.
				adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_new, nativeAdContainer);
				inflateAd(nativeAd, adView, context);
				LinearLayout adChoiceNSponsorLayout = adView.findViewById(R.id.adChoiceNSponsorLayout);
				// The AdChoices view is added only once, at index 0 of its layout.
				if (adChoicesView == null)
				{
					adChoicesView = new AdChoicesView(context, nativeAd, true);
					adChoiceNSponsorLayout.addView(adChoicesView, 0);
				}

				// Returns false, so touches still reach the registered click handling.
				nativeAd.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(View view, MotionEvent motionEvent)
					{
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
						{
						}
						return false;
					}
				});
			}

			@Override
			public void onAdClicked(Ad ad)
			{
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad)
			{
				// Ad impression logged callback
			}

		});
		// Request an ad
		nativeAd.loadAd();
	}
}
