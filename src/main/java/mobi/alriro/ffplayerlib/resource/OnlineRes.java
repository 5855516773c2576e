/*
 * Base for resources whose file is fetched over HTTP into local storage. buildOnline must run
 * first: it asks the subclass for the local path and the online URL, which download and the
 * existence check read later. download probes the remote size on a shared thread pool, then
 * streams the body through a shared OkHttp client into the local file. It reports through the
 * caller's Callback, which runs on a background thread. isDownloaded is set only after the file
 * has been saved and has passed the length check.
 */
package mobi.alriro.ffplayerlib.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.alriro.lib.resource.WBRes;

import app.player.GlobalConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class OnlineRes extends WBRes {

    /**
     * Shared by every instance and built once in the static block, with 35-second connect and read
     * timeouts and a pool that keeps up to 10 idle connections for 5 minutes.
     */
    private final static OkHttpClient okHttpClient;
    private final static ThreadPoolExecutor downloadExecutor;
    private String localFilePath;
    protected String url;
    private String groupName;
    private String fileType;
    private String tipsName;
    private boolean isDownloaded;
    private boolean isDownloading;

    static {
        downloadExecutor = DownloadThreadPoolExecutor.getInstance();
        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                .build();
    }

    /**
     * Must be called before download or isLocalFileExists; until then url and localFilePath stay
     * null.
     */
    public void buildOnline() {
        //构造本地路径
        File localDir = new File(GlobalConfig.language);
        if (!localDir.exists())
            localDir.mkdirs();
        localFilePath = createLocalFilePath(GlobalConfig.language);
        //构造在线URL
        url = createOnlineUrl("https://media-assets.example/materials" + "" + "/blend/");
    }

    protected abstract String createLocalFilePath(String basePath);

    protected abstract String createOnlineUrl(String basePath);

    /**
     * 将文件大小返回，出错时返回0
     */
    private synchronized long getFileSize(String download_url) {
        // Opens a plain URLConnection only to read the content length, so each download contacts
        // the server twice. The value is -1 when no length is sent, and synchronized serializes
        // probes on the same instance.
        long fileLength = 0;
        try {
            URL url = new URL(download_url);
            URLConnection conn = url.openConnection();
            conn.connect();
            int contentLength = conn.getContentLength();
            fileLength = contentLength;
            if (conn instanceof HttpURLConnection)
                ((HttpURLConnection) conn).disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return fileLength;
        }
        return fileLength;
    }

    public void download(final Callback callback) {
        // Set on the caller's thread before the task is queued, so a check right after this call
        // already sees the download as running.
        isDownloading = true;
        downloadExecutor.execute(() -> {

            final long outLength = getFileSize(url);
            // A size of zero counts as failure. The Call handed to onFailure is newly built and
            // never executed; it only fills the argument.
            if(outLength == 0){
                isDownloading = false;
                if (callback != null)
                    callback.onFailure(okHttpClient.newCall(new Request.Builder().url(url).build()), new IOException("获取文件大小失败"));
                return;
            }
            Request request = new Request.Builder().url(url).build();
            // enqueue runs the request on OkHttp's own dispatcher, so the callbacks below run on a
            // different thread from this task.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //失败
                    isDownloading = false;
                    if (callback != null)
                        callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        //下载响应成功
                        InputStream inputStream = response.body().byteStream();
                        // saveFile closes the body stream and returns null if writing or closing
                        // failed.
                        File file = saveFile(inputStream, localFilePath);
                        if (file != null) {
                            // Any length that differs from the probe counts as incomplete, and the
                            // file is removed. A probe of -1 (no length sent) has nothing to compare.
                            if (outLength > 0 && file.length() != outLength) {
                                deleteLocalFile();
                                if (callback != null)
                                    callback.onFailure(call, new IOException("文件不完整"));
                                isDownloading = false;
                                return;
                            }
                            isDownloading = false;
                            isDownloaded = true;
                            //下载成功
                            if (callback != null) {
                                callback.onResponse(call, response);
                            }
                        } else {
                            isDownloading = false;
                            if (callback != null)
                                callback.onFailure(call, new IOException("文件未生成"));
                        }
                    } else {
                        // Closing the unsuccessful response releases its connection back to the
                        // pool.
                        response.close();
                        isDownloading = false;
                        if (callback != null)
                            callback.onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        });
    }

    /**
     * Does nothing when no path was built or the file is absent.
     */
    private void deleteLocalFile() {
        if (localFilePath == null)
            return;
        File f = new File(localFilePath);
        if (f.exists())
            f.delete();

    }

    /**
     * Copies the stream in 1024-byte chunks, then closes both streams in finally. A failed write
     * or close returns null, so the caller treats the download as failed.
     */
    protected File saveFile(InputStream is, String localFilePath) {
        OutputStream os = null;
        byte[] buf = new byte[1024];
        int len;
        File file = new File(localFilePath);
        try {
            os = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // 关闭失败时不返回文件
                file = null;
            }
        }
        return file;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getUrl() {
        return url;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getTipsName() {
        return tipsName;
    }

    public void setTipsName(String tipsName) {
        this.tipsName = tipsName;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Returns false until buildOnline has set a path; after that it reports whether the file
     * exists.
     */
    public boolean isLocalFileExists() {
        if (localFilePath == null) {
            return false;
        }
        File localFile = new File(localFilePath);
        return localFile.exists();
    }
}
