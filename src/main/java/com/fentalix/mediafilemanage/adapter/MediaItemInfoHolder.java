/*
 * Wraps one media item from the player library so that it can be shown and picked in a selection
 * list. Id, name, path and type are read from and written to the wrapped item, while the holder
 * keeps its own list state: date parts, group names, item type, title state, selection and
 * download flags, and dimensions. The first constructor wraps an existing item. The other two
 * build online-material entries, deriving a local file path, a relative URL and an absolute icon
 * address from the same prefix, group and GlobalConfig values. The relative URL is also stored as
 * the wrapped item's online URI. Rotation is read lazily from EXIF on the first getRotate call,
 * which may swap width and height. Equality and copyInfo go by the path field alone.
 */
package com.fentalix.mediafilemanage.adapter;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.fentalix.mediafilemanage.bean.MultiItemEntity;

import java.io.File;
import java.io.IOException;

import app.player.GlobalConfig;
import mobi.alriro.ffplayerlib.core.ImageItemInfo;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;

public class MediaItemInfoHolder extends MediaItemInfo implements MultiItemEntity {

    public static final int TOP = 0;
    public static final int CONTENT = 1;

    protected String year;
    protected String month;
    protected String day;
    protected String date;
    protected boolean isAddProject;
    /**
     * Filled only when an ImageItemInfo is wrapped by the first constructor, so they stay 0 for
     * videos until the setters run. getBitmapRotate may swap them.
     */
    protected int width, height;
    /**
     * -1 means the EXIF orientation has not been read yet. After the first read it holds 0, 90,
     * 180 or 270 and is never read again.
     */
    protected int rotate = -1;

    private MediaItemInfo mediaItemInfo;
    private String groupName;
    private String icon;
    private String url;
    private String preViewPath;
    private String preViewUrl;
    private boolean isDownLoading;
    private int itemType;
    private int titleState = 0;
    private boolean isSelect;
    private String showGroupName;


    public MediaItemInfoHolder(@NonNull MediaItemInfo mediaItemInfo) {
        this.mediaItemInfo = mediaItemInfo;
        // For any other item type, width and height keep their default of 0.
        if (mediaItemInfo instanceof ImageItemInfo) {
            width = ((ImageItemInfo) mediaItemInfo).getWidth();
            height = ((ImageItemInfo) mediaItemInfo).getHeight();
        }
        // The inherited path field is copied here. setPath keeps it in step with the wrapped
        // item, and equals, copyInfo and getBitmapRotate read this field.
        path = getPath();
        addedTime = mediaItemInfo.getAddedTime();
    }

    /**
     * Builds an online video entry with type 2, which SelectMediaAdapter treats as video. The
     * local path lives under the app's files folder and GlobalConfig.userName, url is a relative
     * path and icon is an absolute address.
     */
    public MediaItemInfoHolder(Context context, String watermarkImgPre, String watermarkImgName, String showName, String groupName, String url, String videoPreviewUrl, String iconUrl) {
        VideoItemInfo mediaItemInfo = new VideoItemInfo();
        // The id comes from the new item object's own hashCode, so it is not derived from the path
        // or name.
        mediaItemInfo.setId(mediaItemInfo.hashCode());
        mediaItemInfo.setVideo(true);
        // Type 2 is what SelectMediaAdapter.onBindViewHolder checks to mark a holder as video.
        mediaItemInfo.setType(2);
        String realPath = parseRealPath(context, watermarkImgPre, groupName, url);
        mediaItemInfo.setPath(realPath);
        mediaItemInfo.setName(watermarkImgName);
        this.mediaItemInfo = mediaItemInfo;
        icon = parseRealIconPath(watermarkImgPre, groupName, iconUrl);
        this.groupName = groupName;
        this.showGroupName = showName;
        this.path = ((VideoItemInfo) this.mediaItemInfo).getPath();
        this.url = parseRealUrl(watermarkImgPre, groupName, url);
        // The preview gets a local path and a URL with the same layout as the main file, using
        // videoPreviewUrl as the trailing part.
        preViewPath = parseRealPath(context, watermarkImgPre, groupName, videoPreviewUrl);
        preViewUrl = parseRealUrl(watermarkImgPre, groupName, videoPreviewUrl);
        isDownLoading = false;
        // The wrapped item is given the relative URL, not the absolute icon address.
        this.mediaItemInfo.setOnlineUri(this.url);
    }

