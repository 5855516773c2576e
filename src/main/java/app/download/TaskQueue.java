/*
 * Dispatches download tasks to a fixed thread pool in priority order, keeping at most
 * maxConcurrent counted as running. Tasks wait in a list until schedule picks them. A slot is
 * released when run returns, and schedule is called again to fill it. Pausing moves a task from
 * waiting to a paused list until resume puts it back and schedules.
 */
package app.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 优先级队列
public class TaskQueue {
    private final List waiting;
    private final Queue paused;
    private final ExecutorService executor;
    private final int maxConcurrent;
    private int runningCount;
    private boolean busy;

    public TaskQueue(int maxConcurrent) {
        waiting = new ArrayList<>();
        paused = new LinkedList<>();
        this.maxConcurrent = maxConcurrent;
        this.runningCount = 0;
        executor = Executors.newFixedThreadPool(maxConcurrent);
        busy = false;
    }

    /**
     * With waiting priorities 5, 1 and 3, the reversed comparator makes priority 1 the maximum, so
     * it runs first.
     */
    private DownloadTask pickNext() {
        DownloadTask task = (DownloadTask) Collections.max(waiting, new PriorityComparator());
        return task;
    }

    /**
     * For a DownloadTask, run returns once its request is queued, so the slot frees before the
     * body is saved.
     */
    private void runTask(DownloadTask task) {
        // 执行完毕后释放槽位并继续调度
        try {
            task.run();
        } finally {
            synchronized (this) {
                runningCount--;
                busy = false;
            }
            schedule();
        }
    }

    public synchronized void enqueue(DownloadTask task) {
        waiting.add(task);
        schedule();
    }

    /**
     * A task already dispatched is no longer in waiting; only its flag stops it, inside the copy
     * loop.
     */
    public synchronized void cancel(DownloadTask task) {
        waiting.remove(task);
        task.setCancelled(true);
    }

    public synchronized void pause(DownloadTask task) {
        waiting.remove(task);
        task.setPaused(true);
        paused.add(task);
    }

    public synchronized void resume(DownloadTask task) {
        paused.remove(task);
        task.setPaused(false);
        waiting.add(task);
        schedule();
    }

    public synchronized void schedule() {
        // Waiting tasks are dispatched until maxConcurrent tasks are running.
        while (runningCount < maxConcurrent && !waiting.isEmpty()) {
            // 选取比较器下最大的等待任务（priority 数值最小者）
            DownloadTask task = pickNext();
            if (task == null) {
                break;
            }
            waiting.remove(task);
            runningCount++;
            busy = true;
            executor.execute(() -> runTask(task));
        }
    }

    private static class PriorityComparator implements Comparator<DownloadTask> {
        @Override
        public int compare(DownloadTask t1, DownloadTask t2) {
            // priority 数值大的排在前面
            return Integer.compare(t2.getPriority(), t1.getPriority());
        }
    }
}
