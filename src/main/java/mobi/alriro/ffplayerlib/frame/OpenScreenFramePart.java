package mobi.alriro.ffplayerlib.frame;

/**
 * A black screen whose shutters open back to the top and bottom edges.
 */
public class OpenScreenFramePart extends CloseScreenFramePart {

    public OpenScreenFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight, true, false);
    }
}
