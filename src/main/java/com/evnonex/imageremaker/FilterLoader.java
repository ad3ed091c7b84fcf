/*
 * Maps an effect index to a newly built GPUImage filter, and lets a slider move that filter's main
 * parameter. createFilter asks filterFor for the filter and calls back only when one exists.
 * filterFor builds fixed presets for indexes 0..23. For index 24, overlayFilter decodes
 * ImageRemake.selectedOverlay into the shared cachedBitmap and picks a blend by the drawable's
 * entry name. FilterAdjuster wraps one filter and maps a 0..100 percentage onto a range that
 * depends on the filter's type. Only index 24 reads the Context, which is why EffectProcessor can
 * pass null for the first 24.
 */
package com.evnonex.imageremaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Builds the GPUImage filters of the editor. Indexes 0..23 follow ImageRemake's effect titles,
 * 24 is the two-input filter on ImageRemake.selectedOverlay.
 */
public class FilterLoader {

    /**
     * The callback runs synchronously inside createFilter, on the caller's thread, before
     * createFilter returns. The tests rely on this to capture the filter into an array.
     */
    public interface FilterCallback {
        void onFilterCreated(GPUImageFilter filter);
    }

    /** The picture behind the last index-24 filter. ImageRemake.onDestroy recycles it. */
    public static Bitmap cachedBitmap;

    /** Hands callback the filter for index. Indexes outside 0..24 give no callback. */
    public static void createFilter(int index, Context context, FilterCallback callback) {
        // filterFor constructs a new instance on every call, so callers never share filter
        // parameters. The only shared state is the index-24 bitmap held in cachedBitmap.
        GPUImageFilter filter = filterFor(index, context);
        // Null means the index is outside 0..24, for example -1 or 25. In that case the callback
        // is skipped rather than handed null.
        if (filter != null)
            callback.onFilterCreated(filter);
    }

