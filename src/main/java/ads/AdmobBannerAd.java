package ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import banner.BannerAd;

/**
 * An AdMob banner added to the container and loaded at once.
 */
public class AdmobBannerAd extends AdComponent implements BannerAd {
    private AdView adView;

    @Override
    public void loadAd(Activity activity, ViewGroup container, String adUnitId) {
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Null until loadAd has run.
     */
    public AdView getAdView() {
        return adView;
    }
}
