/*
 * Media item for a picture (type 1); the full constructor chains to the no-argument one, so the
 * type is set either way. Width and height are filled only through their setters and stay 0 until
 * then.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * A picture of the device with its size in pixels.
 */
public class ImageItemInfo extends MediaItemInfo {
    private String title;
    private String displayName;
    private String mimeType;
    private long size;
    private int width;
    private int height;

    public ImageItemInfo() {
        type = 1;
    }

    public ImageItemInfo(int id, String title, String displayName, String mimeType, String path, long size) {
        this();
        this.id = id;
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
