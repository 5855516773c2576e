/*
 * Sends one saved video to one app: the file is wrapped in a content URI from the app's
 * FileProvider and attached to an ACTION_SEND intent that goes only to the platform's package.
 */
package share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import platform.SharePlatform;

/** Sends a saved video to one app through ACTION_SEND and the app's FileProvider. */
public class ShareHelper {

    public static void shareVideo(Activity activity, SharePlatform platform, String title, String text, String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        try {
            // The provider's authority is the app's own package name; when the file cannot be
            // mapped, the error is printed and nothing is sent.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(path));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // The read grant lets the receiving app open the content URI; setFlags replaces any flags
        // set before.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Bound to one package, the send shows no chooser, and startActivity throws when that app
        // is not installed.
        intent.setPackage(platform.packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "This app is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
