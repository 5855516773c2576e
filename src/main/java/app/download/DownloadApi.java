/*
 * Retrofit endpoint that fetches raw bytes from a URL passed per call.
 */
package app.download;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadApi {
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
