package mobi.alriro.lib.sticker.util;

/**
 * A 2D vector for sticker gestures.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 sub(Vector2 v) {
        x -= v.x;
        y -= v.y;
        return this;
    }

    /**
     * The signed angle in radians that turns v onto this vector (clockwise on screen is positive).
     */
    public float angle(Vector2 v) {
        return (float) Math.atan2(v.x * y - v.y * x, v.x * x + v.y * y);
    }
}