    public MediaItemInfoHolder(Context context, String watermarkImgPre,String watermarkImgName, String showName, String groupName, String url, String videoPreviewUrl) {
        ImageItemInfo mediaItemInfo = new ImageItemInfo();
        mediaItemInfo.setId(mediaItemInfo.hashCode());
        // Type 1 marks an image. Here the last argument is used as the icon suffix, and
        // preViewPath and preViewUrl stay null.
        mediaItemInfo.setType(1);
        String realPath = parseRealPath(context, watermarkImgPre, groupName, url);
        mediaItemInfo.setPath(realPath);
        mediaItemInfo.setName(watermarkImgName);
        this.mediaItemInfo = mediaItemInfo;
        icon = parseRealIconPath(watermarkImgPre, groupName, videoPreviewUrl);
        this.groupName = groupName;
        this.showGroupName = showName;
        this.path = this.mediaItemInfo.getPath();
        this.url = parseRealUrl(watermarkImgPre, groupName, url);
        isDownLoading = false;
        this.mediaItemInfo.setOnlineUri(this.url);
    }

    /**
     * Materials are kept in the app's files folder. The parameter named watermarkImgName receives
     * groupName. url is appended without a separator, so it must start with "/". Example: files
     * folder "/f", userName "u", pre "a", group "g", url "/x.jpg" gives
     * "/f/u/mymovie_material/a/g/x.jpg".
     */
    private String parseRealPath(Context context, String watermarkImgPre,String watermarkImgName, String url) {
        return context.getFilesDir() + "/" + GlobalConfig.userName + "/mymovie_material/" + watermarkImgPre + "/"+ watermarkImgName + url;
    }

    /**
     * Same layout as the local path but with no folder or host. Example: pre "a", group "g", url
     * "/x.jpg" gives "/mymovie_material_mdpi/a/g/x.jpg" when GlobalConfig.hasPermission is true,
     * and "/mymovie_material/a/g/x.jpg" when it is false.
     */
    private String parseRealUrl(String watermarkImgPre,String watermarkImgName, String url){
        String mdpi = GlobalConfig.hasPermission ? "_mdpi" : "";
        return "/mymovie_material" + mdpi + "/" + watermarkImgPre +"/" + watermarkImgName + url;
    }
    /**
     * Builds the relative URL form with the fixed host in front, so the icon is always an absolute
     * address, whichever GlobalConfig.hasPermission branch applies.
     */
    public String parseRealIconPath(String watermarkImgPre, String watermarkImgName, String iconUrl) {
        String mdpi = GlobalConfig.hasPermission ? "_mdpi" : "";
        String RESOURCE = "https://media-assets.example";
        return RESOURCE + "/mymovie_material" + mdpi + "/" +watermarkImgPre + "/" + watermarkImgName + iconUrl;
    }

    /**
     * Only the path is set on the returned plain MediaItemInfo, and every other field keeps its
     * default. Because equals compares only paths, the copy is still equal to this holder.
     */
    public MediaItemInfo copyInfo() {
        MediaItemInfo mediaItemInfo = new MediaItemInfo();
        mediaItemInfo.setPath(path);
        return mediaItemInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Any MediaItemInfo with the same path string counts as equal, whatever its type, id or
        // name.
        if (o instanceof MediaItemInfo) {
            MediaItemInfo mediaItemInfo = (MediaItemInfo) o;
            return this.path.equals(mediaItemInfo.getPath());
        }
        return super.equals(o);
    }

    /**
     * Returns nothing. It fills rotate and may swap width and height as a side effect. Example: a
     * 4000x3000 image tagged ORIENTATION_ROTATE_90 leaves rotate 90, width 3000 and height 4000.
     * Flip and transpose tags, and a missing tag, give 0.
     */
    public void getBitmapRotate() {
        if (rotate != -1) {
            return;
        }
        int width2 = width;
        int height2 = height;
        int rotate2 = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            //获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate2 = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate2 = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate2 = 270;
                    break;
            }
            if (rotate2 >= 360) {
                rotate2 = rotate2 - 360;
            }
            if (rotate2 < 0) {
                rotate2 += 360;
            }
            if (rotate2 == 0 || rotate2 == 180) {
                //不用做处理
            } else {
                // A quarter turn exchanges the visible sides, so the saved originals are swapped
                // into the fields.
                height = width2;
                width = height2;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is set even after an IOException, where it becomes 0. A failed read is therefore
        // not retried, and the dimensions stay as they were.
        rotate = rotate2;
    }

