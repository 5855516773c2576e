package mobi.alriro.myscreenrecorder.widgets.seekbar;

import android.content.Context;

import util.DensityUtil;

/**
 * dp and sp to px for the seek bar's parts.
 */
class DpUtil {

    static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    static float sp2px(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
