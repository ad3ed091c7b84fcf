/*
 * Robolectric tests that drive the ImageRemake editor as a user would. Each test starts the
 * activity on a JPEG written to the cache directory, taps strip and gallery items by view id, and
 * presses Apply. It then inspects fields such as sourceBitmap and the bitmap the image view shows.
 * The start helpers pass the tool titles, picresolution 1000 and the image path, and every click
 * helper idles so background work finishes. The strip ids used are 1 effects, 2 crop, 3 vintage, 4
 * grunge, 5 overlay, 6 reset, 7 border and 8 adjust.
 */
package com.evnonex.imageremaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnonex.photoeffects.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;

@RunWith(RobolectricTestRunner.class)
public class ImageRemakeTest {
    /**
     * These are sent as the "tool_title" extra. The strip shows its own labels in the same order,
     * for example "Adjust" for ORIENTATION.
     */
    private static final String[] TOOLS = {"CROP", "ORIENTATION", "EFFECTS", "VINTAGE", "OVERLAY", "GRUNGE", "BORDER", "RESET"};
    /**
     * The input JPEGs are written to the app's cache directory.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private ImageRemake activity;

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
    }

    @Test
    public void opensRotatedImageAndBuildsToolStrip() throws Exception {
        // EXIF orientation 6 turns the 400x200 picture upright, so the loaded bitmap is portrait.
        // Its height is the clamped screen width and its width is half of that.
        start(400, 200, Color.GREEN, 6);
        // The long side is the screen width clamped to 550..1000, so a 480-pixel-wide screen still
        // gives 550.
        int maxWidth = Math.max(550, Math.min(1000, activity.getResources().getDisplayMetrics().widthPixels));
        assertEquals(maxWidth / 2, activity.sourceBitmap.getWidth());
        assertEquals(maxWidth, activity.sourceBitmap.getHeight());
        assertSame(activity.sourceBitmap, shown());
        assertEquals(Arrays.asList("Crop", "Adjust", "Effect", "Vintage", "Overlay", "Grunge", "Border", "Reset"),
                texts(activity.toolGallery));
        assertEquals(View.VISIBLE, activity.galleryLayout.getVisibility());

        // Without the image extra, the load on a worker thread ends in the toast and finish.
        ShadowPausedAsyncTask.overrideExecutor(r -> CompletableFuture.runAsync(r).join());
        // This start has no IMAGE_TAG extra, so there is no file to load.
        activity = Robolectric.buildActivity(ImageRemake.class).setup().get();
        TestSupport.idle();
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp")
    public void portraitImageOnWideScreenPinsHeightToThousand() throws Exception {
        // On a 1200dp-wide screen the long side is pinned to 1000, so 200x400 becomes 500x1000.
        start(200, 400, Color.GREEN, 0);
        assertEquals(500, activity.sourceBitmap.getWidth());
        assertEquals(1000, activity.sourceBitmap.getHeight());
    }

    @Test
    public void effectChoosesAdjustsAndAppliesFilter() throws Exception {
        start(400, 200, Color.GREEN, 0);
        clickTool(1);
        List<String> titles = texts(activity.effectGallery);
        assertEquals(24, titles.size());
        assertEquals(Arrays.asList("Gray", "Hue", "Group"), Arrays.asList(titles.get(0), titles.get(1), titles.get(23)));
        // Tile ids are effect indexes. Gray has no parameter, so the slider row stays hidden; Hue
        // has one, so the row is shown.
        tap(activity.effectGallery, 0);
        assertTrue(activity.gpuFilter instanceof GPUImageGrayscaleFilter);
        assertEquals(View.GONE, activity.seekBarLayout.getVisibility());
        tap(activity.effectGallery, 1);
        assertTrue(activity.gpuFilter instanceof GPUImageHueFilter);
        assertEquals(View.VISIBLE, activity.seekBarLayout.getVisibility());
        // Progress 50 maps to 180 degrees through FilterAdjuster's 0..360 hue range.
        activity.seekBar.setProgress(50);
        assertEquals(180f, (float) ReflectionHelpers.getField(activity.gpuFilter, "hue"), 0.01f);
        Bitmap before = activity.sourceBitmap;
        // Apply replaces sourceBitmap with the rendered bitmap, recycles the old one and returns
        // to the tool strip.
        apply();
        assertNotSame(before, activity.sourceBitmap);
        assertTrue(before.isRecycled());
        assertSame(activity.sourceBitmap, shown());
        assertStrip();

        // A render that fails on Apply keeps the picture.
        clickTool(1);
        tap(activity.effectGallery, 0);
        Bitmap kept = activity.sourceBitmap;
        // A GPUImage whose render throws OutOfMemoryError is swapped in, to show that a failed
        // Apply keeps the current picture, unrecycled and on screen.
        activity.gpuImage = new GPUImage(activity) {
            @Override
            public Bitmap getBitmapWithFilterApplied() {
                throw new OutOfMemoryError();
            }
        };
        apply();
        assertSame(kept, activity.sourceBitmap);
        assertFalse(kept.isRecycled());
        assertSame(kept, shown());
    }

    @Test
    public void cropToSquareGivesSquareImage() throws Exception {
        start(400, 200, Color.GREEN, 0);
        clickTool(2);
        // Opening Crop shows the crop overlay together with the ratio gallery.
        assertEquals(View.VISIBLE, activity.cropView.getVisibility());
        assertEquals(Arrays.asList("custom", "1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "4:6", "4:5", "5:6", "5:7", "9:16", "16:9"),
                texts(activity.cropGallery));
        // Ratio 1:1 on the 550x275 picture gives the largest centred square the height allows,
        // 275x275.
        tap(activity.cropGallery, 1);
        apply();
        assertEquals(275, activity.sourceBitmap.getWidth());
        assertEquals(275, activity.sourceBitmap.getHeight());
        assertEquals(View.GONE, activity.cropView.getVisibility());
        assertStrip();
    }

    @Test
    public void adjustFlipsRotatesAndApplies() throws Exception {
        // 400x200, blue with a red top-left quarter: loaded as 550x275
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red fills only the top-left quarter, so each flip can be recognised by the corner where
        // red ends up.
        new Canvas(picture).drawRect(0, 0, 200, 100, red);
        File file = new File(dir, "q.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        start(file);
        clickTool(8);
        // flip_x mirrors left to right, moving red to the top right. The preview is rotatedBitmap,
        // not sourceBitmap.
        click(R.id.flip_x);
        assertSame(activity.rotatedBitmap, shown());
        assertRed(shown(), true, false);
        // flip_y then mirrors top to bottom, so red ends in the bottom right.
        click(R.id.flip_y);
        assertSame(activity.rotatedBitmap, shown());
        assertRed(shown(), true, true);
        // A quarter turn swaps the sides: 550x275 becomes 275x550.
        click(R.id.rotate_left);
        assertEquals(275, activity.rotatedBitmap.getWidth());
        assertEquals(550, activity.rotatedBitmap.getHeight());
        apply();
        assertEquals(275, activity.sourceBitmap.getWidth());
        assertEquals(550, activity.sourceBitmap.getHeight());
        // Apply hands the rotated bitmap over to sourceBitmap and clears rotatedBitmap.
        assertNull(activity.rotatedBitmap);
        assertStrip();
    }

    @Test
    public void vintageOverlayAndGrungeTilesBlendTheirPicture() throws Exception {
        start(400, 200, Color.GREEN, 0);
        LinearLayout[] galleries = {activity.vintageGallery, activity.overlayGallery, activity.grungeGallery};
        // The tool ids pair with the galleries above: vintage 3, overlay 5, grunge 4.
        int[] tools = {3, 5, 4};
        int[] pictures = {R.drawable.vintage_pic1, R.drawable.overlay_pic1, R.drawable.grungebig1};
        // The expected filter class follows from each drawable's entry-name prefix, as
        // FilterLoader chooses it.
        Class<?>[] filters = {GPUImageLookupFilter.class, GPUImageOverlayBlendFilter.class, GPUImageMultiplyBlendFilter.class};
        for (int i = 0; i < 3; i++) {
            clickTool(tools[i]);
            assertEquals(View.VISIBLE, galleries[i].getVisibility());
            // Tile 0 of each gallery selects that set's first drawable and builds the index-24
            // filter.
            tap(galleries[i], 0);
            assertEquals(pictures[i], ImageRemake.selectedOverlay);
            assertTrue(filters[i].isInstance(activity.gpuFilter));
            Bitmap overlay = FilterLoader.cachedBitmap;
            assertFalse(overlay.isRecycled());
            Bitmap preview = shown();
            // Tapping the same tile again keeps both the preview and the cached overlay bitmap.
            // Building a new filter would have recycled that bitmap.
            tap(galleries[i], 0);
            assertSame(preview, shown());
            assertSame(overlay, FilterLoader.cachedBitmap);
            Bitmap before = activity.sourceBitmap;
            apply();
            // Apply renders a new sourceBitmap and hides the gallery that was in use.
            assertNotSame(before, activity.sourceBitmap);
            assertEquals(View.GONE, galleries[i].getVisibility());
            assertStrip();
        }
    }

    @Test
    public void borderDrawsFrameInChosenColourAndWidth() throws Exception {
        start(400, 200, Color.BLUE, 0);
        clickTool(7);
        // Opening Border shows adjustedBitmap straight away. The default white frame covers x
        // 0..7, so blue starts at x 8.
        assertSame(activity.adjustedBitmap, shown());
        assertEquals(Color.WHITE, activity.adjustedBitmap.getPixel(7, 100));
        assertBlue(activity.adjustedBitmap.getPixel(8, 100));
        tap(activity.borderGallery, 0);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // From white, the top right corner of the saturation and value square is red.
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The touch lands on the square's top right corner: x equal to its width, y 0.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Color.RED, activity.borderColor);
        assertSame(activity.adjustedBitmap, shown());
        assertEquals(Color.RED, activity.adjustedBitmap.getPixel(0, 0));
        // The centre pixel of the 550x275 picture stays blue; only the frame takes the new colour.
        assertBlue(activity.adjustedBitmap.getPixel(275, 137));
        tap(activity.borderGallery, 1);
        assertEquals(View.VISIBLE, activity.seekBarLayout.getVisibility());
        // The slider runs 0..50 and sits at 6 while strength is 8, so strength is progress plus 2.
        // Progress 20 therefore gives 22.
        assertEquals(50, activity.seekBar.getMax());
        assertEquals(6, activity.seekBar.getProgress());
        assertEquals(8, activity.strength);
        Bitmap frame = activity.adjustedBitmap;
        activity.seekBar.setProgress(20);
        assertEquals(22, activity.strength);
        // Moving the slider only updates strength. The frame is redrawn when onStopTrackingTouch
        // runs.
        assertSame(frame, activity.adjustedBitmap);
        activity.onStopTrackingTouch(activity.seekBar);
        // A 22-pixel frame covers x 0..21, so x 22 is the first blue pixel.
        assertEquals(Color.RED, activity.adjustedBitmap.getPixel(21, 100));
        assertBlue(activity.adjustedBitmap.getPixel(22, 100));
        apply();
        assertEquals(Color.RED, activity.sourceBitmap.getPixel(21, 100));
        assertSame(activity.sourceBitmap, shown());
        // Apply moves the framed bitmap into sourceBitmap and clears adjustedBitmap.
        assertNull(activity.adjustedBitmap);
        assertStrip();
    }

    @Test
    public void resetReloadsOriginalAndContinueKeepsEdit() throws Exception {
        start(400, 200, Color.GREEN, 0);
        clickTool(8);
        click(R.id.rotate_left);
        apply();
        Bitmap edited = activity.sourceBitmap;
        clickTool(6);
        // Reset asks first; "Continue" closes the dialog and keeps the edited picture.
        dialogButton(R.id.pic_dialog_no, "Continue");
        assertSame(edited, activity.sourceBitmap);
        clickTool(6);
        TextView reset = ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_yes);
        assertEquals("Reset", reset.getText().toString());
        reset.performClick();
        // While the reload runs, the view draws no recycled bitmap.
        activity.imageView.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        TestSupport.idle();
        // The reset reloads the original file. The rotation is undone, the picture is 550x275
        // again, and the 8 tools and 24 effect tiles are rebuilt.
        assertEquals(550, activity.sourceBitmap.getWidth());
        assertEquals(275, activity.sourceBitmap.getHeight());
        assertSame(activity.sourceBitmap, shown());
        assertEquals(8, texts(activity.toolGallery).size());
        assertEquals(24, texts(activity.effectGallery).size());
    }

    @Test
    public void doneSavesImageAndReturnsItsUri() throws Exception {
        start(400, 200, Color.GREEN, 0);
        // Done writes the picture as a JPEG to external storage. It returns the file's Uri with
        // MAIN_ACTIVITY_RESULT_CODE and finishes.
        click(R.id.pic_done);
        File saved = new File(Environment.getExternalStorageDirectory(), "1334335678.jpg");
        assertEquals(550, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals(ImageRemake.MAIN_ACTIVITY_RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(saved), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDropsPreviewThenAsksBeforeLeaving() throws Exception {
        start(400, 200, Color.GREEN, 0);
        clickTool(1);
        tap(activity.effectGallery, 1);
        assertNotSame(activity.sourceBitmap, shown());
        // The first back press only drops the effect preview and returns to the tool strip.
        back();
        assertSame(activity.sourceBitmap, shown());
        assertEquals(View.GONE, activity.effectGallery.getVisibility());
        assertStrip();
        // Back from the strip is consumed and opens the leave dialog instead of finishing at once.
        assertTrue(back());
        dialogButton(R.id.pic_dialog_no, "Keep Editing");
        assertFalse(activity.isFinishing());
        back();
        dialogButton(R.id.pic_dialog_yes, "Leave Editor");
        // Leaving without saving sets no result, which reads as 0, RESULT_CANCELED.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adPopupBlocksEditorUntilAnyKey() throws Exception {
        start(400, 200, Color.GREEN, 0);
        View popupButton = activity.findViewById(R.id.popupButton);
        View container = activity.findViewById(R.id.layoutContainer);
        assertEquals(View.VISIBLE, popupButton.getVisibility());
        // While the popup shows, tool taps open nothing and the slider is disabled. Any key, here
        // volume up, closes the popup and restores both.
        click(R.id.popupButton);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Ad: ca-app-pub-0000000000000000/0000000000",
                ((TextView) container.findViewById(R.id.popup_appinstall_headline)).getText().toString());
        clickTool(1);
        assertEquals(View.GONE, activity.effectGallery.getVisibility());
        assertFalse(activity.seekBar.isEnabled());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        TestSupport.idle();
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(activity.seekBar.isEnabled());
        assertEquals(View.VISIBLE, popupButton.getVisibility());
        clickTool(1);
        assertEquals(View.VISIBLE, activity.effectGallery.getVisibility());
    }

    @Test
    public void refusesDeviceWithoutGles2TinyImageAndCropOfTwentyPixels() throws Exception {
        // 1100x40 loads with the 1100 side down to 550, halving 40 to 20. That is still accepted,
        // but crop refuses it.
        start(1100, 40, Color.GREEN, 0);
        assertEquals(20, activity.sourceBitmap.getHeight());
        clickTool(2);
        assertEquals("Minimum image size reached.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.cropView.getVisibility());
        assertStrip();
        // At the same ratio, 1100x10 would give a height of 5, and the load is refused with a
        // toast.
        start(1100, 10, Color.GREEN, 0);
        assertEquals("Image Format not supported .", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        ConfigurationInfo gl = new ConfigurationInfo();
        // The activity manager is made to report an OpenGL ES version below 2.0, so the editor
        // refuses to start even on a valid picture.
        gl.reqGlEsVersion = 0x10000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        start(400, 200, Color.GREEN, 0);
        assertTrue(ShadowToast.showedToast("Editor is not supported in this device."));
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes a solid-colour JPEG with the given EXIF orientation and starts the editor on it.
     */
    private void start(int width, int height, int color, int exifOrientation) throws Exception {
        start(TestSupport.writeJpeg(new File(dir, "in.jpg"), width, height, color, exifOrientation));
    }

