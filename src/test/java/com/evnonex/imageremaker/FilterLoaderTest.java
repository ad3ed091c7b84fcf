/*
 * Robolectric tests for FilterLoader and EffectProcessor. They check which filter each index
 * yields, how index 24 chooses a blend and recycles the previous overlay bitmap, how
 * FilterAdjuster maps the slider, and that thumbnails outlive their sample. Every filter comes
 * through the filter helper, which captures the synchronous callback. TestSupport.setUpDevice runs
 * before each test.
 */
package com.evnonex.imageremaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evnonex.photoeffects.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
    }

    /**
     * createFilter calls back before it returns, so the one-slot array holds the filter
     * afterwards. The slot stays null for an index that yields none.
     */
    private GPUImageFilter filter(int index) {
        GPUImageFilter[] created = new GPUImageFilter[1];
        FilterLoader.createFilter(index, context, filter -> created[0] = filter);
        return created[0];
    }

    /**
     * Reads the RGB filter's private red, green and blue fields by reflection and joins them with
     * spaces. Index 5, for example, gives "1.0 0.0 0.0".
     */
    private static String channels(GPUImageFilter rgb) {
        return getField(rgb, "red") + " " + getField(rgb, "green") + " " + getField(rgb, "blue");
    }

    @Test
    public void indexesFollowEffectTitles() {
        assertTrue(filter(0) instanceof GPUImageGrayscaleFilter);
        assertTrue(filter(1) instanceof GPUImageHueFilter);
        assertEquals("1.0 0.0 0.0", channels(filter(5)));
        assertEquals("0.0 1.0 0.0", channels(filter(6)));
        assertEquals("0.0 0.0 1.0", channels(filter(7)));
        assertTrue(filter(19) instanceof GPUImageColorInvertFilter);
        // The group index must hold its three filters: sepia, contrast and vignette.
        assertEquals(3, ((GPUImageFilterGroup) filter(23)).getFilters().size());
        // The values just outside 0..24 on both sides give no callback.
        assertNull(filter(-1));
        assertNull(filter(25));
    }

    /**
     * The static ImageRemake.selectedOverlay is set first, because index 24 decodes whichever
     * drawable it names. The helper then checks that the filter's second input is the cached
     * bitmap.
     */
    private GPUImageFilter overlay(int drawable) {
        ImageRemake.selectedOverlay = drawable;
        GPUImageFilter filter = filter(24);
        assertSame(FilterLoader.cachedBitmap, ((GPUImageTwoInputFilter) filter).getBitmap());
        return filter;
    }

    @Test
    public void overlayIndexBlendsTheDrawableBySetAndRecyclesThePreviousOne() {
        assertTrue(overlay(R.drawable.vintage_pic1) instanceof GPUImageLookupFilter);
        // Kept so the test can check that the next index-24 call recycles it.
        Bitmap previous = FilterLoader.cachedBitmap;
        assertTrue(overlay(R.drawable.grungebig1) instanceof GPUImageMultiplyBlendFilter);
        assertTrue(previous.isRecycled());
        // The newly decoded grunge bitmap must stay usable.
        assertFalse(FilterLoader.cachedBitmap.isRecycled());
        assertTrue(overlay(R.drawable.overlay_pic1) instanceof GPUImageOverlayBlendFilter);
    }

    @Test
    public void adjusterMovesAParameterOverItsRangeAndLeavesOtherFiltersAlone() {
        GPUImageFilter brightness = filter(2);
        FilterLoader.FilterAdjuster adjuster = new FilterLoader.FilterAdjuster(brightness);
        // On the brightness range -1..1, slider 0 must give -1 and slider 100 must give 1.
        adjuster.adjust(0);
        assertEquals(-1f, (float) getField(brightness, "brightness"), 0f);
        adjuster.adjust(100);
        assertEquals(1f, (float) getField(brightness, "brightness"), 0f);

        GPUImageFilter red = filter(5);
        // RGB filters have no adjuster branch, so even 100 leaves the channels as built.
        new FilterLoader.FilterAdjuster(red).adjust(100);
        assertEquals("1.0 0.0 0.0", channels(red));
    }

    @Test
    public void thumbnailsAreTwentyFourCopiesThatOutliveTheSample() {
        Bitmap sample = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        sample.eraseColor(Color.RED);
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        EffectProcessor.createThumbnails(sample, null, thumbnails);
        // Recycling the sample after the call must leave every thumbnail usable, since each
        // thumbnail is its own bitmap.
        sample.recycle();
        // One thumbnail is expected for each of the 24 effect indexes.
        assertEquals(24, thumbnails.size());
        for (Bitmap thumbnail : thumbnails) {
            assertFalse(thumbnail.isRecycled());
            assertEquals(Color.RED, thumbnail.getPixel(0, 0));
        }
    }
}
