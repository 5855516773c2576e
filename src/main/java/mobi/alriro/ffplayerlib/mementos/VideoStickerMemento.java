package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * The saved state of a sticker: its picture, its time range and its placements over time (a
 * start time and a 3x3 matrix each), plus the recorded touch path of a touch sticker.
 */
public class VideoStickerMemento extends ObjectMemento {
    public boolean touch;
    public String imagePath;
    public long startTime, endTime;
    public float width, height;
    public final List<Long> stateTimes = new ArrayList<>();
    public final List<float[]> stateMatrices = new ArrayList<>();
    public final List<float[]> touchPoints = new ArrayList<>();

    /**
     * A new sticker of the saved kind; its state comes from restoreFromMemento.
     */
    public VideoSticker createVideoSticker() {
        return touch ? new TouchVideoSticker() : new VideoSticker();
    }
}
