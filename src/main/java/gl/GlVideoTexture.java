package gl;

/**
 * The output texture of a video decoder. The decoder thread reports each frame it rendered to the
 * surface with renderAt, which stamps the frame time at once; the GL thread latches the frame into
 * the texture on the next draw.
 */
public abstract class GlVideoTexture extends GlExternalTexture {
    private volatile boolean updating;

    protected GlVideoTexture(int width, int height) {
        super(width, height);
    }

    /**
     * A decoder now renders into the surface: frames are expected from here on.
     */
    public void markBound() {
        frameIndex = 0;
        frameTime = -1;
    }

    public void renderAt(long timeUs) {
        updating = true;
        updateTimestamp(timeUs / 1000);
    }

    /**
     * True while a rendered frame waits to be latched into the texture.
     */
    public boolean isUpdating() {
        return updating;
    }

    @Override
    protected void onUpdate() {
        if (updating && surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            updating = false;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        updating = false;
    }

    public void reset() {
        updating = false;
        frameTime = -1;
        frameIndex = -1;
    }
}
