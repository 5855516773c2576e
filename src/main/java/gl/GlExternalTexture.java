package gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

/**
 * An external (OES) texture fed through a SurfaceTexture, as decoders and cameras produce.
 */
public abstract class GlExternalTexture extends GlTexture {
    protected SurfaceTexture surfaceTexture;

    protected GlExternalTexture(int width, int height) {
        super(width, height);
    }

    @Override
    protected int getTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void onInit() {
        surfaceTexture = new SurfaceTexture(textureId);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * True once the surface was released and not built again by init().
     */
    public boolean isDetached() {
        return surfaceTexture == null;
    }

    public void releaseSurface() {
        SurfaceTexture st = surfaceTexture;
        surfaceTexture = null;
        if (st != null) {
            st.release();
        }
    }

    @Override
    protected void onRelease() {
        releaseSurface();
    }
}
