// Stand-in for the AppLovin MAX ad SDK: only the members this app calls; nothing loads or shows.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
