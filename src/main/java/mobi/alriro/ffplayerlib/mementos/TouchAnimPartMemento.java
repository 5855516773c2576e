package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved state of a touch animation: its kind, its time range and the touches that drive it
 * (x, y, time for each).
 */
public class TouchAnimPartMemento extends ObjectMemento {
    public String touchStickerAnimType;
    public long startTime, endTime;
    public final List<float[]> touchPoints = new ArrayList<>();

    public String getTouchStickerAnimType() {
        return touchStickerAnimType;
    }
}
