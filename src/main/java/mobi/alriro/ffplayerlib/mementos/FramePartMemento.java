package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of an animated frame: its kind (the frame part's class name), its asset and
 * its time range.
 */
public class FramePartMemento extends ObjectMemento {
    public String framePartType;
    public String path;
    public long startTime, endTime;

    public String getFramePartType() {
        return framePartType;
    }
}
