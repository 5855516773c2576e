/*
 * Holds process-wide mutable static settings: flags, file path and name, language, user identity,
 * VIP status and a Context; abstract prevents instances.
 */
package app.player;

import android.content.Context;

public abstract class GlobalConfig {

    public static boolean hasPermission = false;
    public static boolean debugMode = false;


    public static String filePath;
    public static String fileName;
    public static String language;
    public static String userName;
    public static String userId;

    public static  boolean isVip = false;

    public static Context context;


}
