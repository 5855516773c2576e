package executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs the given tasks in order. After shutdown the queued tasks still
 * run, and later tasks are dropped.
 */
public class DisposeExecutor {
    private final ThreadPoolExecutor service;

    public DisposeExecutor() {
        this("DisposeExecutor");
    }

    protected DisposeExecutor(String threadName) {
        service = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        });
        // The thread ends after 10 s without work and a new one starts with the next task.
        service.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        if (!service.isShutdown()) {
            service.execute(task);
        }
    }

    /**
     * The same as execute.
     */
    public void executeTask(Runnable task) {
        execute(task);
    }

    public void shutdown() {
        service.shutdown();
    }
}
