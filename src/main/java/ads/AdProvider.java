/*
 * Defines the operations AdManager delegates to an ad network: SDK startup, banner, interstitial
 * and native loading and display, an app-open toggle, a blocking check and an impression counter.
 * Load methods fill a caller's container. The show and readiness methods report through their
 * boolean results whether anything can be shown.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface AdProvider {
    void loadInterstitial(Context context);

    boolean isBlocked();

    void setAppOpenEnabled(boolean enabled);

    int getImpressionCount();

    void setAdListener(AdManager.AdEventListener listener);

    void initSdk(AdManager.InitListener listener);

    void loadBanner(ViewGroup container, int width, int height, int backgroundColor, AdManager.AdFailListener failListener);

    void loadBannerWithUnit(String adUnitId, ViewGroup container, int width, int height, int backgroundColor, AdManager.AdFailListener failListener);

    void recordImpression();

    void loadNativeAd(ViewGroup container, Activity activity, AdManager.AdFailListener failListener, AdManager.NativeReadyListener readyListener);

    boolean showInterstitial(Activity activity, AdManager.InterstitialListener listener);

    boolean isInterstitialReady();

    void showNativeAd(ViewGroup container);
}
