/*
 * Describes where a media file lives: a path string, whether it is a file or content URI, an asset
 * or a resource, what kind of media it holds, and an optional online URI. Equality and hashing use
 * the path string only, and availability means either found locally or having an online URI.
 */
package biz.renvania.ffplayerlibx.medias.base;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Objects;

import app.player.GlobalConfig;
import image.ImageRecycler;

/**
 * 描述媒体文件所在的位置
 */
public class MediaPath implements Serializable {

    private static final long serialVersionUID = 1L;

    // 路径
    protected String mediaPath;

    // 路径类型
    protected LocationType locationType = LocationType.SDCARD;

    protected String onlineUri;

    protected MediaType mediaType = MediaType.VIDEO;

    public MediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public MediaPath(String path, LocationType lt) {
        this.mediaPath = path;
        this.locationType = lt;
    }

    public MediaPath(String mediaPath, MediaType mediaType) {
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
    }

    public MediaPath(String path, LocationType lt, MediaType mediaType) {
        this.mediaPath = path;
        this.mediaType = mediaType;
        this.locationType = lt;
    }

    /**
     * 判断文件是否存在
     */
    private boolean existFile(String uriStr) {
        // File URIs use their path and content URIs are resolved through ImageRecycler; a missing
        // scheme, any other scheme or an unresolved content URI falls back to the raw string as a
        // file path. Example: /sdcard/a.mp4 has no scheme and is checked as given.
        String path;
        Uri uri = Uri.parse(uriStr);
        String scheme = uri.getScheme();
        if (null == scheme) {
            path = null;
        } else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
            path = uri.getPath();
        } else if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            path = ImageRecycler.getPathFromUri(GlobalConfig.context, uri);
        } else {
            path = null;
        }

        if (path == null) {
            path = uriStr;
        }

        return new File(path).exists();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaPath) {
            MediaPath otherPath = (MediaPath) obj;
            return Objects.equals(mediaPath, otherPath.getPath());
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mediaPath);
    }

    /**
     * 判断素材本地是否存在
     */
    public boolean existLocal() {
        // A null path is never local. SDCARD paths are checked on the file system and ASSERT paths
        // by opening and closing the asset, where an IOException means absent; RES counts as
        // present.
        if (this.mediaPath == null) {
            return false;
        }
        if (this.locationType == LocationType.SDCARD) {
            return existFile(this.mediaPath);
        } else if (locationType == LocationType.ASSERT) {
            try {
                AssetManager manager = GlobalConfig.context.getAssets();
                InputStream inputStream = manager.open(this.mediaPath);
                boolean exists = inputStream != null;
                if (exists) {
                    inputStream.close();
                }
                return exists;
            } catch (IOException e) {
                return false;
            }
        }
        // LocationType.RES
        return true;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getOnlineUri() {
        return onlineUri;
    }

    /**
     * 获取素材的路径，可能为null
     *
     * @return 路径
     */
    public String getPath() {
        return mediaPath;
    }

    public boolean isAvailable() {
        // The online URI only has to be set; it is not checked.
        return existLocal() || onlineUri != null;
    }

    public MediaPath setLocationType(LocationType locationType) {
        this.locationType = locationType;
        return this;
    }

    public MediaPath setMediaPath(String path) {
        this.mediaPath = path;
        return this;
    }

    public void setOnlineUri(String onlineUri) {
        this.onlineUri = onlineUri;
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaLocation{" +
                "mediaPath='" + mediaPath + '\'' +
                ", locationType=" + locationType +
                '}';
    }

    /**
     * 位置路径类型
     */
    public enum LocationType {
        SDCARD, ASSERT, RES
    }

    @NonNull
    @Override
    public MediaPath clone() {
        // All four fields are copied into a new object.
        MediaPath copy = new MediaPath(this.mediaPath, locationType, mediaType);
        copy.setOnlineUri(onlineUri);
        return copy;
    }

    public enum MediaType {
        VIDEO, AUDIO, IMAGE, GIF, WEBP
    }
}
