/*
 * Robolectric tests for FirstActivity, the start screen: its loading overlay, ad icon and panel,
 * permission flow, exit dialog, and the promotion push it records in SharedPreferences. Most tests
 * build the activity fully and idle the loopers. Some keep an ActivityController and stop after
 * create, to observe the screen before start and resume. Promotion intents carry a package name
 * and a file URI to a small JPEG in the cache directory. The preferences field opens the same
 * FcmKeys store the activity uses, so tests can seed the promoted package key or read back what a
 * promotion stored.
 */
package com.evnonex.photoeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnonex.fcm.FcmKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
	private static final String PACKAGE = "com.example.promoted";
	/**
	 * Order matters because requests are compared element by element: camera first, then storage.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(FcmKeys.PREFS_NAME, Context.MODE_PRIVATE);

	private static FirstActivity start(Intent intent) {
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
		TestSupport.idle();
		return activity;
	}

	private Intent promotion() throws Exception {
		File image = TestSupport.writeJpeg(new File(app.getCacheDir(), "promo.jpg"), 40, 40, Color.RED, 0);
		// The URL extra is a local file URI, so the promotion image loads without a network.
		return new Intent(app, FirstActivity.class).putExtra(FcmKeys.KEY_PACKAGE_NAME, PACKAGE)
				.putExtra(FcmKeys.KEY_PACKAGE_URL, Uri.fromFile(image).toString());
	}

	private void installPromotedApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		// Registering the package with the shadow package manager makes the activity see it as
		// installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static String startedData(FirstActivity activity) {
		// Consumes the next started intent and requires ACTION_VIEW; if nothing was started,
		// getAction throws NullPointerException on the null intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		return started.getDataString();
	}

	private static boolean startedSecondActivity(FirstActivity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Returns false instead of failing when nothing started or the intent has no explicit
		// component, so tests can assert both outcomes.
		return started != null && started.getComponent() != null
				&& started.getComponent().getClassName().equals(SecondActivity.class.getName());
	}

	@Test
	public void loadingOverlayCoversStartUntilTheLoadingAdClosesThenTheAdIconPulses() {
		// Only create has run, so the loading overlay is still up; camera is granted so that a
		// blocked start cannot be put down to permissions.
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).create();
		FirstActivity activity = controller.get();
		shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
		// While the overlay is visible, taps on start and on the ad icon do nothing: no activity
		// starts and the ad panel is not shown.
		activity.findViewById(R.id.btnStart).performClick();
		activity.findViewById(R.id.popupButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.popupButton).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.findViewById(R.id.layoutContainer).isShown());
		// Taking the activity to visible and idling lets the loading ad finish. That hides the
		// overlay and shows the icon with an animation attached.
		controller.start().resume().visible();
		TestSupport.idle();
		assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.popupButton).getVisibility());
		assertNotNull(activity.findViewById(R.id.popupButton).getAnimation());
	}

	@Test
	public void startNeedsTheCameraPermission() {
		FirstActivity activity = start(null);
		ShadowActivity shadow = shadowOf(activity);
		// Without camera permission, start asks for both permissions with request code 111 and
		// opens nothing.
		activity.findViewById(R.id.btnStart).performClick();
		assertFalse(startedSecondActivity(activity));
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertEquals(111, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		shadow.grantPermissions(Manifest.permission.CAMERA);
		activity.findViewById(R.id.btnStart).performClick();
		assertTrue(startedSecondActivity(activity));
	}

	@Test
	public void permissionAnswerStartsAsksAgainOrStays() {
		FirstActivity activity = start(null);
		ShadowActivity shadow = shadowOf(activity);
		int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
		// With camera denied there is no new request and no navigation, whatever the storage
		// answer.
		activity.onRequestPermissionsResult(111, PERMISSIONS, new int[] { denied, granted });
		assertNull(shadow.getLastRequestedPermission());
		assertNull(shadow.getNextStartedActivity());
		// From here on camera is granted, so only the storage answer decides the outcome.
		shadow.grantPermissions(Manifest.permission.CAMERA);
		// Storage refused for good ("never ask again") is not asked for again.
		activity.onRequestPermissionsResult(111, PERMISSIONS, new int[] { granted, denied });
		assertNull(shadow.getLastRequestedPermission());
		// Once a rationale should be shown for storage, the same denial asks for both permissions
		// again and still does not open SecondActivity.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		activity.onRequestPermissionsResult(111, PERMISSIONS, new int[] { granted, denied });
		assertArrayEquals(PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);
		assertFalse(startedSecondActivity(activity));
		// With both granted in the callback, SecondActivity starts.
		activity.onRequestPermissionsResult(111, PERMISSIONS, new int[] { granted, granted });
		assertTrue(startedSecondActivity(activity));
	}

	@Test
	public void backClosesTheAdPanelThenAsksToExitYesOpensTheStore() {
		FirstActivity activity = start(null);
		View panel = activity.findViewById(R.id.layoutContainer);
		activity.findViewById(R.id.popupButton).performClick();
		// The first back press with the ad panel open only hides the panel; no exit dialog appears
		// yet.
		activity.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		// The second back press opens the exit dialog, whose slot holds the exit native ad as its
		// first child.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup adSlot = dialog.findViewById(R.id.layoutContainer_dialog);
		assertEquals("Ad: YOUR_EXIT_NATIVE_AD_UNIT_ID", ((TextView) adSlot.getChildAt(0)).getText().toString());
		// Yes opens the publisher's store search, finishes the activity and dismisses the dialog.
		dialog.findViewById(R.id.btnYes).performClick();
		assertEquals("market://search?q=pub:Example Apps Studio", startedData(activity));
		assertTrue(activity.isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backOverTheLoadingOverlayOnlyHidesItThenExitNoFinishes() {
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).create().get();
		// With only create run the loading overlay is up, and back just hides it.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The exit dialog's ad slot has no children in this state.
		assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.layoutContainer_dialog)).getChildCount());
		// No finishes the activity without opening anything.
		dialog.findViewById(R.id.btnNo).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineThereIsNoAdIconAndExitYesOnlyToasts() {
		// With the default network inactive there is no ad icon, and Yes in the exit dialog toasts
		// instead of opening the store, though the activity still finishes.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		FirstActivity activity = start(null);
		assertEquals(View.GONE, activity.findViewById(R.id.popupButton).getVisibility());
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adIconOpensTheFilledPanelWhichBlocksStartUntilClosed() {
		FirstActivity activity = start(null);
		shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
		ViewGroup panel = activity.findViewById(R.id.layoutContainer);
		View icon = activity.findViewById(R.id.popupButton);
		// The panel gets exactly one child, the inflated ad view, and blocks start while it is
		// open.
		icon.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(1, panel.getChildCount());
		assertEquals("Ad: YOUR_NATIVE_AD_UNIT_ID", ((TextView) panel.findViewById(R.id.popup_appinstall_headline)).getText().toString());
		activity.findViewById(R.id.btnStart).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Closing removes the ad view and hides both the panel and the icon; the icon comes back
		// only after the looper runs posted work.
		panel.findViewById(R.id.close_ad_popup).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(0, panel.getChildCount());
		assertEquals(View.GONE, icon.getVisibility());
		TestSupport.idle();
		assertEquals(View.VISIBLE, icon.getVisibility());
		activity.findViewById(R.id.btnStart).performClick();
		assertTrue(startedSecondActivity(activity));
	}

	@Test
	public void promotionPushShowsItsDialogAfterTheLoadingAdAndTheImageOpensTheStore() throws Exception {
		// Right after create there is no dialog yet; it appears only after the loading ad, which
		// needs the later lifecycle steps and an idle.
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class, promotion()).create();
		assertNull(ShadowDialog.getLatestDialog());
		FirstActivity activity = controller.start().resume().visible().get();
		TestSupport.idle();
		// The promoted package name is stored under the appPackageNameFromFCM key.
		assertEquals(PACKAGE, prefs.getString("appPackageNameFromFCM", null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Tapping the promotion image opens the store details page for that package and dismisses
		// the dialog.
		dialog.findViewById(R.id.image).performClick();
		assertEquals("market://details?id=" + PACKAGE, startedData(activity));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void newIntentShowsThePromotionOrTheTestMessage() throws Exception {
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
		// A promotion that reaches an already running activity through onNewIntent stores the
		// package and shows the dialog straight away.
		controller.newIntent(promotion());
		assertEquals(PACKAGE, prefs.getString("appPackageNameFromFCM", null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.image).performClick();
		assertEquals("market://details?id=" + PACKAGE, startedData(controller.get()));
		assertFalse(dialog.isShowing());
		// With no app store, the tap only closes the dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, Robolectric rejects started intents that no activity resolves,
		// and the tap must still close the dialog.
		controller.newIntent(promotion());
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.image).performClick();
		assertFalse(dialog.isShowing());
		// An intent with type and message extras and no package toasts the message text.
		controller.newIntent(new Intent().putExtra("type", "test type").putExtra("message", "hello"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installOfThePromotedAppIsNoticedWhileRunning() {
		// A remembered promotion is seeded before start and must survive start while the package
		// is not installed.
		prefs.edit().putString("appPackageNameFromFCM", PACKAGE).commit();
		start(null);
		assertEquals(PACKAGE, prefs.getString("appPackageNameFromFCM", null));
		installPromotedApp();
		// After the install, an ACTION_PACKAGE_ADDED broadcast for that package makes the running
		// activity drop the stored name.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
		TestSupport.idle();
		assertNull(prefs.getString("appPackageNameFromFCM", null));
	}

	@Test
	public void startForgetsAPromotedAppAlreadyInstalled() {
		// When the package is already installed at start, the stored name is cleared during
		// startup.
		installPromotedApp();
		prefs.edit().putString("appPackageNameFromFCM", PACKAGE).commit();
		start(null);
		assertNull(prefs.getString("appPackageNameFromFCM", null));
	}
}
