package com.evnonex.imageremaker;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Renders the effect thumbnails of the sample picture through the renderer stand-in.
 */
public class EffectProcessor {

    /** The number of effects, indexes 0..23 of FilterLoader. */
    public static final int EFFECT_COUNT = 24;

    /**
     * Adds one thumbnail per effect, in title order. Each is a copy, so the caller may recycle
     * sample afterwards. filter (the editor's current filter, null at that time) is not used:
     * every thumbnail gets its own filter.
     */
    public static void createThumbnails(Bitmap sample, GPUImageFilter filter, ArrayList<Bitmap> thumbnails) {
        // The stand-in ignores its Context, and none is passed in here.
        final GPUImage renderer = new GPUImage(null);
        renderer.setImage(sample);
        for (int i = 0; i < EFFECT_COUNT; i++) {
            FilterLoader.createFilter(i, null, renderer::setFilter);
            thumbnails.add(renderer.getBitmapWithFilterApplied(sample));
        }
        renderer.deleteImage();
    }
}
