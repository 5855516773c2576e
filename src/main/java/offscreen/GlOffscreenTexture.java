package offscreen;

import gl.GlRenderTexture;

/**
 * A render texture of a fixed size that never reaches the screen by itself.
 */
public class GlOffscreenTexture extends GlRenderTexture {

    public GlOffscreenTexture(int width, int height) {
        super(width, height);
    }
}
