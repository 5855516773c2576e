package draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

import app.player.GlobalConfig;
import image.ImageRecycler;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * The filter a canvas draws with. Filters are made once per type (and media file) and kept,
 * initialised, until clear(); the init calls run on the GL thread.
 */
public class FilterSource {
    private final Map<String, GPUImageFilter> filters = new HashMap<>();
    private GPUImageFilter filter;

    public void initFilter(GPUFilterType type) {
        initFilterWithPath(type, null);
    }

    /**
     * A blend filter gets the picture at the path (a file, or an asset) as its second input.
     */
    public void initFilterWithPath(GPUFilterType type, String path) {
        String key = type + "|" + path;
        GPUImageFilter found = filters.get(key);
        if (found == null) {
            found = GPUFilterFactory.createFilterForType(GlobalConfig.context, type);
            if (path != null && found instanceof GPUImageAddMatBlendFilter) {
                ((GPUImageAddMatBlendFilter) found).setBitmap(decode(path));
            }
            found.init();
            filters.put(key, found);
        }
        filter = found;
    }

    private static Bitmap decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null && GlobalConfig.context != null) {
            bitmap = ImageRecycler.decodeAsset(GlobalConfig.context.getResources(), path);
        }
        return bitmap;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Maps a progress of 0 to 1000 onto min..max with 500 at mid. For (-1, 0, 1): 250 gives -0.5,
     * 750 gives 0.5.
     */
    public float mapProgress(int progress, float min, float mid, float max) {
        if (progress <= 500) {
            return min + (mid - min) * progress / 500f;
        }
        return mid + (max - mid) * (progress - 500) / 500f;
    }

    /**
     * Maps a progress linearly from start (at 0) to end (at 500), going on past both ends.
     */
    public float mapProgressLinear(int progress, float start, float end) {
        return start + (end - start) * progress / 500f;
    }

    public void clear() {
        for (GPUImageFilter f : filters.values()) {
            f.destroy();
        }
        filters.clear();
        filter = null;
    }
}
