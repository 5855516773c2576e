/*
 * Keeps a process-wide list of frame tasks, each keyed by video path and position, and decodes
 * their bitmaps on a two-thread pool. A caller adds a task with addTask, which rejects a duplicate
 * key, and then passes it to loadFrame with a provider. The worker thread stores the bitmap on the
 * task and calls the finish listener. findTask and findTasksForPath look tasks up for drawing, and
 * removeTasksNotIn drops tasks outside a kept set and recycles their bitmaps through BitmapCache.
 * release shuts the pool down and clears the singleton, so the next getInstance starts fresh.
 */
package biz.renvania.materialtracks;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameLoader {

    private static FrameLoader instance;
    /**
     * Raw list of FrameTask, guarded both by its own lock and by the synchronized methods below.
     * It keeps insertion order, so findTasksForPath sorts its result itself.
     */
    private List tasks = Collections.synchronizedList(new ArrayList());
    /**
     * At most two frames decode at once; further tasks wait in the queue. After release shuts the
     * pool down, execute in loadFrame throws RejectedExecutionException, which the catch there
     * prints.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private FinishListener finishListener;

    private FrameLoader() {
    }

    /**
     * Creates the shared loader on first use. release sets instance back to null, so a call after
     * release returns a new loader with an empty list and a new pool.
     */
    public static FrameLoader getInstance() {
        if (instance == null) {
            instance = new FrameLoader();
        }
        return instance;
    }

    /**
     * A duplicate has the same position and an equal path, the same key that equals uses. Returns
     * true only when the task was appended, so the caller knows whether to start loading it.
     */
    public synchronized boolean addTask(FrameTask task) {
        boolean exist = false;
        for (FrameTask item : (List<FrameTask>) tasks) {
            if (item.position == task.position && item.videoPath.equals(task.videoPath)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            tasks.add(task);
            return true;
        }
        return false;
    }

    /**
     * Membership goes through FrameTask.equals, so a kept entry only needs a matching path and
     * position, not the same object. Victims are collected first because removing from this.tasks
     * while iterating over it would throw ConcurrentModificationException.
     */
    public synchronized void removeTasksNotIn(List tasks) {
        List removes = new ArrayList();
        for (FrameTask task : (List<FrameTask>)this.tasks) {
            if (!tasks.contains(task)) {
                removes.add(task);
            }
        }
        for (FrameTask frameTask : (List<FrameTask>)removes) {
            this.tasks.remove(frameTask);
            // Each removed task hands its bitmap back to BitmapCache and is left without a bitmap.
            frameTask.releaseBitmap();
        }
    }

    /**
     * Linear scan that returns the first task whose matches accepts the path and time, or null if
     * none does.
     */
    public synchronized FrameTask findTask(String path, long position) {
        for (int k = 0, size = tasks.size(); k < size; k++) {
            FrameTask task = null;
            synchronized (tasks) {
                // The size is read once before the loop, so this check under the list's lock stops
                // get from running past the end if the list has shrunk meanwhile. A missing index
                // just yields null.
                if (k < tasks.size()) {
                    task = (FrameTask) tasks.get(k);
                }
            }
            if (task != null && task.matches(path, position)) {
                return task;
            }
        }
        return null;
    }

    public synchronized List findTasksForPath(String videoPath) {
        List list = new ArrayList();
        for (FrameTask task : (List<FrameTask>)tasks) {
            if (task.videoPath.equals(videoPath)) {
                list.add(task);
            }
        }
        // Sorts ascending by position so the tasks come out in timeline order.
        Collections.sort(list, (o1, o2) -> compareByPosition((FrameTask) o1, (FrameTask) o2));
        return list;
    }

    public static class FrameTask {
        public Bitmap bitmap;
        public String videoPath;
        public int position;
        public boolean ready;

        public FrameTask(String videoPath, int position) {
            this.videoPath = videoPath;
            this.position = position;
        }

        /**
         * Converts microseconds to this task's position unit: integer milliseconds, then divided
         * by 5 and rounded, so one position step is 5 ms. For example, 12,345,678 µs becomes
         * 12,345 ms, then 2469.0, then 2469.
         */
        public boolean matches(String videoPath, long timeUs) {
            return this.videoPath.equals(videoPath) && position == Math.round(timeUs / 1000 / 5f);
        }

        /**
         * Can be called twice, because the bitmap is nulled after it goes to BitmapCache and a
         * second call then does nothing.
         */
        public void releaseBitmap() {
            if (bitmap != null) {
                BitmapCache.getInstance().recycleBitmap(bitmap);
            }
            bitmap = null;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FrameTask) {
                FrameTask task = (FrameTask) o;
                return this.videoPath.equals(task.videoPath) && this.position == task.position;
            }
            return false;
        }

        @Override
        public String toString() {
            return " videoPath:" + videoPath + " position:" + position;
        }
    }

    /**
     * Returns at once, and provider.getBitmap runs on a pool thread. The listener is called on
     * that same worker thread after the bitmap is stored, not on the caller's thread.
     */
    public synchronized void loadFrame(final FrameTask task, final BitmapCache.BitmapProvider provider) {
        try {
            if (executor != null)
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = provider.getBitmap();
                        task.setBitmap(bitmap);
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shutdown lets queued decodes finish but accepts no new ones. With the list cleared and the
     * instance nulled, later lookups on this object find nothing.
     */
    public synchronized void release() {
        executor.shutdown();
        tasks.clear();
        instance = null;
    }

    private static int compareByPosition(FrameTask t1, FrameTask t2) {
        if (t1.position < t2.position) {
            return -1;
        } else if (t1.position > t2.position) {
            return 1;
        }
        return 0;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface FinishListener {
        void onFinish();
    }
}
