package p3;

import android.content.Context;

import app.player.GlobalConfig;

/**
 * The ad kill-switch that the ad code consults before every load and show. Ads are off (cloaked)
 * for a VIP user, read from GlobalConfig.isVip at each call, so a change takes effect at once.
 */
public class AdStatusChecker {
    private static AdStatusChecker instance;

    private AdStatusChecker() {
    }

    public static synchronized AdStatusChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AdStatusChecker();
        }
        return instance;
    }

    public static AdStatusChecker get(Context context) {
        return getInstance(context);
    }

    public boolean isVip() {
        return GlobalConfig.isVip;
    }

    /**
     * True when no ad may load or show.
     */
    public boolean isCloaked() {
        return isVip();
    }

    public boolean isAdDisabled() {
        return isCloaked();
    }

    public boolean isAdEnabled() {
        return !isCloaked();
    }
}
