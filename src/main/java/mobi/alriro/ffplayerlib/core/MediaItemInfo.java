package mobi.alriro.ffplayerlib.core;

/**
 * A picture or video of the device (or a downloadable material). Type 1 is a picture, 2 a video.
 * Handed between screens as Gson JSON.
 */
public class MediaItemInfo {
    protected int id;
    protected String name;
    protected String path;
    protected String addedTime;
    protected int type;
    protected String onlineUri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Milliseconds since the epoch, as text.
     */
    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnlineUri(String onlineUri) {
        this.onlineUri = onlineUri;
    }
}
