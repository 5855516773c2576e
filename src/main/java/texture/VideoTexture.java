package texture;

import gl.GlTexture;

/**
 * A texture showing decoded video frames. The render timestamp is the time of the frame last
 * sent to GL; the decoder compares it with the time of the frame it holds.
 */
public abstract class VideoTexture extends GlTexture {
    protected volatile long renderTimestamp = -1;

    protected VideoTexture(int width, int height) {
        super(width, height);
    }

    public long getRenderTimestamp() {
        return renderTimestamp;
    }
}
