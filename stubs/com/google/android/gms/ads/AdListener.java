// Stand-in for the Google Mobile Ads SDK: only the members this app calls; nothing loads or shows.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /** Every load of this stand-in ends here with ERROR_CODE_NO_FILL. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
