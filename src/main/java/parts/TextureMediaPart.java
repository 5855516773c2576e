package parts;

import app.media.pool.MediaSourcePool;
import biz.renvania.ffplayerlibx.MappedPlayOptions;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.TextureMediaPartMeo;
import mediapart.VisualMediaPart;

/**
 * The picture of a clip: video, image, gif or webp, by the path's media type. On each frame time
 * it asks its pooled source for the frame at the matching source time.
 */
public class TextureMediaPart extends MediaGroup implements VisualMediaPart {

    public TextureMediaPart(MediaPath mediaPath) {
        super(mediaPath);
    }

    public TextureMediaPart(MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        super(mediaPath, startSourceTime, endSourceTime);
    }

    @Override
    protected MediaSource createMediaSource(MediaPath mediaPath) {
        MediaSourcePool pool = MediaSourcePool.getInstance();
        switch (mediaPath.getMediaType()) {
            case IMAGE:
                return pool.obtainBitmapSource(mediaPath);
            case GIF:
                return pool.obtainGifSource(mediaPath);
            case WEBP:
                return pool.obtainWebpSource(mediaPath);
            default:
                return pool.obtainVideoSource(mediaPath);
        }
    }

    @Override
    public GlMediaSource getMediaSource() {
        return (GlMediaSource) super.getMediaSource();
    }

    @Override
    public int getWidth() {
        GlMediaSource source = getMediaSource();
        return source == null ? 0 : source.getWidth();
    }

    @Override
    public int getHeight() {
        GlMediaSource source = getMediaSource();
        return source == null ? 0 : source.getHeight();
    }

    /**
     * The source time keeps the distance from the part's start: a part at 1000..2000 with source
     * 500..1500 shows source 800 at play time 1300. Only frame updates reach the source: an
     * export or a playing player (reverse is the play state) asks for the frame and lets the
     * decoder keep pace; a seek while paused asks loosely, which makes the decoder seek.
     */
    @Override
    protected void applyPlayTime(PlayOptions playTime) {
        MediaSource source = getMediaSource();
        if (source == null || playTime.getMode() != PlayOptions.PlayMode.FRAME) {
            return;
        }
        MappedPlayOptions sourceTime = new MappedPlayOptions(time -> getStartSourceTime() + time - getStartTime());
        sourceTime.setTarget(playTime);
        if (playTime.isPrecise() || playTime.isReverse()) {
            source.fetchFrame(sourceTime);
        } else {
            source.fetchFrameCached(sourceTime);
        }
    }

    @Override
    protected MediaPartXMeo createEmptyMemento() {
        return new TextureMediaPartMeo();
    }

    @Override
    protected void restoreExtra(MediaPartXMeo memento) {
    }

    /**
     * A new part on the same path, with the same times, from the pool.
     */
    @Override
    public TextureMediaPart clone() {
        TextureMediaPart part = new TextureMediaPart(getMediaPath().clone(), getStartSourceTime(), getEndSourceTime());
        part.setStartTime(getStartTime());
        part.setEndTime(getEndTime());
        return part;
    }

    /**
     * Hands the source back to the pool.
     */
    @Override
    public void release() {
        super.release();
        MediaSourcePool.getInstance().releaseSource(getMediaSource());
    }
}
