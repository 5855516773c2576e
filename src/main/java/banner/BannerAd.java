package banner;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A banner ad that loads into a container.
 */
public interface BannerAd {
    void loadAd(Activity activity, ViewGroup container, String adUnitId);
}
