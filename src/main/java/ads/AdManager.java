/*
 * Exposes one process-wide ad facade that forwards each AdProvider call to a primary provider,
 * which init always builds as a MaxAdProvider. A second provider is used in one place only:
 * showInterstitial tries the public fallbackProvider when the primary shows nothing. Call init
 * before getInstance, which returns null until then. Configure MaxAdProvider's unit ids before
 * init, because the SDK start begun here creates the app-open manager with them.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AdManager implements AdProvider {

    /**
     * Set only by init; each init call replaces the previous manager.
     */
    private static AdManager instance;

    public AdProvider primaryProvider;
    /**
     * Null after construction, so the constructor's initSdk never reaches it. It is initialized
     * only if initSdk runs again after it is assigned, and only showInterstitial consults it.
     */
    public AdProvider fallbackProvider;

    /**
     * Sets the listener and then starts SDK initialization immediately, so building the manager
     * and starting the SDK happen in one step.
     */
    private AdManager(AdProvider provider, InitListener initListener, AdEventListener eventListener) {
        this.primaryProvider = provider;
        this.primaryProvider.setAdListener(eventListener);
        initSdk(initListener);
    }

    /**
     * Khởi tạo AdManager với MaxAdProvider
     */
    public static void init(Context context, InitListener initListener, AdEventListener eventListener) {

        AdProvider provider = new MaxAdProvider(context);

        instance = new AdManager(provider, initListener, eventListener);
    }

    public static AdManager getInstance() {
        return instance;
    }

    @Override
    public void loadInterstitial(Context context) {
        primaryProvider.loadInterstitial(context);
    }

    @Override
    public boolean isBlocked() {
        return primaryProvider.isBlocked();
    }

    @Override
    public void setAppOpenEnabled(boolean enabled) {
        primaryProvider.setAppOpenEnabled(enabled);
    }

    @Override
    public int getImpressionCount() {
        return primaryProvider.getImpressionCount();
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        primaryProvider.setAdListener(listener);
    }

    @Override
    public void initSdk(InitListener listener) {
        primaryProvider.initSdk(listener);

        if (fallbackProvider != null) {
            // Passes null, so only the primary's completion reaches the caller's listener.
            fallbackProvider.initSdk(null);
        }
    }

    @Override
    public void loadBanner(ViewGroup container, int width, int height, int backgroundColor, AdFailListener failListener) {
        primaryProvider.loadBanner(container, width, height, backgroundColor, failListener);
    }

    @Override
    public void loadBannerWithUnit(String adUnitId, ViewGroup container, int width, int height, int backgroundColor, AdFailListener failListener) {
        primaryProvider.loadBannerWithUnit(adUnitId, container, width, height, backgroundColor, failListener);
    }

    @Override
    public void recordImpression() {
        primaryProvider.recordImpression();
    }

    @Override
    public void loadNativeAd(ViewGroup container, Activity activity, AdFailListener failListener, NativeReadyListener readyListener) {
        primaryProvider.loadNativeAd(container, activity, failListener, readyListener);
    }

    @Override
    public boolean showInterstitial(Activity activity, InterstitialListener listener) {
        // The same listener is handed to the fallback when the primary returns false. The result
        // is true only when one of them showed an ad.
        boolean shown = primaryProvider.showInterstitial(activity, listener);
        if (!shown && fallbackProvider != null) {
            shown = fallbackProvider.showInterstitial(activity, listener);
        }
        return shown;
    }

    @Override
    public boolean isInterstitialReady() {
        return primaryProvider.isInterstitialReady();
    }

    @Override
    public void showNativeAd(ViewGroup container) {
        primaryProvider.showNativeAd(container);
    }

    public interface InitListener {
        void onInitialized();
    }

    public interface AdFailListener {
        void onAdFailed();
    }

    /**
     * Declares no methods; MaxAdProvider's setAdListener ignores the listener it receives.
     */
    public interface AdEventListener {
    }

    public interface ViewAdListener {
    }

    public interface InterstitialListener {
        void onClose();
        void onAdFailed();
    }

    public interface NativeReadyListener {
        void onNativeReady();
    }
}
