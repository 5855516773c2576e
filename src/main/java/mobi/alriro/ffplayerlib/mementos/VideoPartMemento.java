package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of a video part: the source file, the frame range it plays and how it is shown.
 */
public class VideoPartMemento extends ObjectMemento {
    public String videoSourcePath;
    public int startFrameIndex, endFrameIndex;
    public float playSpeedMultiple = 1f, volume = 1f;
    public int rotate;
    public boolean mirror, flip, aloneFilter;
    public float scaleCrop = 1f, translateXCrop, translateYCrop, rotateXCrop, rotateYCrop, rotateZCrop;
    public float translateXVideo, translateYVideo, scaleVideo = 1f, rotateVideo;
    public String filterType;
    /** The head transition's filter type and duration; null when the part has none. */
    public String headTransitionType;
    public long headTransitionDuration;
    public VideoAnimBuilderType animType;

    public String getVideoSourcePath() {
        return videoSourcePath;
    }
}
