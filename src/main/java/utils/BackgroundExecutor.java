package utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on its own background thread, in the order they were given.
 */
public class BackgroundExecutor {
    private final ThreadPoolExecutor service = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
        Thread thread = new Thread(r, "BackgroundExecutor");
        thread.setDaemon(true);
        return thread;
    });

    {
        // The thread ends after 10 s without work and a new one starts with the next task.
        service.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        service.execute(task);
    }
}
