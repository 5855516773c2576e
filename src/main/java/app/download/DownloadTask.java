/*
 * Runs one download. It sends a GET through the shared Retrofit client and, on a successful
 * response, streams the body into filePath, then records the resource name and byte count in the
 * download database. Outcomes after the request is sent go to the listener as completion or as a
 * DownloadResult with a message. TaskQueue sets the paused and cancelled flags from outside, and
 * they are read while copying, so they can stop a transfer in progress.
 */
package app.download;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import okhttp3.ResponseBody;

// 下载任务
public class DownloadTask implements Runnable {
    private final String resourceName;
    private final String fileName;
    private final String filePath;
    private DownloadListener listener;
    private final int priority;
    /**
     * completed and failed record the final state; paused and cancelled are outside requests that
     * the copy loop reads.
     */
    private boolean paused, cancelled, completed, failed;
    private Retrofit client;

    public DownloadTask(String resourceName, String fileName, String filePath, int priority) {
        this.resourceName = resourceName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.priority = priority;
        paused = false;
        completed = false;
        failed = false;
        cancelled = false;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setClient(Retrofit client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Without a client nothing is sent and the listener hears nothing.
        if (null == client) {
            return;
        }
        DownloadApi api = client.create(DownloadApi.class);
        // fileName is the request URL; Retrofit resolves a relative value against the client's
        // base URL.
        Call<ResponseBody> call = api.downloadFile(fileName);
        // enqueue returns at once, so run ends before any response arrives and the work continues
        // in these callbacks.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                // IOException covers connection and read failures and maps to network_error;
                // anything else is a plain fail.
                if (t instanceof IOException) {
                    if (listener != null)
                        listener.onDownloadFailed(DownloadManager.DownloadResult.network_error, "网络错误: " + t.getMessage());
                } else {
                    if (listener != null)
                        listener.onDownloadFailed(DownloadManager.DownloadResult.fail, "下载失败: " + t.getMessage());
                }
                failed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status is a fail carrying the HTTP code, such as 404; a 2xx response
                // with no body is null_response.
                if (response.isSuccessful()) {
                    ResponseBody body = (ResponseBody) response.body();
                    if (body != null) {
                        saveBody(body);
                    } else {
                        failed = true;
                        if (listener != null)
                            listener.onDownloadFailed(DownloadManager.DownloadResult.null_response, "返回数据为空");
                    }
                } else {
                    failed = true;
                    if (listener != null)
                        listener.onDownloadFailed(DownloadManager.DownloadResult.fail, "下载失败，错误码: " + response.code());
                }
            }
        });
    }

    private void saveBody(ResponseBody body) {
        // Opening the sink replaces any existing file, so a resumed task writes from byte 0 again.
        File file = new File(filePath);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file));
             Source source = body.source()) {
            Buffer buffer = new Buffer();
            long contentLength = body.contentLength();
            long total = 0;
            long read = 0;
            // Reads at most 8192 bytes per pass and never past contentLength, stopping on pause,
            // cancel or end of stream. For example, a length of 20000 reads 8192, 8192 and then
            // 3616. If the length is -1 (not sent), it reads to the end of the stream.
            while (!paused && !cancelled && (contentLength < 0 || total < contentLength) && (read = source.read(buffer, contentLength < 0 ? 8192 : Math.min(8192, contentLength - total))) != -1) {
                sink.write(buffer, read);
                total += read;
            }
            sink.flush();

            // A stream that ends before its known length gets the same down_pause report as a
            // pause or cancel.
            if (!paused && !cancelled && (contentLength < 0 || total == contentLength)) {
                // An empty stream with no declared length still counts as completed but leaves no
                // record, so isDownloaded stays false for it.
                if (total != 0) {
                    // The stored size is the bytes actually written, which equals contentLength
                    // when one was sent.
                    DownloadDatabase.getInstance(app.download.DownloadContext.appContext).insertRecord(resourceName, total);
                }

                if (listener != null)
                    listener.onDownloadCompleted(resourceName);
                completed = true;
            } else {
                if (listener != null)
                    listener.onDownloadFailed(DownloadManager.DownloadResult.down_pause, "下载已暂停");
            }
        } catch (IOException e) {
            // Write failures and stream read errors both land here as save_error.
            failed = true;
            if (listener != null)
                listener.onDownloadFailed(DownloadManager.DownloadResult.save_error, "文件保存失败: " + e.getMessage());
        }
    }

}
