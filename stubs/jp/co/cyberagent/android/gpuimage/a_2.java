// Stand-in for GPUImage's GPU renderer (no GPU or GL renderer here): it keeps the image and filter, renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class a_2 {
    private Bitmap image;
    private GPUImageFilter filter;

    public a_2(Context context) {
    }

    /** Sets the image. */
    public void a(Bitmap bitmap) {
        image = bitmap;
    }

    /** Sets the filter. */
    public void a(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Requests a render; there is nothing to render here. */
    public void a() {
    }

    /** The bitmap "with the filter applied": here an unfiltered mutable ARGB_8888 copy. */
    public Bitmap b(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A copy of the current image, or null if none. */
    public Bitmap c() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Drops the image. */
    public void b() {
        image = null;
    }
}
