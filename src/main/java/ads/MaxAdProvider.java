/*
 * Implements AdProvider over the AppLovin MAX SDK. initSdk starts the SDK and then creates the
 * app-open manager, and the load methods build banner views, a reused interstitial and two
 * native-ad loaders that place ad views into caller containers. Unit ids and native view factories
 * are static and come from configure, which must run before any load. Each entry point first
 * checks isBlocked and adsDisabled; either one stops loading and showing.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import biz.renvania.sysadslib.lib.MaxAppOpenManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import java.util.concurrent.TimeUnit;

import p3.AdStatusChecker;

public class MaxAdProvider implements AdProvider {
    // Interface để lấy View Native Ad
    public interface NativeViewProvider {
        MaxNativeAdView getNativeView();
    }
    // Interface để lấy View Second Native Ad
    public interface SecondNativeViewProvider {
        MaxNativeAdView getSecondNativeView();
    }
    /**
     * Shared by all instances and null until configure is called; each load reads the current
     * value at call time.
     */
    private static String bannerAdUnitId;
    private static String interstitialAdUnitId;
    private static String rewardAdUnitId;
    private static String nativeAdUnitId;
    private static String secondNativeAdUnitId;
    private static String appOpenAdUnitId;
    private Context context;
    /**
     * Counts ad clicks, because the click callback of every format calls recordImpression.
     */
    private int impressionCount = 0;
    private boolean adsDisabled = false;
    private MaxAppOpenManager appOpenManager;
    private MaxInterstitialAd interstitialAd;
    private MaxAd nativeAd;
    private MaxNativeAdLoader nativeLoader;
    private int interstitialRetryCount = 0;
    /**
     * Stays zero until the first successful interstitial load. Because of that, the ten-minute
     * guard in loadInterstitial lets through an ad object that has never loaded.
     */
    private long lastInterstitialLoadTime = 0;
    private int nativeRetryCount = 0;
    /**
     * Time of the last second-native load. The refresh callback compares against it to skip a
     * refresh when a newer load has happened.
     */
    private long lastNativeLoadTime = 0;
    private boolean nativeEnabled = false;
    /**
     * Set by showInterstitial and read by the interstitial listener, so close and failure
     * callbacks go to whoever made the latest show attempt.
     */
    private AdManager.InterstitialListener interstitialListener;
    private MaxNativeAdLoader secondNativeLoader;
    private MaxAd secondNativeAd;
    private static NativeViewProvider nativeViewProvider;
    private static SecondNativeViewProvider secondNativeViewProvider;

    public MaxAdProvider(Context appContext) {
        this.context = appContext;
    }
    public static void configure (
            String bannerAdUnitId,
            String interstitialAdUnitId,
            String rewardAdUnitId,
            String nativeAdUnitId,
            String secondNativeAdUnitId,
            String appOpenAdUnitId,
            NativeViewProvider nativeViewProvider,
            SecondNativeViewProvider secondNativeViewProvider
    ) {
        MaxAdProvider.bannerAdUnitId = bannerAdUnitId;
        MaxAdProvider.interstitialAdUnitId = interstitialAdUnitId;
        MaxAdProvider.rewardAdUnitId = rewardAdUnitId;
        MaxAdProvider.nativeAdUnitId = nativeAdUnitId;
        MaxAdProvider.secondNativeAdUnitId = secondNativeAdUnitId;
        MaxAdProvider.appOpenAdUnitId = appOpenAdUnitId;
        MaxAdProvider.nativeViewProvider = nativeViewProvider;
        MaxAdProvider.secondNativeViewProvider = secondNativeViewProvider;
    }

    private static void onNativeRevenue(MaxAd ad) {
    }

    private static void onSecondNativeRevenue(MaxAd ad) {
    }

    private void onSdkInitialized(AdManager.InitListener listener, AppLovinSdkConfiguration configuration) {
        // Created only after the SDK reports it is initialized. Until then, or when initSdk took
        // the blocked path, setAppOpenEnabled does nothing.
        if (!adsDisabled) appOpenManager = new MaxAppOpenManager(context, appOpenAdUnitId);
        if (listener != null) {
            listener.onInitialized();
        }
    }

    public void loadNativeAd(final ViewGroup container, final AdManager.AdFailListener failListener) {
        // Uses the first native unit; showNativeAd also comes here.
        loadNativeAdInto(container, failListener, null);
    }

    public void loadNativeAdInto(final ViewGroup container, final AdManager.AdFailListener failListener, final AdManager.ViewAdListener viewListener) {
        // Without a view factory from configure there is nothing to render into, so the call
        // returns without notifying the fail listener.
        if (nativeViewProvider == null) return;
        if (isBlocked()) return;
        if (adsDisabled) return;

        // Each call replaces nativeLoader; the previous loader and its shown nativeAd are
        // destroyed first.
        if (nativeLoader != null) {
            if (nativeAd != null) {
                nativeLoader.destroy(nativeAd);
                nativeAd = null;
            }
            nativeLoader.destroy();
        }
        nativeLoader = new MaxNativeAdLoader(nativeAdUnitId, context);
        nativeLoader.setRevenueListener(app -> onNativeRevenue(app));

        nativeLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Frees the ad currently held before taking the new one, so at most one first-unit
                // native ad is kept.
                if (nativeAd != null) {
                    nativeLoader.destroy(nativeAd);
                    nativeAd = null;
                }
                // If the status becomes blocked during the load, the container keeps its old
                // content and the new ad is not stored.
                if (isBlocked()) return;
                container.removeAllViews();
                nativeAd = ad;
                container.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (failListener != null) {
                    failListener.onAdFailed();
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                recordImpression();
            }
        });

        // getNativeView is called once per load, so each load renders into whatever view the
        // factory returns at that moment.
        nativeLoader.loadAd(nativeViewProvider.getNativeView());
    }

    @Override
    public void loadInterstitial(Context context) {
        if (isBlocked()) return;
        if (adsDisabled) return;
        // Keeps an existing interstitial for ten minutes after its last successful load. If it
        // loaded at minute 0, a call at minute 5 returns here, while a call at minute 11 destroys
        // it and builds a new one.
        if (interstitialAd != null) {
            long now = System.currentTimeMillis();
            if (now - lastInterstitialLoadTime < TimeUnit.MINUTES.toMillis(10)) return;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The listener is attached before the first loadAd, so callbacks from that load reach it.
        interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, context);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // A successful load restarts the backoff and the ten-minute age window.
                interstitialRetryCount = 0;
                lastInterstitialLoadTime = System.currentTimeMillis();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                if (adsDisabled) {
                    return;
                }
                if (interstitialListener != null) {
                    interstitialListener.onClose();
                }
                // Posting runs the reload after this callback returns, on the looper of the thread
                // that delivered it. The same ad object is then loaded again for the next show.
                new Handler().post(() -> reloadInterstitial());
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                recordImpression();
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (adsDisabled) {
                    return;
                }

                interstitialRetryCount++;
                // Exponential backoff capped at 2^6 seconds: the first failure waits 2 s, the
                // second 4 s, the sixth 64 s, and every later failure also 64 s.
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetryCount)));
                new Handler().postDelayed(() -> reloadInterstitialDelayed(), delay);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                if (adsDisabled) {
                    return;
                }
                // A display failure reloads at once, with no backoff, and then reports the failure
                // to the latest show caller.
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
                if (interstitialListener != null) {
                    interstitialListener.onAdFailed();
                }
            }

            // Runs deferred through a Handler, so it checks adsDisabled again when it actually
            // runs.
            private void reloadInterstitial() {
                if (adsDisabled) return;
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }

            private void reloadInterstitialDelayed() {
                if (adsDisabled) return;
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public boolean isBlocked() {
        // Queried fresh on every call, so a status change takes effect at the next load or show.
        return AdStatusChecker.getInstance(context).isCloaked();
    }

    @Override
    public void setAppOpenEnabled(boolean enabled) {
        if (appOpenManager != null) {
            appOpenManager.setShowEnabled(enabled);
        }
    }

    @Override
    public int getImpressionCount() {
        return impressionCount;
    }

    @Override
    public void setAdListener(AdManager.AdEventListener listener) {
    }

    @Override
    public void initSdk(final AdManager.InitListener listener) {
        // When blocked, the SDK is never started and the listener is still told it is initialized,
        // so callers continue the same way in both cases. No app-open manager is created on this
        // path.
        if (isBlocked()) {
            if (listener != null) {
                listener.onInitialized();
            }
            return;
        }

        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder(
                                "YOUR_APPLOVIN_SDK_KEY",
                                context)
                        .setMediationProvider("max")
                        .build();

        // Muting is set before initialize, so ads start muted.
        AppLovinSdk.getInstance(context).getSettings().setMuted(true);
        AppLovinSdk.getInstance(context).initialize(initConfig, (AppLovinSdkConfiguration configuration) -> MaxAdProvider.this.onSdkInitialized(listener, configuration));
    }

    @Override
    public void loadBanner(final ViewGroup container, final int width, final int height, final int backgroundColor, final AdManager.AdFailListener failListener) {
        loadBannerWithUnit(bannerAdUnitId, container, width, height, backgroundColor, failListener);
    }

    @Override
    public void loadBannerWithUnit(final String adUnitId, final ViewGroup container, final int width, final int height, final int backgroundColor, final AdManager.AdFailListener failListener) {
        // A blocked state reports failure so the caller learns no banner will come, whereas
        // adsDisabled returns silently.
        if (isBlocked()) {
            if (failListener != null) {
                failListener.onAdFailed();
            }
            return;
        }
        if (adsDisabled) return;

        // A new view is created on every call; clearing the container below drops any earlier
        // banner from it.
        final MaxAdView adView = new MaxAdView(adUnitId, context);

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                recordImpression();
            }

            @Override
            public void onAdLoadFailed(final String s, final MaxError error) {
                if (adsDisabled) {
                    return;
                }

                if (failListener != null) {
                    failListener.onAdFailed();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (adsDisabled) {
                    return;
                }

                if (failListener != null) {
                    failListener.onAdFailed();
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });
        // The container is cleared and made visible before the load, so it is shown while the
        // banner is still loading.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        // Create the layout parameters for the ad
        android.widget.FrameLayout.LayoutParams adViewLayoutParams = new android.widget.FrameLayout.LayoutParams(
                width,  // width
                height   // height
        );
        // These are FrameLayout parameters, so the centering gravity takes effect only when the
        // container arranges children as a FrameLayout does.
        adViewLayoutParams.gravity = android.view.Gravity.CENTER;
        adView.setLayoutParams(adViewLayoutParams);

        // Load the ad
        adView.setExtraParameter("adaptive_banner", "true");
        adView.setBackgroundColor(backgroundColor);
        container.addView(adView, adViewLayoutParams);
        adView.loadAd();
    }

    @Override
    public void recordImpression() {
        impressionCount++;
    }

    @Override
    public void loadNativeAd(final ViewGroup container, final Activity activity, final AdManager.AdFailListener failListener, final AdManager.NativeReadyListener readyListener) {
        // Second native unit. It needs the second view factory and a live activity, and it turns
        // on refreshing before building a new loader.
        if (secondNativeViewProvider == null) return;
        if (isBlocked()) return;
        if (adsDisabled) return;
        if (activity.isDestroyed()) return;
        nativeEnabled = true;

        if (secondNativeLoader != null) {
            if (secondNativeAd != null) {
                secondNativeLoader.destroy(secondNativeAd);
                secondNativeAd = null;
            }
            secondNativeLoader.destroy();
        }
        secondNativeLoader = new MaxNativeAdLoader(secondNativeAdUnitId, context);
        // Captured so that a pending refresh from an older loader can tell it has been replaced
        // and stop.
        final MaxNativeAdLoader currentLoader = secondNativeLoader;
        secondNativeLoader.setRevenueListener(app -> onSecondNativeRevenue(app));

        secondNativeLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                if (secondNativeAd != null) {
                    secondNativeLoader.destroy(secondNativeAd);
                    secondNativeAd = null;
                }
                // Stamped before the activity check, so even a load that arrives after the
                // activity is destroyed counts as the latest load for the refresh guard.
                lastNativeLoadTime = System.currentTimeMillis();
                if (activity.isDestroyed()) return;
                nativeRetryCount = 0;
                secondNativeAd = ad;
                // The container is cleared before the blocked check, so a blocked state leaves it
                // empty instead of showing the previous ad.
                container.removeAllViews();
                if (isBlocked()) return;
                container.addView(nativeAdView);
                if (readyListener != null) {
                    readyListener.onNativeReady();
                }
                if (adsDisabled) return;
                // Schedules the next refresh 60 seconds later. Each successful load schedules one,
                // so refreshes keep chaining while loads succeed; a failed load schedules none.
                new Handler().postDelayed(() -> reloadSecondNative(activity, 60000, nativeAdView), 60000);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (failListener != null) {
                    failListener.onAdFailed();
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                recordImpression();
            }

            private void reloadSecondNative(Activity activity, long refreshTime, MaxNativeAdView nativeAdView) {
                if (activity.isDestroyed()) return;
                // Ends a refresh chain whose loader a later loadNativeAd call has replaced.
                if (secondNativeLoader != currentLoader) return;
                if (!nativeEnabled) return;

                long now = System.currentTimeMillis();
                // Skips the refresh if a newer load happened. If the ad loaded at 0 ms, the
                // refresh at 60000 ms sees 60000, which is not under 59900, and reloads. If
                // another load landed at 30000 ms, it sees 30000 and returns.
                if (now - lastNativeLoadTime < refreshTime - 100) return;

                // Reloads into the view that is currently shown; onNativeAdLoaded then clears the
                // container and adds that view again.
                secondNativeLoader.loadAd(nativeAdView);
            }
        });

        secondNativeLoader.loadAd(secondNativeViewProvider.getSecondNativeView());
    }

    @Override
    public boolean showInterstitial(final Activity activity, final AdManager.InterstitialListener listener) {
        if (isBlocked()) return false;
        if (adsDisabled) return false;
        if (activity == null) return false;
        if (activity.isFinishing() || activity.isDestroyed()) return false;
        // The listener is stored before the null and readiness checks, so even a call that returns
        // false replaces the listener the callbacks use.
        interstitialListener = listener;

        if (interstitialAd == null) return false;

        // Returns true as soon as showAd is called; close and display-failure outcomes arrive
        // later through the stored listener.
        if (interstitialAd.isReady()) {
            interstitialAd.showAd(activity);
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (isBlocked()) return false;
        if (adsDisabled) return false;
        if (interstitialAd == null) return false;
        return interstitialAd.isReady();
    }

    @Override
    public void showNativeAd(ViewGroup container) {
        // Loads the first native unit into the container. The fail listener is null here, so load
        // failures go unreported.
        loadNativeAd(container, null);
    }
}
