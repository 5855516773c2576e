package gl;

/**
 * The output texture of a video decoder. The decoder thread reports each frame it rendered to the
 * surface with renderAt; the GL thread latches it into the texture on the next draw.
 */
public abstract class GlVideoTexture extends GlExternalTexture {
    private volatile boolean updating;
    private volatile long pendingTimeUs = -1;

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
        pendingTimeUs = timeUs;
        updating = true;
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
            updateTimestamp(pendingTimeUs / 1000);
        }
    }

    public void reset() {
        updating = false;
        pendingTimeUs = -1;
        frameTime = -1;
        frameIndex = -1;
    }
}
