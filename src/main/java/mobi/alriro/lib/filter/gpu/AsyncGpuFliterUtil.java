package mobi.alriro.lib.filter.gpu;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;

/**
 * Filters bitmaps in an offscreen GL context of their own, so it may run on any worker thread.
 */
public class AsyncGpuFliterUtil {

    /**
     * A new bitmap of the source drawn through the filter. With recycle set, the source is
     * recycled once sent to GL. The filter is left uninitialised, ready for another context.
     */
    public static Bitmap filter(Bitmap source, GPUImageFilter filter, boolean recycle) {
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        PixelBuffer buffer = new PixelBuffer(source.getWidth(), source.getHeight());
        try {
            renderer.setImageBitmap(source, recycle);
            buffer.setRenderer(renderer);
            return buffer.getBitmap();
        } finally {
            filter.destroy();
            buffer.destroy();
        }
    }

    /**
     * Before a filter draws into a pixel buffer it drops a turn of its own, so the renderer's
     * turn applies.
     */
    public static void filterSetRotation(GPUImageFilter filter) {
        filter.setRotation(null, false, false);
    }
}
