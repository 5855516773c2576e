/*
 * Holds a region flag and string constants: ad unit identifiers for the gallery and share
 * placements, plus two tag strings.
 */
package mobi.alriro.myscreenrecorder.activity;

public class SysConfigAd {

    public static boolean isChina;

    public static final String FACEBOOK_GALLERY = "YOUR_FACEBOOK_GALLERY_ID";// 提示页原生广告
    public static final String ADMOIB_GALLERY = "YOUR_ADMOB_GALLERY_ID";// 提示页原生广告
    public static final String FACEBOOK_SHARE = "YOUR_FACEBOOK_SHARE_ID";// 分享页原生广告
    public static final String ADMOIB_SHARE = "YOUR_ADMOB_SHARE_ID";// 分享页原生广告

    public static final String SYSCONFIG_TAG = "sysconfig";
    public static final String HASHTAG_TAG = "hashtag";


}
