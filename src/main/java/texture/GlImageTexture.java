package texture;

import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * An image texture sent to GL on the GL thread at the first draw after init or setBitmap.
 */
public class GlImageTexture extends ImageTexture {

    public GlImageTexture(int width, int height) {
        super(width, height);
    }

    @Override
    protected void onInit() {
        uploadPending = bitmap != null;
    }

    @Override
    protected void onUpdate() {
        if (uploadPending && bitmap != null && !bitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            uploadPending = false;
        }
    }
}
