/*
 * Holds one Retrofit client and a priority queue that runs up to six downloads at once. It tracks
 * added tasks by file name to refuse duplicates. Callers add tasks, then may cancel, pause or
 * resume them in bulk; tasks with priority 3 or more are spared by cancel and pause.
 */
package app.download;

import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

// 下载任务管理器（单例）
public class DownloadManager {
    private final TaskQueue queue;
    /**
     * Keyed by file name; entries leave only through cancelIncomplete, which clears the whole map.
     */
    private final Map tasks;
    private final Retrofit client;

    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(6);
                }
            }
        }
        return instance;
    }

    private DownloadManager(int maxConcurrent) {
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient.Builder builder = httpClient.newBuilder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES));
        builder.retryOnConnectionFailure(true);
        // 上面的设置作用于 builder，传入的是由 builder 构建的客户端
        client = new Retrofit.Builder()
                .baseUrl("https://downloads.example")
                .client(builder.build())
                .build();
        queue = new TaskQueue(maxConcurrent);
        tasks = new HashMap<>();
    }

    /**
     * Returns false without queuing when the file name is already tracked. The file name is what
     * the task later sends as the request URL, and filePath is where the body is written.
     */
    public boolean addTask(String resourceName, String fileName, String filePath, DownloadListener downloadListener, int priority) {
        if (tasks.containsKey(fileName)) {
            return false;
        }
        DownloadTask task = new DownloadTask(resourceName, fileName, filePath, priority);
        task.setListener(downloadListener);
        task.setClient(client);

        tasks.put(fileName, task);
        queue.enqueue(task);
        return true;
    }

    /**
     * Tasks below priority 3 are cancelled while higher ones keep going, yet the map is cleared
     * for all, so any of their file names can be added again.
     */
    public void cancelIncomplete() {
        List highPriorityTask = new ArrayList<>();
        for (DownloadTask task : (Collection<DownloadTask>) tasks.values()) {
            if (task.getPriority() >= 3) {
                highPriorityTask.add(task);
            }
        }
        for (DownloadTask task : (Collection<DownloadTask>) tasks.values()) {
            if (!highPriorityTask.contains(task)) {
                queue.cancel(task);
            }
        }
        tasks.clear();
    }

    /**
     * Unpaused tasks below priority 3 move to the queue's paused list; a running one stops at its
     * next read and reports down_pause.
     */
    public void pauseUnfinished() {
        List hightPriorityTask = new ArrayList<>();
        for (DownloadTask task : (Collection<DownloadTask>) tasks.values()) {
            if (!task.isPaused() && task.getPriority() >= 3) {
                hightPriorityTask.add(task);
            }
        }
        for (DownloadTask task : (Collection<DownloadTask>) tasks.values()) {
            if (!hightPriorityTask.contains(task) && !task.isPaused()) {
                queue.pause(task);
            }
        }
    }

    /**
     * Each paused task returns to the waiting list and runs again from scratch, since a rerun
     * sends a new request and rewrites the file.
     */
    public void resumeAll() {
        for (DownloadTask task : (Collection<DownloadTask>) tasks.values()) {
            if (task.isPaused())
                queue.resume(task);
        }
    }

    public static enum DownloadResult {
        success,
        fail,
        network_error,
        null_response,
        save_error,
        down_pause
    }
}
