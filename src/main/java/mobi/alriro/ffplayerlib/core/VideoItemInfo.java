/*
 * Holds one media-store video row on top of MediaItemInfo; VideoInfoProvider builds it with the
 * full constructor, passing the file's own length as size, then sets the name and the video flag.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * A video of the device, as the media store describes it. Duration is in ms, size in bytes.
 */
public class VideoItemInfo extends MediaItemInfo {
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private long size;
    private long duration;
    /**
     * Starts false; neither constructor sets it, only setVideo does.
     */
    private boolean isVideo;

    public VideoItemInfo() {
        // The full constructor chains here through this(), so every instance gets type 2 before
        // its other fields are filled.
        type = 2;
    }

    public VideoItemInfo(int id, String title, String album, String artist, String displayName, String mimeType, String path, long size, long duration) {
        this();
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        // id and path are not declared in this class, so they are inherited from MediaItemInfo.
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }
}
