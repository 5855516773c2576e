package mobi.alriro.myscreenrecorder.widgets.seekbar;

import android.content.Context;

/**
 * dp and sp to px for the seek bar's parts.
 */
class DpUtil {

    static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    static float sp2px(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
