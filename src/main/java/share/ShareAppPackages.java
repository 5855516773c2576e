package share;

/** Package names of the apps that the share screens target. */
public class ShareAppPackages {
    public static final String youtube = "com.google.android.youtube";
    public static final String instagram = "com.instagram.android";
    public static final String whatsapp = "com.whatsapp";
    public static final String weChat = "com.tencent.mm";
    public static final String weibo = "com.sina.weibo";
    public static final String youku = "com.youku.phone";
    public static final String facebook = "com.facebook.katana";
}
