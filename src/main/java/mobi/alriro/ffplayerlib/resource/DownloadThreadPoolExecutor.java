/*
 * Gives one shared pool, made lazily, that runs download tasks at most three at a time.
 */
package mobi.alriro.ffplayerlib.resource;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one pool that downloads online resources, three at a time.
 */
public class DownloadThreadPoolExecutor extends ThreadPoolExecutor {

    private static DownloadThreadPoolExecutor instance;

    private DownloadThreadPoolExecutor() {
        // Three core and three maximum threads on an unbounded queue, so extra tasks wait instead
        // of being rejected for lack of room.
        super(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Idle threads, core ones included, end after 60 seconds.
        allowCoreThreadTimeOut(true);
    }

    /**
     * Synchronized so two first callers cannot each make a pool.
     */
    public static synchronized DownloadThreadPoolExecutor getInstance() {
        if (instance == null)
            instance = new DownloadThreadPoolExecutor();
        return instance;
    }
}
