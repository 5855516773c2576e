package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a frame part: its type (the part's class name), the path it draws and its time.
 */
public class FramePartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private String framePartType;
    private String path;
    private long startTime;
    private long endTime;

    public String getFramePartType() {
        return framePartType;
    }

    public void setFramePartType(String framePartType) {
        this.framePartType = framePartType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
}
