package mobi.alriro.ffplayerlib.mementos;

/**
 * The camera moves a VideoAnimator can make over a clip: pans and zooms.
 */
public enum VideoAnimBuilderType {
    LEFT,
    RIGHT,
    LEFT_TOP,
    RIGHT_BOTTOM,
    ZOOM_BIG,
    ZOOM_MIN
}
