/*
 * Start screen that shows ads around a start button which opens SecondActivity once the camera
 * permission is held. On create it covers the screen with a loading layout while a loading
 * interstitial loads; when that ad closes or fails to load, the cover is hidden and the launch
 * intent is checked for a promoted app's package name and image URL, which open a full-screen
 * promo dialog. A floating popup button appears once a native ad loads, and tapping it renders
 * that ad into layoutContainer. While the cover or that ad is visible, the start button does
 * nothing. A package-install receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.evnonex.photoeffects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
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
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnonex.fcm.FcmKeys;
import com.evnonex.photoeffects.fcm.AppInstalledReciever;
import com.evnonex.photoeffects.utils.CrossPromotion;
import com.photo.sharekit.AdmobAds;

import java.util.List;

public class FirstActivity extends Activity {
	String URL1 ="http://www.badge-ads.example/BadgeAd/Android/startad.php?id=com.evnonex.photoeffects";

	TextView btnStart;

	Context context;
	int currentapiVersion;
	Display display;
	public Typeface typeface;
	LinearLayout layoutContainer;
	/**
	 * isNativeInstall becomes true once a unified native ad has loaded, and the popup click
	 * renders an ad only after that.
	 */
	boolean isNativeInstall, isNativeInstall_dialog;
	/**
	 * Request code that onRequestPermissionsResult matches to handle the camera and storage
	 * request.
	 */
	private final static int REQUEST_PERMISSION_CAMERA = 111;
	/**
	 * Index 0 (camera) is checked before opening SecondActivity; index 1 (storage) is checked for
	 * a rationale when asking again.
	 */
	private String perms[] = new String[] {
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	/**
	 * Full-screen cover shown while the loading interstitial is pending; both button handlers and
	 * onBackPressed read its visibility.
	 */
	private RelativeLayout adLoadingLayout;
	/**
	 * Interstitial shown right after SecondActivity is started, and reloaded each time it closes.
	 */
	private InterstitialAd mInterstitialAd;
    /**
     * Interstitial shown as soon as it loads on first launch; onStop sets it to null.
     */
    private InterstitialAd mInterstitialAdloading;
	private static String LOADING_FULLSCREEN_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private AdRequest adRequest;
	/**
	 * Display size in pixels, read in onCreate; height sizes the loading cover and width sizes the
	 * promo image.
	 */
	private int width ;
	private int height;
	/**
	 * Floating button that stays out of the way until a native ad loads, then pulses to invite a
	 * tap.
	 */
	private LinearLayout requestPopup;
	/**
	 * Most recently loaded native ad, rendered when the popup button is tapped.
	 */
	private UnifiedNativeAd adviewNative;
	/**
	 * True while the native ad is shown in layoutContainer; it blocks the start button until the
	 * ad is closed.
	 */
	private boolean IsNativeAdVisible = false;
	ImageView popUpImageView;
	Animation animation ;
	boolean adloaded = false;
	private AdmobAds admobAdsObject = null;
	String TAG = "com.evnonex.womenhairstyles";
	/**
	 * Package name and image URL taken from notification intent extras; the promo dialog opens
	 * only when both are non-null.
	 */
	String appPackageNameFromFCM = null;
    String appPackageUrlFromFCM = null;

	/**
	 * Stays null when onCreate finishes early for a non-root instance.
	 */
	private AppInstalledReciever appInstalledReceiver = null;

	private NativeAppInstallAd adviewNative_dialog;
    private NativeContentAd adviewNativeContent_dialog;

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Either button closes the activity; "yes" first opens a store search by publisher through
	 * actionView. The dialog shows a native ad only when showAd is true, which onBackPressed takes
	 * from admobAdsObject.isAdLoaded().
	 */
	private void exitConfirmDialog(boolean showAd){
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		// Styling failures are caught so the dialog still shows.
		try {
			dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		dialog.setContentView(R.layout.exit_confirm_dialog_layout);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		TextView btnYes = dialog.findViewById(R.id.btnYes);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				actionView("market://search?q=pub:Example Apps Studio");
				finish();
			}
		});


		TextView btnNo = dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				finish();
			}
		});

		FrameLayout popup_adplaceholder = dialog.findViewById(R.id.popup_adplaceholder_dialog);
		LinearLayout layoutContainer = dialog.findViewById(R.id.layoutContainer_dialog);

		if(showAd) {
			admobAdsObject.showNativeAd(layoutContainer);
		}

		dialog.show();
	}


	/*
	* Marshmallow permission scheme code start
	* */

	private boolean isPermissionMissing(String permission) {
		// Below API 23 permissions are granted at install, so it always returns false there.
		if (isMarshmallowOrAbove()) {
			return ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
		}
		return false;
	}

	private boolean isMarshmallowOrAbove(){
		// True from API 23 on, where runtime permission requests exist.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * Requests one unified native ad if any network is connected and returns at once when offline.
	 * On load, it stores the ad, sets the popup icon, and shows and animates the popup button. On
	 * a load failure, it starts a fresh request.
	 */
	private void refreshAdPopUp() {
		if(!isConnectedToInternet()){
			return;
		}

		AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			// OnUnifiedNativeAdLoadedListener implementation.
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				isNativeInstall = true;

				// The icon is the ad's own drawable when present, otherwise a bundled resource; an
				// exception while reading or casting the drawable also falls back to the resource.
				// An icon with no drawable leaves the bitmap null, so the image view is cleared.
				Bitmap popupBitmap = null;
				try{
					if (unifiedNativeAd.getIcon() != null) {
						if (unifiedNativeAd.getIcon().getDrawable() != null) {
							popupBitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
						}
					} else {
						popupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				}catch (Exception e){
					popupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}
				popUpImageView.setImageBitmap(popupBitmap);

				adviewNative = unifiedNativeAd;
				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);
				// onCreate sets the animation to repeat forever, so the button keeps pulsing until
				// it is tapped.
				requestPopup.startAnimation(animation);  
			}

		});

		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions)
				.build();

		builder.withNativeAdOptions(adOptions);

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				refreshAdPopUp();
			}

		};

		AdLoader adLoader = builder.withAdListener(adListener).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * Loads mInterstitialAd with a request tagged for a test device. It is called in onCreate and
	 * again on every close, so an ad is ready for the next start.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Sizes the cover to the full display height and shows it, then loads an interstitial that
	 * shows itself as soon as it loads.
	 */
	private void setUpLoadingTimeAd() {
		adLoadingLayout = findViewById(R.id.ad_loading_layout);
		adLoadingLayout.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams layoutParams = adLoadingLayout.getLayoutParams();
		layoutParams.height = height;
		adLoadingLayout.setLayoutParams(layoutParams);

		mInterstitialAdloading = new InterstitialAd(FirstActivity.this);
        // Defined LOADING_FULLSCREEN_AD_ID with your  Ad Unit Id from Admob panel.
        mInterstitialAdloading.setAdUnitId(LOADING_FULLSCREEN_AD_ID);
        
        mInterstitialAdloading.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Closing and failing both end the same way: the cover is hidden, then the promo
				// intent is handled, so the promo dialog waits for the interstitial.
				adLoadingLayout.setVisibility(View.GONE);
				fcmNotificationProccessing();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adLoadingLayout.setVisibility(View.GONE);
				fcmNotificationProccessing();
				
				super.onAdFailedToLoad(errorCode);
			}
			@Override
			public void onAdLoaded() {
				
				super.onAdLoaded();
			
					try {
						// The null check matters because onStop nulls this field; a load that
						// finishes after the screen has stopped is not shown.
						if (mInterstitialAdloading != null) {
							if (mInterstitialAdloading.isLoaded()) {
								mInterstitialAdloading.show();
								
							}
						}
						
					} catch (Exception e) {
					 
						e.printStackTrace();
					}
					
                  
			}
		});
        // Create ad request.
        adRequest = new AdRequest.Builder().build();
        
        // Begin loading your interstitial.
        mInterstitialAdloading.loadAd(adRequest);

	}

	/**
	 * Starts an ACTION_VIEW intent only when a network is connected; any failure to start it is
	 * swallowed, and when offline a toast is shown instead.
	 */
	public void actionView(String url)
	{
		if (isConnectedToInternet()) {
			try
			{
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			catch(Exception ex)
			{
			}
		}
		else
		{
			Toast.makeText(this,"Please Check Internet Connection..",Toast.LENGTH_SHORT).show();
		}
	}

 


	/**
	 * getIntent returns the launching intent, so this covers launches from a notification, and
	 * onNewIntent handles later ones. Both fields are overwritten even when the extras are absent.
	 * When both are present, the promo dialog opens and the package name is saved to the
	 * FcmKeys.PREFS_NAME preferences.
	 */
	void fcmNotificationProccessing() {

		Intent intent = getIntent();

		if (intent != null) {
			appPackageNameFromFCM = intent.getStringExtra(FcmKeys.KEY_PACKAGE_NAME);

			appPackageUrlFromFCM = intent.getStringExtra(FcmKeys.KEY_PACKAGE_URL);

			if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {
				launchFCMDialog();

				SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(FcmKeys.PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
				editor.apply();

			}

		}
		Log.d("onCreate", "appPackageUrlFromFCM: " + appPackageNameFromFCM);

	}

	/**
	 * Returns true at the first network whose state is CONNECTED. It returns false when there is
	 * no manager, no network list, or when an exception is thrown.
	 */
	public boolean isConnectedToInternet() {
		try{

			ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			if ( connectivityManager != null) 
			{
				NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
				if(allNetworkInfo != null) {
					for ( int i = 0; i < allNetworkInfo.length; i++) 
					{
						if ( allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED )    
						{
							return true;
						}
					}
				}
			}
		}catch(Exception e){

		}
		return false;
	}



	/**
	 * Full-screen promo dialog for the app from the notification. The image is 90% of the display
	 * width and as tall as the full width; for example, width 1080 gives 1080 - 108 = 972 wide by
	 * 1080 high.
	 */
	void launchFCMDialog() {

		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
		dialog.setContentView(R.layout.launch_fcm_dialog);
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The later call wins, so back still dismisses the dialog.
		dialog.setCancelable(true);

		final ImageView ad_close = dialog.findViewById(R.id.ad_close);
		ad_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		FrameLayout popup_adplaceholder = dialog.findViewById(R.id.layoutContainer_dialog);
		popup_adplaceholder.setVisibility(View.VISIBLE);

		ImageView imageChange = popup_adplaceholder.findViewById(R.id.image);

		imageChange.getLayoutParams().width = width - width / 10;
		imageChange.getLayoutParams().height = width;

		try {
			if (appPackageUrlFromFCM != null) {

				// Load the promoted app's image without caching it
				Picasso.with(this).load(appPackageUrlFromFCM).resize(width - width / 10, width)
						.placeholder(R.drawable.progress_animation).error(R.drawable.error).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).
						into(imageChange, new Callback() {
							// The close icon is made visible once the image load ends, whether it
							// succeeded or not.
							@Override
							public void onSuccess() {
								ad_close.setVisibility(View.VISIBLE);
							}

							@Override
							public void onError() {
								ad_close.setVisibility(View.VISIBLE);
							}
						});
			}

			imageChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{

					try {
						// Opens the store details page for the promoted package, dismisses the
						// dialog, then logs a SELECT_CONTENT analytics event with the package as
						// the item id.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageNameFromFCM)));
					} catch (ActivityNotFoundException e) {
						// No app store on the device.
						e.printStackTrace();
					}
					dialog.dismiss();

					try{
						Bundle params = new Bundle();
						params.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageNameFromFCM);
						params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
						params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.show();
	}

	/**
	 * Back works in a fixed order. An open native ad is closed first and a fresh popup ad is
	 * requested. Otherwise a visible loading cover is hidden. Otherwise the exit dialog opens.
	 */
	@Override
	public void onBackPressed() {
		if (layoutContainer.getVisibility() == View.VISIBLE) {

			refreshAdPopUp();

			layoutContainer.removeAllViews();

			layoutContainer.setVisibility(View.GONE);

			IsNativeAdVisible = false;

			return;

		}

		if(adLoadingLayout.getVisibility()==View.GONE) {
			exitConfirmDialog(admobAdsObject.isAdLoaded());
		}else {
			adLoadingLayout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.firstscreen);
		btnStart = findViewById(R.id.btnStart);
		context = this;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// A second instance opened on top of an existing task closes itself. Only context and
		// analytics are set by then. appInstalledReceiver stays null, which onDestroy checks.
		if (!this.isTaskRoot()) {
			finish();
			return;

		}
		adLoadingLayout = findViewById(R.id.ad_loading_layout);

		admobAdsObject = new AdmobAds(context, "YOUR_EXIT_NATIVE_AD_UNIT_ID");

		admobAdsObject.isAdLoaded();



		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();


		typeface = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Light.ttf");

		// Starting the loading ad here shows the cover straight away, so both buttons are blocked
		// until it is gone.
		setUpLoadingTimeAd();
		new CrossPromotion(context).crossPromotion();
		// Prepare an interstitial ad.
		mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        requestNewInterstitial();
        
        mInterstitialAd.setAdListener(new AdListener() {
            
            @Override
            public void onAdClosed() {
            	
            	requestNewInterstitial();
            }

        });


		// Initializes the mobile ads SDK with the app id.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		requestPopup = findViewById(R.id.popupButton);

		layoutContainer = findViewById(R.id.layoutContainer);

		animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scale);

		popUpImageView = findViewById(R.id.popUpImageView);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup icon is a square one ninth of the display width; for example, 1080 gives 120
		// by 120 pixels.
		layoutParams.width = display.getWidth()/9;
		layoutParams.height = display.getWidth()/9;
		popUpImageView.setLayoutParams(layoutParams);

		// Set to INVISIBLE, not VISIBLE, so the first branch of onBackPressed stays inactive until
		// the popup is tapped.
		layoutContainer.setVisibility(View.INVISIBLE);
		animation.setRepeatCount(Animation.INFINITE);

		refreshAdPopUp();

		requestPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Taps are ignored while the loading cover is up.
				if(adLoadingLayout.getVisibility()==View.VISIBLE){
					return;
				}
				// Stops the pulse and hides the button, so it cannot be tapped again until
				// refreshAdPopUp shows it.
				requestPopup.clearAnimation();
				animation.cancel();
				animation.reset();

				requestPopup.setVisibility(View.GONE);
				requestPopup.setEnabled(false);

				layoutContainer.setVisibility(View.VISIBLE);

				IsNativeAdVisible = true;

				if(layoutContainer.getVisibility()==View.VISIBLE){
					// Renders an ad only if one has loaded; otherwise the container is shown
					// empty.
					if(isNativeInstall) {

						UnifiedNativeAdView adUnifiedfied =
								(UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);

						populateUnifiedNativeAdView(adviewNative, adUnifiedfied);


						// The old ad view is removed first, so the container holds at most one ad
						// view.
						layoutContainer.removeAllViews();
						layoutContainer.addView(adUnifiedfied);
					}
				}
			}
		});
		
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				// Ignored while the loading cover or the native ad is showing.
				if(adLoadingLayout.getVisibility()==View.VISIBLE){
					return;
				}

				if(IsNativeAdVisible){
					return;
				}

				// Only the camera permission is checked here. If it is granted, SecondActivity
				// opens and the interstitial, if loaded, is shown right after.
				if(!isPermissionMissing(perms[0])){

					Intent intent = new Intent(FirstActivity.this,SecondActivity.class);
					startActivity(intent);
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}

				}else{
					// Both permissions are requested together; the result is handled in
					// onRequestPermissionsResult.
					ActivityCompat.requestPermissions(FirstActivity.this, new String[]{
							android.Manifest.permission.CAMERA,
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, REQUEST_PERMISSION_CAMERA);

				}


			}
		});

		// Package add and install broadcasts carry package: data URIs, so the filter needs the
		// "package" scheme to match them.
		appInstalledReceiver = new AppInstalledReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		filter.addDataScheme("package");
		registerReceiver(appInstalledReceiver, filter);



	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		try{
			// The receiver is null when a non-root instance finished early; unregister failures
			// are caught.
			if( appInstalledReceiver != null){
				unregisterReceiver(appInstalledReceiver);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Handles intents delivered to the running instance. A "type" extra equal to "test type"
	 * toasts the "message" extra. When both the package name and the URL are present, the name is
	 * saved and the promo dialog opens.
	 */
	@Override
	public void onNewIntent(Intent intentFromFCM) {

		Bundle extras = intentFromFCM.getExtras();

		if (extras != null) {

			if (extras.containsKey("type") && extras.getString("type").equals("test type")) {
				Toast.makeText(this, extras.getString("message"), Toast.LENGTH_SHORT).show();
			}

			appPackageNameFromFCM = intentFromFCM.getStringExtra(FcmKeys.KEY_PACKAGE_NAME);

			appPackageUrlFromFCM = intentFromFCM.getStringExtra(FcmKeys.KEY_PACKAGE_URL);

			Log.d("onNewIntent", "appPackageNameFromFCM: " + appPackageNameFromFCM);

			if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {

				SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(FcmKeys.PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
				editor.apply();

				launchFCMDialog();
			}

		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case REQUEST_PERMISSION_CAMERA:
				// SecondActivity opens only when both the camera and the storage permission are
				// granted.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

					Intent intent = new Intent(this,SecondActivity.class);

					startActivity(intent);

				}else{
					// Asks again only when the camera was granted, i.e. storage alone was refused,
					// and not for good ("never ask again" would answer at once, without end).
					// A refused camera ends the flow here.
					if(!isPermissionMissing(perms[0]) && ActivityCompat.shouldShowRequestPermissionRationale(this, perms[1])){
						ActivityCompat.requestPermissions(this, new String[]{
								android.Manifest.permission.CAMERA,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, REQUEST_PERMISSION_CAMERA);

					}
				}
				break;
			default:
				break;
		}
	}

	/*
	 * Marshmallow permission scheme code ends...
	 * */


	@Override
	protected void onStop() {
		// Hides the cover and drops the loading interstitial, so a load that finishes afterwards
		// is not shown.
		super.onStop();

		try {
			adLoadingLayout.setVisibility(View.GONE);
			mInterstitialAdloading = null;
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Binds a loaded ad's assets into the inflated view. The media area is one third of the screen
	 * height; for example, 1920 gives 640 pixels.
	 */
	public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

		VideoController vc = nativeAd.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;

		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams lp = mediaView.getLayoutParams();
		lp.height = (int) (deviceHeight / 3f);

		ImageView imageView = adView.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams lp2 = imageView.getLayoutParams();
		lp2.height = (int) (deviceHeight / 3f);

		// A video ad uses the MediaView and hides the image view. Otherwise the image view gets
		// the first image and the MediaView is hidden, and an ad with no images leaves the image
		// empty.
		if (vc.hasVideoContent()) {
			mediaView.setLayoutParams(lp);
			adView.setMediaView(mediaView);
			imageView.setVisibility(View.GONE);


		} else {
			imageView.setLayoutParams(lp2);
			adView.setImageView(imageView);
			mediaView.setVisibility(View.GONE);

			List<NativeAd.Image> images = nativeAd.getImages();
			if (images.size() > 0) {

				((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());

			}


		}

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));


		// Closing the ad empties and hides the container, unblocks the start button, and requests
		// a new popup ad.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutContainer.removeAllViews();
				layoutContainer.setVisibility(View.GONE);
				IsNativeAdVisible = false;
				refreshAdPopUp();
				return;
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());


		// The icon view is hidden when the ad has no icon.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		// Called last, after every asset view has been set and filled.
		adView.setNativeAd(nativeAd);

	}
}
