/*
 * Loads an app-open ad when constructed and tries to show it each time the app process comes to
 * the foreground. tryShowAd checks that the shared AdManager exists and is not blocked, that no
 * impression is recorded, that the SDK is initialized and that showing is enabled. If the ad is
 * not ready, it requests a load instead. The ad is reloaded after it is hidden and after a display
 * failure.
 */
package biz.renvania.sysadslib.lib;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.AdManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenManager implements LifecycleObserver, MaxAdListener {
    private final MaxAppOpenAd appOpenAd;
    private final Context context;
    private boolean adShown;

    /**
     * When false, tryShowAd does nothing, but the listener callbacks still reload ads.
     */
    private boolean showEnabled=true;

    public MaxAppOpenManager(Context context, String adUnitId) {
        // Adding an observer replays the current lifecycle state, so onStart can run here before
        // appOpenAd is assigned; the null check in tryShowAd covers that case.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.context = context;
        appOpenAd = new MaxAppOpenAd(adUnitId, context);
        appOpenAd.setListener(this);

        // Start loading ads
        appOpenAd.loadAd();
    }

    private void tryShowAd() {
        AdManager adManager= AdManager.getInstance();
        if(adManager==null)
            return;
        if(adManager.isBlocked())
            return;
        // adShown is cleared only when a display fails, so one manager shows at most one ad. Any recorded impression
        // also suppresses showing.
        if (!adShown  && adManager.getImpressionCount() <= 0) {
            if (appOpenAd != null && AppLovinSdk.getInstance(context).isInitialized() && showEnabled) {
                if (appOpenAd.isReady()) {
                    appOpenAd.showAd();
                    adShown = true;
                } else {
                    appOpenAd.loadAd();
                }
            }
        }
    }

    public void setShowEnabled(boolean showEnabled) {
        this.showEnabled = showEnabled;
    }

    /* MaxAdListener */

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // An ad was loaded.
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // An ad failed to load.
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        // An ad is shown.
    }

    /**
     * A click is counted as an impression, and from then on the impression check stops further
     * shows.
     */
    @Override
    public void onAdClicked(final MaxAd ad) {
        AdManager adManager= AdManager.getInstance();
        if(adManager==null)
            return;
        adManager.recordImpression();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        adShown = false;
        appOpenAd.loadAd();
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // A new ad is loaded, but adShown stays true, so this manager does not show it.
        appOpenAd.loadAd();
    }

    /* LifecycleObserver */

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        tryShowAd();
    }
}
