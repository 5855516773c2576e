package app.download;

import h5.y_2;

import t4.i0_2;

public interface DownloadApi {
    /**
     * DownloadTask passes its fileName directly as this argument.
     */
    @h5.f_2
    g5.b_2<i0_2> downloadFile(@y_2 String fileUrl);
}
