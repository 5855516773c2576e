/*
 * Holds two scale factors, but scale multiplies by scaleX alone; scaleY is only stored.
 */
package animation;

public class ScaleState {
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    public float scale(float value) {
        return value * this.scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
