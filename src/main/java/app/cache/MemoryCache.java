package app.cache;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Adds and removes elements from an in memory cache.
 */
public interface MemoryCache {

    boolean put(String key, Bitmap bm);

    Bitmap get(String key);

    /**
     * Returns a raw Collection, so callers must cast the elements themselves.
     */
    Collection keys();

    Bitmap remove(String key);

}
