package texture;

import gl.GlVideoTexture;

/**
 * A decoder output texture whose surface buffers have a set size (the preview size of the video)
 * rather than the decoder's own.
 */
public class SizedGlTexture extends GlVideoTexture {

    public SizedGlTexture(int width, int height) {
        super(width, height);
    }

    @Override
    protected void onInit() {
        super.onInit();
        surfaceTexture.setDefaultBufferSize(width, height);
    }
}
