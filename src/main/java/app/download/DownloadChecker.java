/*
 * Reports whether a resource was downloaded at a given size: false for an empty name or zero size,
 * otherwise true only if a database row matches both.
 */
package app.download;

import android.text.TextUtils;

public abstract class DownloadChecker {
    public static boolean isDownloaded(String resName, long fileSize) {
        if (TextUtils.isEmpty(resName) || fileSize == 0) {
            return false;
        }
        return queryRecord(DownloadDatabase.getInstance(DownloadContext.appContext), resName, fileSize);
    }

    private static boolean queryRecord(DownloadDatabase helper, String resName, long fileSize) {
        return helper.isRecorded(resName, fileSize);
    }
}
