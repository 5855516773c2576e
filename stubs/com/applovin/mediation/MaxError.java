// Stand-in for the AppLovin MAX ad SDK: only the members this app calls; nothing loads or shows.
package com.applovin.mediation;

public interface MaxError {
    /** The error every load of this stand-in reports. */
    MaxError NO_FILL_ERROR = new MaxError() {
    };
}
