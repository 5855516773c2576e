package mobi.alriro.ffplayerlib.core;

/**
 * Turns of the whole project picture, clockwise, in the order a rotate button steps through.
 */
public enum Rotation2 {
    ROTATE_0(0),
    ROTATE_90(90),
    ROTATE_180(180),
    ROTATE_270(270);

    public final int degrees;

    Rotation2(int degrees) {
        this.degrees = degrees;
    }
}
