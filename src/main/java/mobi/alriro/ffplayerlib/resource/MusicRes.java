/*
 * Serializable description of a music clip. It holds a display name and author, a total length, a
 * local or assets path, the selected start and end times and the width of its strip. It also holds
 * online fields for the image and file URL, the type, the id and the download state. getMusicTime
 * derives the selected length, clone makes a partial copy, and getIconBitmap picks the icon from
 * resources or assets.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import java.io.Serializable;

import mobi.alriro.lib.resource.WBRes;

import app.player.GlobalConfig;

import image.ImageRecycler;

public class MusicRes extends WBRes implements Serializable {


    private String musicName;//音乐的名称

    private String musicAuthor;//音乐的作者

    private float musicWidth;//音乐条的宽度

    private long musicTotalTime;//音乐的总时长

    private String musicNativePath;//音乐的本地路径

    private String musicAssetsPath;//音乐的Assets路径

    private long startTime;//音乐的开始时间

    private long endTime;//音乐的结束时间

    /**
     * Stored as set; nothing in this class derives it from the width or the times.
     */
    private float mValidWidthScale;

    private String musicTotalTimeMMSS;

    /**
     * The finish and downloading flags and downloadProgress are only changed by callers through
     * their setters.
     */
    private boolean isFinsh;

    private boolean isDownloadIng;

    private String ImgURL;

    private String urLPath;

    private String musicType;

    private int downloadProgress;

    private String musicId;

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public boolean isDownloadIng() {

        return isDownloadIng;
    }

    public void setDownloadIng(boolean downloadIng) {
        isDownloadIng = downloadIng;
    }

    public boolean isFinsh() {

        return isFinsh;
    }

    public void setFinsh(boolean finsh) {
        isFinsh = finsh;
    }

    public String getMusicTotalTimeMMSS() {
        return musicTotalTimeMMSS;
    }

    public void setMusicTotalTimeMMSS(String musicTotalTimeMMSS) {
        this.musicTotalTimeMMSS = musicTotalTimeMMSS;
    }

    public float getmValidWidthScale() {
        return mValidWidthScale;
    }

    public void setmValidWidthScale(float mValidWidthScale) {
        this.mValidWidthScale = mValidWidthScale;
    }

    public String getMusicType() {
        return musicType;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
    }

    public String getUrLPath() {
        return urLPath;
    }

    public void setUrLPath(String urLPath) {
        this.urLPath = urLPath;
    }

    public String getImgURL() {
        return ImgURL;
    }

    public void setImgURL(String imgURL) {
        ImgURL = imgURL;
    }

    public String getMusicAssetsPath() {
        return musicAssetsPath;
    }

    public void setMusicAssetsPath(String musicAssetsPath) {
        this.musicAssetsPath = musicAssetsPath;
    }

    public float getMusicWidth() {
        return musicWidth;
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 获取音乐的时长
     */
    public long getMusicTime() {
        // Selected length in the same unit as the stored times. Start 2000 and end 9500 give 7500,
        // and an end before the start gives a negative value.
        return endTime - startTime;
    }

    /**
     * Builds a fresh object and copies only the name, author, total time, native and assets paths,
     * start, end and type. The width, scale, display time, flags, progress, URLs, id and anything
     * held by WBRes are not copied. It never throws, despite the declaration.
     */
    @Override
    public MusicRes clone() throws CloneNotSupportedException {
        MusicRes musicRes = new MusicRes();
        musicRes.setMusicName(this.musicName);
        musicRes.setMusicAuthor(this.musicAuthor);
        musicRes.setMusicTotalTime(this.musicTotalTime);
        musicRes.setMusicNativePath(this.musicNativePath);
        musicRes.setStartTime(this.startTime);
        musicRes.setEndTime(this.endTime);
        musicRes.setMusicAssetsPath(this.musicAssetsPath);
        musicRes.setMusicType(this.musicType);
        return musicRes;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Returns null when neither an icon file name nor an icon id is set. Assets use the
        // sampled decoder with factor 2 only when GlobalConfig.hasPermission is true.
        if (iconFileName == null && iconID == -1) return null;
        else {
            if (iconType == LocationType.RES) {
                return ImageRecycler.decodeResource(getResources(), iconID);
            } else if (iconType == LocationType.ASSERT) {
                if (GlobalConfig.hasPermission) {
                    return ImageRecycler.decodeAssetSampled(getResources(), iconFileName, 2);
                } else {
                    return ImageRecycler.decodeAsset(getResources(), iconFileName);
                }
            }
        }
        return null;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
}