    /**
     * The trailing comment on each case is the effect title at that index. The constructor
     * arguments are the starting values before any FilterAdjuster change.
     */
    private static GPUImageFilter filterFor(int index, Context context) {
        switch (index) {
            case 0:  return new GPUImageGrayscaleFilter();                      // Gray
            // 90 degrees is where a FilterAdjuster slider at 25 would put it, since 0..100 maps to
            // 0..360.
            case 1:  return new GPUImageHueFilter(90f);                         // Hue
            // 0.2 matches slider 60 on the -1..1 range: 2 * 60 / 100 - 1 = 0.2.
            case 2:  return new GPUImageBrightnessFilter(0.2f);                 // Bright
            case 3:  return new GPUImageSaturationFilter(1.8f);                 // Satiety
            case 4:  return new GPUImageContrastFilter(1.5f);                   // Contrast
            // The arguments multiply red, green and blue, so this keeps only red. FilterAdjuster
            // has no branch for RGB filters, so the slider leaves the three channels as built.
            case 5:  return new GPUImageRGBFilter(1f, 0f, 0f);                  // Red
            case 6:  return new GPUImageRGBFilter(0f, 1f, 0f);                  // Green
            case 7:  return new GPUImageRGBFilter(0f, 0f, 1f);                  // Blue
            case 8:  return new GPUImageEmbossFilter(1f);                       // Emboss
            case 9:  return new GPUImageSharpenFilter(2f);                      // Sharpen
            case 10: return new GPUImagePosterizeFilter(10);                    // Poster
            // 4000 sits a third of the way along the adjuster's 2000..8000 temperature range,
            // about slider 33.
            case 11: return new GPUImageWhiteBalanceFilter(4000f, 0f);          // Whiten
            case 12: return new GPUImageExposureFilter(0.5f);                   // Expose
            case 13: return new GPUImageHighlightShadowFilter(0.5f, 1f);        // Shadow
            case 14: return new GPUImageMonochromeFilter();                     // Mono
            case 15: return new GPUImageVignetteFilter();                       // Vignette
            case 16: return toneCurve();                                        // Tone
            case 17: return new GPUImageSepiaToneFilter();                      // Sepia
            case 18: return new GPUImageGammaFilter(1.5f);                      // Gamma
            case 19: return new GPUImageColorInvertFilter();                    // Invert
            case 20: return pixelation(10f);                                    // Pixel
            // The centre weight 9 and the eight -1 neighbours sum to 1, so flat areas keep their
            // colour while differences between neighbours are amplified.
            case 21: return new GPUImage3x3ConvolutionFilter(new float[]{       // 3*3 (edge enhance)
                    -1f, -1f, -1f, -1f, 9f, -1f, -1f, -1f, -1f});
            case 22: return new GPUImageSobelEdgeDetectionFilter();             // Sobel
            // The three filters are applied one after another as a single filter. FilterAdjuster
            // has no branch for groups, so the slider does nothing here.
            case 23: return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList( // Group
                    new GPUImageSepiaToneFilter(), new GPUImageContrastFilter(1.3f), new GPUImageVignetteFilter()));
            // This is the only index that needs a non-null context, because overlayFilter reads
            // resources through it.
            case 24: return overlayFilter(context);
            default: return null;
        }
    }

    /**
     * The composite curve keeps the ends fixed, pulls 0.25 down to 0.15 and pushes 0.75 up to
     * 0.85. This S shape raises mid-tone contrast on all channels.
     */
    private static GPUImageFilter toneCurve() {
        GPUImageToneCurveFilter tone = new GPUImageToneCurveFilter();
        tone.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0f), new PointF(0.25f, 0.15f),
                new PointF(0.75f, 0.85f), new PointF(1f, 1f)});
        return tone;
    }

    /**
     * The pixel size is set after construction. Index 20 starts at 10, and the adjuster later
     * moves it over 1..100.
     */
    private static GPUImageFilter pixelation(float pixel) {
        GPUImagePixelationFilter pixelation = new GPUImagePixelationFilter();
        pixelation.setPixel(pixel);
        return pixelation;
    }

    /**
     * Vintage pictures are colour lookup tables, grunge pictures are multiplied over the image and
     * the overlay pictures are overlay-blended. The set is told by the drawable's entry name.
     */
    private static GPUImageFilter overlayFilter(Context context) {
        // The previous overlay bitmap is recycled before being replaced, so only the newest one
        // keeps its pixel memory. A filter built earlier still points at that recycled bitmap, so
        // only the latest index-24 filter should be rendered.
        if (cachedBitmap != null && !cachedBitmap.isRecycled())
            cachedBitmap.recycle();
        // ImageRemake.selectedOverlay must hold a drawable resource id before index 24 is
        // requested; whatever it names is decoded.
        cachedBitmap = BitmapFactory.decodeResource(context.getResources(), ImageRemake.selectedOverlay);
        // The entry-name prefix chooses the blend. For example, vintage_pic1 gives a lookup
        // filter, grungebig1 a multiply blend, and any other name, such as overlay_pic1, an
        // overlay blend.
        String name = context.getResources().getResourceEntryName(ImageRemake.selectedOverlay);
        GPUImageTwoInputFilter filter = name.startsWith("vintage") ? new GPUImageLookupFilter()
                : name.startsWith("grunge") ? new GPUImageMultiplyBlendFilter() : new GPUImageOverlayBlendFilter();
        // The filter's second input is set from cachedBitmap itself. The tests check that
        // getBitmap returns that same object.
        filter.setBitmap(cachedBitmap);
        return filter;
    }

    /** Moves the one parameter of a filter over its natural range as the slider goes 0..100. */
    public static class FilterAdjuster {
        /**
         * The slider writes into this filter, and adjust changes it in place, so the next render
         * shows the new value.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** Filters without a parameter (gray, RGB, mono, tone, invert, group) ignore it. */
        public void adjust(int percentage) {
            // The first matching instanceof branch wins, so order matters where classes inherit:
            // Emboss is tested before the 3x3 sampling branch it would also match. Posterize
            // truncates to an int, so 50 gives (int) 25.5 = 25 levels. Hue at 50 gives 180
            // degrees.
            if (filter instanceof GPUImageHueFilter f) f.setHue(range(percentage, 0f, 360f));
            else if (filter instanceof GPUImageBrightnessFilter f) f.setBrightness(range(percentage, -1f, 1f));
            else if (filter instanceof GPUImageSaturationFilter f) f.setSaturation(range(percentage, 0f, 2f));
            else if (filter instanceof GPUImageContrastFilter f) f.setContrast(range(percentage, 0f, 2f));
            else if (filter instanceof GPUImageEmbossFilter f) f.setIntensity(range(percentage, 0f, 4f));
            else if (filter instanceof GPUImageSharpenFilter f) f.setSharpness(range(percentage, -4f, 4f));
            else if (filter instanceof GPUImagePosterizeFilter f) f.setColorLevels((int) range(percentage, 1f, 50f));
            else if (filter instanceof GPUImageWhiteBalanceFilter f) f.setTemperature(range(percentage, 2000f, 8000f));
            else if (filter instanceof GPUImageExposureFilter f) f.setExposure(range(percentage, -10f, 10f));
            else if (filter instanceof GPUImageHighlightShadowFilter f) f.setShadows(range(percentage, 0f, 1f));
            else if (filter instanceof GPUImageVignetteFilter f) f.setVignetteStart(range(percentage, 0f, 1f));
            else if (filter instanceof GPUImageSepiaToneFilter f) f.setIntensity(range(percentage, 0f, 2f));
            else if (filter instanceof GPUImageGammaFilter f) f.setGamma(range(percentage, 0f, 3f));
            else if (filter instanceof GPUImagePixelationFilter f) f.setPixel(range(percentage, 1f, 100f));
            // 3x3 convolution (Emboss, a subclass, is handled above) and Sobel: line size
            else if (filter instanceof GPUImage3x3TextureSamplingFilter f) f.setLineSize(range(percentage, 0f, 5f));
            else if (filter instanceof GPUImageSobelEdgeDetectionFilter f) f.setLineSize(range(percentage, 0f, 5f));
        }

        /**
         * This is a linear map with no clamping. For brightness on -1..1, 0 gives -1, 50 gives 0
         * and 100 gives 1; a percentage above 100 would go past end.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100f + start;
        }
    }
}
