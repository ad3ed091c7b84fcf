// Stand-in for GPUImage's GPU renderer (no GPU or GL renderer here): it keeps the image and filter, renders nothing.
// It takes the place of the library's own GPUImage class, which the build leaves out of the unpacked jar.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Requests a render; there is nothing to render here. */
    public void requestRender() {
    }

    /** The bitmap "with the filter applied": here an unfiltered mutable ARGB_8888 copy. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A copy of the current image, or null if none. */
    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void deleteImage() {
        image = null;
    }
}
