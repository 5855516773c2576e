// Stand-in for the AppLovin MAX ad SDK: only the members this app calls; nothing loads or shows.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The binder's layout inflated into a frame; no ad content is ever put in it. */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    public TextView getTitleTextView() {
        return findViewById(binder.titleId);
    }

    public TextView getBodyTextView() {
        return findViewById(binder.bodyId);
    }

    public TextView getAdvertiserTextView() {
        return findViewById(binder.advertiserId);
    }

    public Button getCallToActionButton() {
        return findViewById(binder.callToActionId);
    }
}
