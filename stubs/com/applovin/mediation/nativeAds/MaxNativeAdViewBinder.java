// Stand-in for the AppLovin MAX ad SDK: only the members this app calls; nothing loads or shows.
package com.applovin.mediation.nativeAds;

/** The layout of a native ad and the ids of its parts. */
public class MaxNativeAdViewBinder {
    final int layoutId;
    final int titleId, bodyId, advertiserId, iconId, mediaId, optionsId, callToActionId;

    private MaxNativeAdViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        bodyId = b.bodyId;
        advertiserId = b.advertiserId;
        iconId = b.iconId;
        mediaId = b.mediaId;
        optionsId = b.optionsId;
        callToActionId = b.callToActionId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId, bodyId, advertiserId, iconId, mediaId, optionsId, callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setTitleTextViewId(int id) { titleId = id; return this; }

        public Builder setBodyTextViewId(int id) { bodyId = id; return this; }

        public Builder setAdvertiserTextViewId(int id) { advertiserId = id; return this; }

        public Builder setIconImageViewId(int id) { iconId = id; return this; }

        public Builder setMediaContentViewGroupId(int id) { mediaId = id; return this; }

        public Builder setOptionsContentViewGroupId(int id) { optionsId = id; return this; }

        public Builder setCallToActionButtonId(int id) { callToActionId = id; return this; }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
