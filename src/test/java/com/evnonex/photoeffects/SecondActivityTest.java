/*
 * Robolectric tests for SecondActivity, whose tiles pick a gallery image, take a camera photo or
 * open store searches, and whose back press clears its pictures folder. Picked images are handled
 * on a worker thread, so awaitPicker polls until a condition holds, sleeping and idling the
 * loopers each round. awaitEditor builds on it to wait for the explicit intent that opens the
 * editor. setUp grants storage at application level and runs the activity through setup. It keeps
 * the controller so a test can recreate the activity and check that state survives.
 */
package com.evnonex.photoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
	private TestSupport.FakeMediaStore media;
	private ActivityController<SecondActivity> controller;
	private SecondActivity activity;

	@Before
	public void setUp() {
		TestSupport.setUpDevice();
		media = TestSupport.FakeMediaStore.install();
		// FirstActivity opens this screen once storage is granted; the picker library needs it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The controller is kept so a test can recreate the activity.
		controller = Robolectric.buildActivity(SecondActivity.class).setup();
		activity = controller.get();
	}

	/** Taps a tile and takes what it started for a result. */
	private IntentForResult tap(int tile) {
		activity.findViewById(tile).performClick();
		// Returns null when the tap started nothing, which the double-tap guard test relies on.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Lets the picker library's worker thread end and runs what it hands to the main looper. */
	private void awaitPicker(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds in all; if the condition never holds the
		// loop just ends, and the assertions after it fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			TestSupport.idle();
		}
	}

	private Intent awaitEditor() throws InterruptedException {
		// Waits until the next started intent names a component, then consumes it.
		awaitPicker(() -> shadowOf(activity).peekNextStartedActivity().getComponent() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void galleryTileCopiesPickedJpegIntoPicturesFolderAndOpensEditor() throws Exception {
		IntentForResult pick = tap(R.id.framelayout);
		// The gallery tile asks for request 3111 with a GET_CONTENT for any image type.
		assertEquals(3111, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File picked = TestSupport.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"), 20, 10, Color.BLUE, 0);
		// Returning a real JPEG must copy it into PICTURES_FOLDER and open Editorscreen with the
		// copy's path. The width check shows the copy holds the picked picture, and the progress
		// dialog is dismissed.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent editor = awaitEditor();
		assertEquals(Editorscreen.class.getName(), editor.getComponent().getClassName());
		File copy = new File(editor.getStringExtra("image"));
		assertEquals(new File(activity.PICTURES_FOLDER), copy.getParentFile());
		assertEquals(20, BitmapFactory.decodeFile(copy.getPath()).getWidth());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		File text = new File(Environment.getExternalStorageDirectory(), "DCIM/notes.jpg");
		java.nio.file.Files.write(text.toPath(), "no image".getBytes());
		// Cleared so that the later null check sees only what the text file produced.
		shadowOf(activity).clearNextStartedActivities();
		// A .jpg holding text ends in the unsupported-format toast, and no editor opens.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		awaitPicker(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cameraPathSurvivesRecreationAndPickerErrorShowsTextInParentheses() throws Exception {
		IntentForResult capture = tap(R.id.collagelayout);
		// The camera tile asks for request 4222 with an image capture intent.
		assertEquals(4222, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The output path chosen before capture must survive recreate, because the camera result
		// reaches the new instance with no data.
		String path = activity.outputPath;
		activity = controller.recreate().get();
		// The photo is written at the remembered path only after recreation, which is when a
		// camera app would write it.
		TestSupport.writeJpeg(new File(path), 8, 8, Color.RED, 0);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		File photo = new File(awaitEditor().getStringExtra("image"));
		assertEquals(new File(activity.PICTURES_FOLDER), photo.getParentFile());
		assertEquals(8, BitmapFactory.decodeFile(photo.getPath()).getWidth());

		TestSupport.idle();
		// A second capture returns with nothing written at its new path.
		shadowOf(activity).receiveResult(tap(R.id.collagelayout).intent, Activity.RESULT_OK, null);
		awaitPicker(() -> ShadowToast.getLatestToast() != null);
		// With no photo taken the library hands back a path with no image behind it.
		assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// onError toasts only the text inside the parentheses when there is one, and the whole
		// message otherwise; idling lets each toast show.
		activity.onError("Camera failed (no photo was saved)");
		TestSupport.idle();
		assertEquals("no photo was saved", ShadowToast.getTextOfLatestToast());
		activity.onError("camera unavailable");
		TestSupport.idle();
		assertEquals("camera unavailable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeTilesOpenSearchesOnlineAndToastOffline() {
		// Each store tile opens a market search for its publisher.
		activity.findViewById(R.id.editorlayout).performClick();
		Intent editors = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, editors.getAction());
		assertEquals("market://search?q=pub:Sample+Developer", editors.getDataString());
		activity.findViewById(R.id.colorlayout).performClick();
		Intent colors = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, colors.getAction());
		assertEquals("market://search?q=pub:EXAMPLE STUDIO", colors.getDataString());

		// Robolectric's clearAllNetworks() leaves getAllNetworkInfo() as it was, so the connected
		// mobile network is turned disconnected (wifi already is).
		ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// Offline, both tiles toast instead of starting anything, giving exactly two toasts, one
		// per tap.
		activity.findViewById(R.id.editorlayout).performClick();
		activity.findViewById(R.id.colorlayout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backDeletesPicturesFolderWithGalleryEntriesAndFinishes() throws Exception {
		File folder = new File(activity.PICTURES_FOLDER);
		// One file is registered in the media store and one, in a subfolder, is not.
		File known = TestSupport.writeJpeg(new File(folder, "known.jpg"), 4, 4, Color.RED, 0);
		File unknown = TestSupport.writeJpeg(new File(folder, "sub/unknown.jpg"), 4, 4, Color.RED, 0);
		media.add(known.getPath());
		// Back removes the registered row and deletes the whole folder, subfolder included. Only
		// the unregistered file's path goes to the media scanner, and then the activity finishes.
		activity.onBackPressed();
		assertTrue(media.rows.isEmpty());
		assertFalse(folder.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(unknown.getPath()));
		assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(known.getPath()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nativeAdAreaShowsFacebookAdAndFallsBackToAdmobOnError() {
		TestSupport.idle();
		LinearLayout container = activity.findViewById(R.id.nativeAdContainer);
		assertEquals("Ad: YOUR_FACEBOOK_PLACEMENT_ID", ((TextView) container.findViewById(R.id.nativeAdTitle)).getText().toString());
		// The ad and its listener are private fields, so they are read by reflection to fire a
		// load error by hand.
		NativeAd ad = ReflectionHelpers.getField(activity, "nativeAd");
		NativeAdListener listener = ReflectionHelpers.getField(ad, "listener");
		listener.onError(ad, new AdError(1001, "No fill"));
		TestSupport.idle();
		// After the error the container holds a single view, the fallback ad, in place of the
		// first one.
		assertEquals(1, container.getChildCount());
		assertEquals("Ad: YOUR_ADMOB_NATIVE_AD_UNIT_ID", ((TextView) container.getChildAt(0)).getText().toString());
	}

	@Test
	public void pickerTilesShareAOneSecondDoubleTapGuard() {
		// One tap opens the picker, and any tap on either picker tile within the next second is
		// ignored: at 999 ms a tap is still blocked, and at 1000 ms it works again.
		assertEquals(3111, tap(R.id.framelayout).requestCode);
		assertNull(tap(R.id.framelayout));
		assertNull(tap(R.id.collagelayout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(tap(R.id.framelayout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(3111, tap(R.id.framelayout).requestCode);
	}

	@Test
	public void canceledPickResultShowsNoDialogOrToast() {
		// A canceled pick result is ignored, with no dialog and no toast.
		shadowOf(activity).receiveResult(tap(R.id.framelayout).intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getLatestToast());
	}
}