    public boolean isAddProject() {
        return isAddProject;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public long getDuration() {
        // Images report 0.
        if (mediaItemInfo instanceof VideoItemInfo) {
            VideoItemInfo videoItemInfo = (VideoItemInfo) mediaItemInfo;
            return videoItemInfo.getDuration();
        }
        return 0;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getHeight() {
        return height;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Id, name, path and type all go through the wrapped item, so the holder and the item it
     * returns from getMediaItemInfo always agree on these values.
     */
    @Override
    public int getId() {
        return mediaItemInfo.getId();
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Creates the parent folder as a side effect, so callers can write the file straight to the
     * returned path. A path with no parent, such as "x.jpg", is only logged. The path is returned
     * unchanged even when mkdirs fails.
     */
    public String getLocalFilePath() {
        // 不管是图片还是视频，都返回 path
        String localPath= mediaItemInfo.getPath();
        File file = new File(localPath);
        String parent = file.getParent();

        if (parent == null || parent.isEmpty()) {
            Log.e("MediaItemInfoHolder", "getLocalFilePath: 无效的目录路径:");
        } else {

            File parentDir = new File(parent);

            if (!parentDir.exists()) {
                boolean created = parentDir.mkdirs(); // 创建目录（包括所有上级目录）
                if (!created) {
                    Log.e("MediaItemInfoHolder", "getLocalFilePath: 无法创建目录:"+localPath );
                }
            }
        }
        return localPath;
    }

    public MediaItemInfo getMediaItemInfo() {
        return mediaItemInfo;
    }

    public String getMonth() {
        return month;
    }

    @Override
    public String getName() {
        return mediaItemInfo.getName();
    }

    @Override
    public String getPath() {
        return mediaItemInfo.getPath();
    }

    public String getPreViewPath() {
        return preViewPath;
    }

    public String getPreViewUrl() {
        return preViewUrl;
    }

    /**
     * Returns the part after the last slash. Example: "/f/u/a/g/x.jpg" gives "x.jpg". A path with
     * no slash, or one ending in "/", comes back whole. Through getLocalFilePath it also creates
     * the parent folder.
     */
    public String getRealResName(){
        String value = getLocalFilePath();
        int slEnd = value.lastIndexOf("/");
        if (slEnd >= 0 && slEnd < value.length() - 1) {
            value = value.substring(slEnd + 1);
        }
        return value;
    }

    /**
     * Because the first call may swap width and height, call this before getWidth and getHeight
     * when rotation-corrected sizes are needed.
     */
    public int getRotate() {
        getBitmapRotate();
        return rotate;
    }

    public String getShowGroupName() {
        return showGroupName;
    }

    public int getTitleState() {
        return titleState;
    }

    @Override
    public int getType() {
        return mediaItemInfo.getType();
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public String getYear() {
        return year;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAddProject(boolean addProject) {
        isAddProject = addProject;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }

    public void setDuration(long duration) {
        // Ignored when the wrapped item is not a video.
        if (mediaItemInfo instanceof VideoItemInfo) {
            VideoItemInfo videoItemInfo = (VideoItemInfo) mediaItemInfo;
            videoItemInfo.setDuration(duration);
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public void setId(int id) {
        mediaItemInfo.setId(id);
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    @Override
    public void setPath(String path) {
        // Both copies are updated so that getPath, which reads the wrapped item, and equals and
        // copyInfo, which read the field, stay consistent.
        mediaItemInfo.setPath(path);
        this.path = path;
    }

    public void setPreViewPath(String preViewPath) {
        this.preViewPath = preViewPath;
    }

    public void setPreViewUrl(String preViewUrl) {
        this.preViewUrl = preViewUrl;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShowGroupName(String showGroupName) {
        this.showGroupName = showGroupName;
    }

    public void setTitleState(int titleState) {
        this.titleState = titleState;
    }

    @Override
    public void setType(int type) {
        mediaItemInfo.setType(type);
    }

    /**
     * Only the holder's field changes. The online URI already set on the wrapped item is not
     * touched.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
