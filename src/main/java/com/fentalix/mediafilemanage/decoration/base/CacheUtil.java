package com.fentalix.mediafilemanage.decoration.base;

import android.util.SparseArray;

/**
 * Header views kept by position. Caching is off until isCacheable(true): a decoration that does
 * not turn it on builds its headers afresh on every draw, so they always show the current data.
 */
public class CacheUtil<T> {
    private final SparseArray<T> cache = new SparseArray<>();
    private boolean cacheable = false;

    public void isCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        if (!cacheable) {
            cache.clear();
        }
    }

    public T get(int position) {
        return cacheable ? cache.get(position) : null;
    }

    public void put(int position, T value) {
        if (cacheable) {
            cache.put(position, value);
        }
    }

    public void clean() {
        cache.clear();
    }
}
