/*
 * Process-wide context holder the download database reads when first created.
 */
package app.download;

import android.content.Context;

public abstract class DownloadContext {
    public static Context appContext;
}
