/*
 * Robolectric tests that drive the Editorscreen activity through its intent, clicks and activity
 * results, then check what it shows, starts and deletes. Before each test, setUp prepares the
 * device through TestSupport and installs a fresh fake media store. open puts the image path in
 * the "image" extra, runs the activity through setup and idles the loopers, so the decoded picture
 * is in place before shown reads the ImageView. maxResolution recomputes the limit the activity is
 * expected to use, so the size assertions hold whatever screen width the test device reports.
 */
package com.evnonex.photoeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.imageremaker.ImageRemake;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class EditorscreenTest {
	/**
	 * Root of external storage: test images are written here, and shared output is expected in its
	 * "Pic Effects" subfolder.
	 */
	private final File storage = Environment.getExternalStorageDirectory();
	private TestSupport.FakeMediaStore media;

	@Before
	public void setUp() {
		TestSupport.setUpDevice();
		// Kept so a test can register a file as a gallery row before the screen's back handling
		// runs.
		media = TestSupport.FakeMediaStore.install();
	}

	private Editorscreen open(File image) {
		Intent intent = new Intent().putExtra("image", image.getPath());
		Editorscreen activity = Robolectric.buildActivity(Editorscreen.class, intent).setup().get();
		// Idling after setup lets loading and posted UI work finish, so assertions see the loaded
		// picture rather than the state right after setup.
		TestSupport.idle();
		return activity;
	}

	private static Bitmap shown(Editorscreen activity) {
		ImageView pic = activity.findViewById(R.id.selectedpic);
		// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
		return ((BitmapDrawable) pic.getDrawable()).getBitmap();
	}

	/** The screen width clamped to 550..1000. */
	private static int maxResolution(Editorscreen activity) {
		// Example: a 480-pixel-wide screen gives 550 and a 1080-pixel one gives 1000, while widths
		// from 550 to 1000 pass through unchanged.
		return Math.min(Math.max(activity.getResources().getDisplayMetrics().widthPixels, 550), 1000);
	}

	@Test
	public void showsImageTurnedByExifAndFittedIntoMaxResolution() throws Exception {
		// A 400x200 JPEG tagged ROTATE_90 must be shown turned to portrait, so its longer side
		// becomes the height and is fitted to the limit, leaving the width half of it; with a
		// limit of 550 that is 275x550.
		Editorscreen activity = open(TestSupport.writeJpeg(new File(storage, "wide.jpg"), 400, 200, Color.RED, ExifInterface.ORIENTATION_ROTATE_90));
		Bitmap bitmap = shown(activity);
		assertEquals(maxResolution(activity), bitmap.getHeight());
		assertEquals(maxResolution(activity) / 2, bitmap.getWidth());
		assertFalse(activity.isFinishing());

		// A .jpg that holds plain text must be rejected: the screen toasts and finishes instead of
		// showing it.
		File text = new File(storage, "text.jpg");
		try (FileWriter writer = new FileWriter(text)) {
			writer.write("not a picture");
		}
		assertTrue(open(text).isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().startsWith("image format not supported"));

		// Without the image extra, the load on a worker thread ends in the toast and finish.
		ShadowPausedAsyncTask.overrideExecutor(r -> CompletableFuture.runAsync(r).join());
		// The override runs each AsyncTask body on a common-pool thread and waits for it through
		// join, so the load has finished before idle delivers its result; here the activity gets
		// no extras at all.
		activity = Robolectric.buildActivity(Editorscreen.class).setup().get();
		TestSupport.idle();
		assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editorResultReplacesPictureAndBackDeletesTheEditedFile() throws Exception {
		// Orientation 0 is ExifInterface's undefined value, so no turn applies to this picture.
		File image = TestSupport.writeJpeg(new File(storage, "photo.jpg"), 300, 200, Color.BLUE, 0);
		Editorscreen activity = open(image);
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.Editor_btn).performClick();
		// The editor button starts ImageRemake for a result with request code 5, passing the
		// current path, the tool titles in this exact order and the same resolution limit the
		// screen uses.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(ImageRemake.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(5, started.requestCode);
		assertEquals(image.getPath(), started.intent.getStringExtra("image"));
		assertArrayEquals(new String[] { "CROP", "ORIENTATION", "EFFECTS", "VINTAGE", "OVERLAY", "GRUNGE", "BORDER", "RESET" },
				started.intent.getStringArrayExtra("tool_title"));
		assertEquals(maxResolution(activity), started.intent.getIntExtra("picresolution", 0));

		File edited = TestSupport.writeJpeg(new File(storage, "edited.jpg"), 120, 80, Color.GREEN, 0);
		Bitmap before = shown(activity);
		// A result with code 9 that carries the edited file must swap in a new bitmap.
		shadow.receiveResult(started.intent, 9, new Intent().setData(Uri.fromFile(edited)));
		Bitmap after = shown(activity);
		assertNotSame(before, after);
		// A RESULT_OK result leaves the picture as it was: the same Bitmap instance stays in the
		// view.
		shadow.receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertSame(after, shown(activity));

		// With the edited file registered in the fake media store, back must delete it from disk
		// and finish the screen.
		media.add(edited.getPath());
		activity.onBackPressed();
		assertFalse(edited.exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSavesPictureIntoPicEffectsAndStartsPhotoshare() throws Exception {
		// Sharing must write the picture into the Pic Effects folder under a 36-character name of
		// lowercase hex digits and dashes, and hand its file URI to Photoshare.
		Editorscreen activity = open(TestSupport.writeJpeg(new File(storage, "photo.jpg"), 300, 200, Color.BLUE, 0));
		activity.findViewById(R.id.share_btn).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Photoshare.class.getName(), started.getComponent().getClassName());
		File saved = new File(started.getData().getPath());
		assertEquals(new File(storage, "Pic Effects"), saved.getParentFile());
		assertTrue(saved.getName().matches("[0-9a-f-]{36}\\.jpg"));
		Bitmap decoded = BitmapFactory.decodeFile(saved.getPath());
		// The saved file decodes to the size of the displayed bitmap, so the picture is saved
		// without rescaling.
		assertEquals(shown(activity).getWidth(), decoded.getWidth());
		assertEquals(shown(activity).getHeight(), decoded.getHeight());
	}

	@Test
	public void nativeAdPopupOpensAdAndBlocksButtonsUntilClosed() throws Exception {
		Editorscreen activity = open(TestSupport.writeJpeg(new File(storage, "photo.jpg"), 300, 200, Color.BLUE, 0));
		View popupButton = activity.findViewById(R.id.popupButton);
		View container = activity.findViewById(R.id.layoutContainer);
		assertEquals(View.VISIBLE, popupButton.getVisibility());
		// Tapping the ad icon shows the popup container with the native ad's headline filled in.
		popupButton.performClick();
		assertEquals(View.VISIBLE, container.getVisibility());
		TextView headline = container.findViewById(R.id.popup_appinstall_headline);
		assertEquals("Ad: YOUR_ADMOB_NATIVE_AD_UNIT_ID", headline.getText().toString());

		// While the popup is open, taps on the editor and share buttons start nothing.
		activity.findViewById(R.id.Editor_btn).performClick();
		activity.findViewById(R.id.share_btn).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Closing the popup hides its container, and after that the editor button starts
		// ImageRemake again.
		container.findViewById(R.id.close_ad_popup).performClick();
		assertEquals(View.GONE, container.getVisibility());
		activity.findViewById(R.id.Editor_btn).performClick();
		assertEquals(ImageRemake.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
