package mobi.alriro.ffplayerlib.frame;

/**
 * Shutters closing from the left and right edges.
 */
public class Close2ScreenFramePart extends CloseScreenFramePart {

    public Close2ScreenFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight, false, true);
    }
}
