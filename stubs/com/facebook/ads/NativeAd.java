// Stand-in for the Facebook Audience Network SDK: the app only declares a field of this type.
package com.facebook.ads;

public class NativeAd {
}
