package audio;

import app.media.pool.FFAudioSource;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.TrackAudioMediaPartMeo;

/**
 * The project's mix track, the root material's media part: it spans the whole project and, on each
 * audio time, has the shared mix source read and publish the mixed samples up to that time.
 */
public class AudioTrackPart extends MediaGroup {

    public AudioTrackPart() {
        super(new MediaPath("track", MediaPath.LocationType.RES, MediaPath.MediaType.AUDIO));
    }

    /**
     * The shared mix source, set on this track's path.
     */
    @Override
    protected MediaSource createMediaSource(MediaPath mediaPath) {
        FFAudioSource source = FFAudioSource.getInstance();
        source.setMediaPath(mediaPath);
        return source;
    }

    @Override
    public FFAudioSource getMediaSource() {
        return (FFAudioSource) super.getMediaSource();
    }

    @Override
    protected void applyPlayTime(PlayOptions playTime) {
        if (playTime.getMode() == PlayOptions.PlayMode.AUDIO) {
            getMediaSource().fetchFrame(playTime);
        }
    }

    @Override
    protected MediaPartXMeo createEmptyMemento() {
        return new TrackAudioMediaPartMeo();
    }

    @Override
    protected void restoreExtra(MediaPartXMeo memento) {
    }

    @Override
    public AudioTrackPart clone() {
        AudioTrackPart part = new AudioTrackPart();
        part.setStartTime(getStartTime());
        part.setEndTime(getEndTime());
        return part;
    }
}
