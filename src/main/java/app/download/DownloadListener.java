/*
 * Receives a task's completion by resource name, or its failure reason and message.
 */
package app.download;

public interface DownloadListener {
    void onDownloadCompleted(String resourceName);

    void onDownloadFailed(DownloadManager.DownloadResult result, String msg);
}
