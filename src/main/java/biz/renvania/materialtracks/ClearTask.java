/*
 * Runnable that, when run, empties the given BitmapCache through its static clear method, passing
 * null as the second argument.
 */
package biz.renvania.materialtracks;

import executor.TaskHandle;

/**
 * BitmapCache 的清除任务
 */
public final class ClearTask implements Runnable {
    public final BitmapCache cache;

    public ClearTask(BitmapCache cache, TaskHandle task) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        BitmapCache.clear(this.cache, null);
    }
}
