package util;

import android.app.Activity;
import android.content.Context;

/**
 * Status bar helpers.
 */
public abstract class StatusBarUtil {

    /**
     * The system's status_bar_height dimension in px; 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Runs the task on the main thread once the window's decor view has been laid out, so the
     * status bar and its insets are known by then.
     */
    public static void postWhenReady(Activity activity, Runnable task) {
        activity.getWindow().getDecorView().post(task);
    }
}
