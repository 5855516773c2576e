package ads;

import banner.BannerAd;

/**
 * Makes the ad objects of each kind.
 */
public class AdFactory {

    public static BannerAd getBannerAd() {
        return new AdmobBannerAd();
    }
}
