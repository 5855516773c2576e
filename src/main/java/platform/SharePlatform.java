package platform;

import share.ShareAppPackages;

/** An app that ShareHelper hands a video to, with its package name. */
public enum SharePlatform {
    INSTAGRAM(ShareAppPackages.instagram),
    WHATSAPP(ShareAppPackages.whatsapp),
    WECHAT(ShareAppPackages.weChat),
    WEIBO(ShareAppPackages.weibo),
    YOUKU(ShareAppPackages.youku),
    YOUTUBE(ShareAppPackages.youtube);

    public final String packageName;

    SharePlatform(String packageName) {
        this.packageName = packageName;
    }
}
