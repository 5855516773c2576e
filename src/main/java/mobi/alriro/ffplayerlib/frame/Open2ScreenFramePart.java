package mobi.alriro.ffplayerlib.frame;

/**
 * A black screen whose shutters open back to the left and right edges.
 */
public class Open2ScreenFramePart extends CloseScreenFramePart {

    public Open2ScreenFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight, true, true);
    }
}
