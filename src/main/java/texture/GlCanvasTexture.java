package texture;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.function.Supplier;

/**
 * A canvas texture whose picture goes to GL on the GL thread at the next draw after each unlock.
 */
public class GlCanvasTexture extends CanvasTexture {

    public GlCanvasTexture(Supplier<Point> sizeSupplier) {
        super(sizeSupplier);
    }

    @Override
    protected void onInit() {
        uploadPending = bitmap != null;
    }

    @Override
    protected synchronized void onUpdate() {
        if (uploadPending && bitmap != null && !bitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            uploadPending = false;
        }
    }
}
