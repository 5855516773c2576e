package texture;

import gl.GlTexture;

/**
 * A texture showing decoded video frames. The render timestamp is the time of the frame the
 * decoder stamped for drawing (the frame time); the decoder compares it with the time of the frame
 * it holds, and holds a frame that is ahead of the play time while it is the stamped one.
 */
public abstract class VideoTexture extends GlTexture {

    protected VideoTexture(int width, int height) {
        super(width, height);
    }

    public long getRenderTimestamp() {
        return frameTime;
    }
}
