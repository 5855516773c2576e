// Stand-in for the AppLovin MAX ad SDK: only the members this app calls; nothing loads or shows.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
