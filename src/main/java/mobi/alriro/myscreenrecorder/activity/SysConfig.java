/*
 * Keeps the recorder settings in static fields, saves them to the "Tag" preference store, and
 * builds timestamped output locations for screenshots, recordings and edited or joined videos.
 * iniData loads the saved values, or defaults taken from the device, into the fields. Each setter
 * updates its field and then saves it, while the getters only read the fields. The path builders
 * branch on API 30: on 30 and above they insert a MediaStore row or only build a path, and below
 * that they create folders and empty files under the external storage root plus
 * GlobalConfig.userName. Callers read the results of createVideoPath from the shared fields
 * videoOutUri and outUriFilePath.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import util.DensityUtil;
import util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

import app.player.GlobalConfig;

public class SysConfig {
    // Files Provider
    public static final String FILE_PROVIDER = "mobi.alriro.myscreenrecorder.fileprovider";

    // pref 标志
    public static final String USE_MIC_AUDIO_KEY = "useMicAudio";
    /**
     * Preference keys: each setter writes under its key and iniData reads back under the same key
     * in the "Tag" store.
     */
    public static final String IS_COUNT_DOWN_KEY = "isCountDown";
    public final static String IS_SHOW_FLOAT_WINDOW = "showFloatWindow";

    // default value构造 boolean
    private static boolean useMicAudio = true;
    /**
     * These starting values hold only until iniData runs, which replaces them with the saved
     * values or a default of true.
     */
    private static boolean isCountDown = true;
    private static boolean isShowFloatWindow = true;

    /**
     * Set by createVideoPath and, on API 30 and above, also by createPhotoPath, so it holds
     * whichever output was created last: a MediaStore content Uri on API 30 and above, a file Uri
     * below it.
     */
    public static Uri videoOutUri;
    /**
     * Written only by createVideoPath; on older APIs it keeps its previous value when the recorder
     * folder cannot be resolved.
     */
    public static String outUriFilePath;

    // 录屏分辨率 每个手机都可能不一样
    public static final String OUT_RECORDER_DPI = "isShowFloatWindow";
    /**
     * Starts at 15 until iniData sets it to the saved value or to a default of 15 or 8 that
     * depends on the screen width.
     */
    private static int outQuality = 15;
    // 分辨率 default value
    private static int outRecorderDPI = 1080;
    // FPS 帧率
    public static final String OUT_QUALITY = "out_quality";
    public static final String OUT_FPS = "out_fps";
    /**
     * Has no initializer, so it reads 0 until iniData sets it to the saved value or to a default
     * of 60 or 40.
     */
    private static int outFPS;

    public static final String FIRST_USE_APP = "FIRST_USE_APP";
    public static boolean isChina;
    public static boolean isArabic;

    /**
     * Ad unit identifier strings, grouped by network and placement; the trailing comments name the
     * screen each one belongs to.
     */
    public static final String ADMOIB_START_INTERSTITIAL = "YOUR_ADMOB_START_INTERSTITIAL_ID";// 开始页插页广告
    public static final String ADMOIB_SAVE_INTERSTITIAL = "YOUR_ADMOB_SAVE_INTERSTITIAL_ID";// 保存页插页广告
    public static final String ADMOIB_TOP_NATIVE = "YOUR_ADMOB_TOP_NATIVE_ID";// 顶部跳转页原生广告
    public static final String FACEBOOK_START_INTERSTITIAL = "YOUR_FACEBOOK_START_INTERSTITIAL_ID";// 开始页插页广告
    public static final String FACEBOOK_SETING_INTERSTITIAL = "YOUR_FACEBOOK_SETING_INTERSTITIAL_ID";// 顶部跳转页插页广告
    // Applovin
    public static final String APPLOVIN_OPEN = "YOUR_APPLOVIN_OPEN_ID";// Applovin_Open
    public static final String APPLOVIN_INTER = "YOUR_APPLOVIN_INTER_ID";// Applovin_Inter
    public static final String APPLOVIN_SAVE_NATIVE = "YOUR_APPLOVIN_SAVE_NATIVE_ID";// Applovin_Native
    public static final String APPLOVIN_GALLERY_NATIVE = "YOUR_APPLOVIN_GALLERY_NATIVE_ID";// Applovin_Native
    public static final String APPLOVIN_BANNER = "YOUR_APPLOVIN_BANNER_ID";// Applovin_Banner

    /**
     * The field is updated first, so the getters see the change at once; the value is then saved
     * so the next iniData restores it.
     */
    public static void setIsCountDown(boolean isCountDown) {
        SysConfig.isCountDown = isCountDown;
        PreferenceUtil.putBoolean(MyScreenRecorderApplication.context, "Tag",
                IS_COUNT_DOWN_KEY, SysConfig.isCountDown);
    }

    /**
     * Same field-then-save order as setIsCountDown.
     */
    public static void setIsShowFloatWindow(boolean isShowFloatWindow) {
        SysConfig.isShowFloatWindow = isShowFloatWindow;
        PreferenceUtil.putBoolean(MyScreenRecorderApplication.context, "Tag",
                IS_SHOW_FLOAT_WINDOW, SysConfig.isShowFloatWindow);
    }

    /**
     * Same field-then-save order as setIsCountDown.
     */
    public static void setUseMicAudio(boolean useMicAudio) {
        SysConfig.useMicAudio = useMicAudio;
        PreferenceUtil.putBoolean(MyScreenRecorderApplication.context, "Tag",
                USE_MIC_AUDIO_KEY, SysConfig.useMicAudio);
    }

    /**
     * Stores the value as given; the 1080 cap that iniData applies to its default is not applied
     * here.
     */
    public static void setOutRecorderDPI(int outRecorderDPI) {
        SysConfig.outRecorderDPI = outRecorderDPI;
        PreferenceUtil.putInt(MyScreenRecorderApplication.context, "Tag",
                OUT_RECORDER_DPI, SysConfig.outRecorderDPI);
    }

    /**
     * Same field-then-save order as the other setters.
     */
    public static void setOutQuality(int outQuality) {
        SysConfig.outQuality = outQuality;
        PreferenceUtil.putInt(MyScreenRecorderApplication.context, "Tag",
                OUT_QUALITY, SysConfig.outQuality);
    }

    /**
     * Same field-then-save order as the other setters.
     */
    public static void setOutFPS(int outFPS) {
        SysConfig.outFPS = outFPS;
        PreferenceUtil.putInt(MyScreenRecorderApplication.context, "Tag",
                OUT_FPS, SysConfig.outFPS);
    }

    /**
     * Getters return the cached field only and never read preferences, so saved values appear only
     * after iniData has run.
     */
    public static boolean isUseMicAudio() {
        return useMicAudio;
    }

    public static boolean isIsCountDown() {
        return isCountDown;
    }

    public static boolean isIsShowFloatWindow() {
        return isShowFloatWindow;
    }

    public static int getOutRecorderDPI() {
        return outRecorderDPI;
    }

    public static int getOutQuality() {
        return outQuality;
    }

    public static int getOutFPS() {
        return outFPS;
    }

    /**
     * Loads every setting from the "Tag" store into the static fields. It needs
     * MyScreenRecorderApplication.context to be set, and it must run before the getters are relied
     * on.
     */
    public static void iniData() {
        useMicAudio = PreferenceUtil.getBoolean(MyScreenRecorderApplication.context,
                "Tag", USE_MIC_AUDIO_KEY, true);
        isCountDown = PreferenceUtil.getBoolean(MyScreenRecorderApplication.context,
                "Tag", IS_COUNT_DOWN_KEY, true);
        isShowFloatWindow = PreferenceUtil.getBoolean(MyScreenRecorderApplication.context,
                "Tag", IS_SHOW_FLOAT_WINDOW, true);
        // The default resolution is the screen width capped at 1080: a width of 1440 gives 1080,
        // and a width of 720 stays 720.
        int defalutOutRecorderDPI = DensityUtil.getScreenWidth(MyScreenRecorderApplication.context);
        if (defalutOutRecorderDPI > 1080) {
            defalutOutRecorderDPI = 1080;
        }
        outRecorderDPI = PreferenceUtil.getInt(MyScreenRecorderApplication.context, "Tag",
                OUT_RECORDER_DPI, defalutOutRecorderDPI);
        // The quality and FPS defaults follow the capped screen width, not the saved resolution: a
        // width of 1080 or more gives 15 and 60, while 720 gives 8 and 40. Saved values still take
        // priority over either default.
        if (defalutOutRecorderDPI >= 1080) {
            outQuality = PreferenceUtil.getInt(MyScreenRecorderApplication.context, "Tag",
                    OUT_QUALITY, 15);
            outFPS = PreferenceUtil.getInt(MyScreenRecorderApplication.context, "Tag",
                    OUT_FPS, 60);
        } else {
            outQuality = PreferenceUtil.getInt(MyScreenRecorderApplication.context, "Tag",
                    OUT_QUALITY, 8);
            outFPS = PreferenceUtil.getInt(MyScreenRecorderApplication.context, "Tag",
                    OUT_FPS, 40);
        }
    }

    /**
     * Names the PNG by the current time to the second in the pattern yyyyMMdd_HHmmss, so two calls
     * within the same second produce the same name. Returns a path string, or null when the folder
     * cannot be resolved below API 30.
     */
    public static String createPhotoPath() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String name = sdf.format(dt);
        String path = null;

        // Android R以上存储路径变更

        if (Build.VERSION.SDK_INT >= 30) {

            name = name + ".png";
            // On API 30 and above the image is registered in MediaStore under Pictures/userName,
            // and videoOutUri receives the new row's Uri; no file is written directly.
            Uri uri = MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues contentValues = new ContentValues();
            contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES
                            + File.separator
                            + GlobalConfig.userName);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            videoOutUri = GlobalConfig.context.getContentResolver().insert(uri, contentValues);
            // The returned path is assembled from the same folder and name that were put into the
            // row, not read back from the inserted row.
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                    File.separator + GlobalConfig.userName + File.separator + name;
        } else {
            File file = null;
            String screenShotsFolder = SysConfig.getScreenShotsFolder();
            // Below API 30 the folder is created if it is missing, and an empty file is made so
            // the path exists. A failed create is only logged, and the path is still returned.
            if (screenShotsFolder != null) {
                path = screenShotsFolder + "/" + name + ".png";
                file = new File(screenShotsFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(path);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }

    /**
     * Never uses MediaStore: it creates an empty .mp4 in getEditedVideoFolder (Movies/userName on
     * API 30 and above, EditedVideo below) and returns its path, or returns null when the folder
     * cannot be resolved.
     */
    public static String createEditVideoPath() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String name = sdf.format(dt);
        String file = null;
        File dateFile = null;
        String path = SysConfig.getEditedVideoFolder();
        if (path != null) {
            file = path + "/" + name + ".mp4";
            dateFile = new File(path);
            if (!dateFile.exists()) {
                dateFile.mkdirs();
            }
            dateFile = new File(file);
            try {
                dateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Returns nothing; callers read videoOutUri and outUriFilePath after calling it.
     */
    public static void createVideoPath() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String name = sdf.format(dt);
        String file = "";

        // Android R以上存储路径变更
        if (Build.VERSION.SDK_INT >= 30) {

            name = name + ".mp4";
            Uri uri = MediaStore.Video.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues contentValues = new ContentValues();
            contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + File.separator + GlobalConfig.userName);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // The row goes into the video collection with Movies/userName as its relative path;
            // outUriFilePath is built from the same parts on the next line.
            videoOutUri = GlobalConfig.context.getContentResolver().insert(uri, contentValues);
            outUriFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() +
                    File.separator + GlobalConfig.userName + File.separator + name;
        } else {
            String screenRe = getScreenRecorderFolder();
            if (screenRe != null) {
                file = screenRe + "/" + name + ".mp4";
                File dateFile = new File(screenRe);
                if (!dateFile.exists()) {
                    dateFile.mkdirs();
                }
                File videoFile = new File(file);
                try {
                    videoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Below API 30 both outputs point at the newly created file, and videoOutUri is a
                // file Uri.
                outUriFilePath = file;
                videoOutUri = Uri.fromFile(videoFile);
            }
        }


    }

    /**
     * Only builds the string, with a trailing slash; no directory is created here.
     */
    public static String getMusicPath() {
        String musicPath = getRootPath() + "/.music/";

        return musicPath;
    }

    /**
     * On API 30 and above the root is Movies/userName in public storage; below it, it is userName
     * directly under the external storage root, and null when that root is null.
     */
    public static String getRootPath() {
        String rootPath = null;
        if (Build.VERSION.SDK_INT >= 30) {
            rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() +
                    File.separator + GlobalConfig.userName;
        } else {
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir != null) {
                rootPath = rootDir.getAbsolutePath() + "/" + GlobalConfig.userName;
            }
        }

        return rootPath;
    }

    /**
     * On API 30 and above recordings share the root folder; below it they go into a ScreenRecorder
     * subfolder.
     */
    public static String getScreenRecorderFolder() {
        String screenRecorderFolderPath = null;
        if (Build.VERSION.SDK_INT >= 30) {
            screenRecorderFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator
                    + GlobalConfig.userName;
        } else {
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir != null) {
                screenRecorderFolderPath = rootDir.getAbsolutePath() + "/" + GlobalConfig.userName + "/ScreenRecorder";
            }
        }
        return screenRecorderFolderPath;
    }

    /**
     * On API 30 and above this is Pictures/userName; below it, a ScreenShots subfolder under the
     * external storage root.
     */
    public static String getScreenShotsFolder() {
        String screenShotsFolderPath = null;
        if (Build.VERSION.SDK_INT >= 30) {
            screenShotsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                    File.separator + GlobalConfig.userName;
        } else {
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir != null) {
                screenShotsFolderPath = rootDir.getAbsolutePath() + "/" + GlobalConfig.userName + "/ScreenShots";
            }
        }

        return screenShotsFolderPath;
    }

    /**
     * Has no API 30 branch: it always uses the external storage root plus EditedPhoto, and returns
     * null only when that root is null.
     */
    public static String getEditedPhotoFolder() {
        String editedPhotoFolderPath = null;
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir != null) {
                editedPhotoFolderPath = rootDir.getAbsolutePath() + "/" + GlobalConfig.userName + "/EditedPhoto";
            }


        return editedPhotoFolderPath;
    }

    /**
     * Matches getScreenRecorderFolder on API 30 and above; below it, edited videos get their own
     * EditedVideo subfolder.
     */
    public static String getEditedVideoFolder() {
        String editedVideoFolderPath = null;
        if (Build.VERSION.SDK_INT >= 30) {
            editedVideoFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                    + File.separator + GlobalConfig.userName;
        } else {
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir != null) {
                editedVideoFolderPath = rootDir.getAbsolutePath() + "/" + GlobalConfig.userName + "/EditedVideo";
            }
        }

        return editedVideoFolderPath;
    }

    // 创建准备进行拼接的视频文件目录
    public static String createGroupVideoPath() {
        String path = null;

        // The timestamp is taken three seconds ahead, so a join target created in the same second
        // as a recording gets a different name: a recording named at second s yields a target
        // named at s plus 3.
        Date dt = new Date(System.currentTimeMillis() + 3000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String name = sdf.format(dt);

        // Android R以上存储路径变更
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30 and above only the path string is built; neither a MediaStore row nor a
            // file is created here.
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES).getAbsolutePath()
                    + File.separator
                    + GlobalConfig.userName
                    + File.separator
                    + name + ".mp4";
        } else {
            // Below API 30 the folder is created if it is missing, but the .mp4 file itself is
            // not.
            String screenRe = getScreenRecorderFolder();
            if (screenRe != null) {
                path = screenRe + File.separator + name + ".mp4";
                File dateFile = new File(screenRe);
                if (!dateFile.exists()) {
                    dateFile.mkdirs();
                }
            }
        }

        return path;
    }
}
