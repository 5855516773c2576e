package utils;

import android.content.Context;

import p3.AdStatusChecker;

/**
 * Whether a screen may show its ads, as the ad kill-switch says.
 */
public class AdUtils {

    public static boolean shouldHideAds(Context context) {
        return AdStatusChecker.getInstance(context).isAdDisabled();
    }

    public static boolean shouldShowAds(Context context) {
        return AdStatusChecker.getInstance(context).isAdEnabled();
    }
}