    private void start(File jpeg) {
        // Every test passes picresolution 1000 and the TOOLS titles along with the image path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageRemake.class)
                .putExtra(ImageRemake.IMAGE_TAG, jpeg.getPath()).putExtra("tool_title", TOOLS).putExtra("picresolution", 1000);
        activity = Robolectric.buildActivity(ImageRemake.class, intent).setup().get();
        // Idling lets the image load and posted work finish before any assertion runs.
        TestSupport.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private void clickTool(int id) {
        tap(activity.toolGallery, id);
    }

    private void tap(ViewGroup gallery, int id) {
        gallery.findViewById(id).performClick();
        TestSupport.idle();
    }

    private void apply() {
        click(R.id.pic_apply_btn1);
    }

    private boolean back() {
        // Returns whether the down event was consumed. The matching up event completes the key
        // press.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        return handled;
    }

    /**
     * Checks the button's label before clicking it, and checks afterwards that the dialog has
     * closed.
     */
    private void dialogButton(int id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(id);
        assertEquals(text, button.getText().toString());
        button.performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * This is the editor's resting state: tool strip visible, Apply row hidden and the title
     * "Editor".
     */
    private void assertStrip() {
        assertEquals(View.VISIBLE, activity.toolGallery.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pic_apply_layout).getVisibility());
        assertEquals("Editor", activity.titleText.getText().toString());
    }

    /**
     * Assumes the image view holds a BitmapDrawable, as each test leaves it.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    private static void assertBlue(int pixel) {
        // The loose bounds allow for JPEG colour error.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    /** The red quarter is at the right (or bottom) when right (or bottom) is set. */
    private static void assertRed(Bitmap bitmap, boolean right, boolean bottom) {
        // Samples 10 pixels in from the chosen corner for red, then expects blue at the point
        // mirrored through the centre.
        int x = right ? bitmap.getWidth() - 10 : 10;
        int y = bottom ? bitmap.getHeight() - 10 : 10;
        int pixel = bitmap.getPixel(x, y);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        assertBlue(bitmap.getPixel(bitmap.getWidth() - x, bitmap.getHeight() - y));
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * The walk is depth-first, parent before children, so texts come back in layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
