package audio;

import app.media.pool.AudioSource;
import app.media.pool.FFAudioSource;
import app.media.pool.MediaSourcePool;
import biz.renvania.ffplayerlibx.DelegatingPlayOptions;
import biz.renvania.ffplayerlibx.MappedPlayOptions;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.mementos.medias.AudioMediaPartMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;

/**
 * The sound of an audio material. While it plays its pooled source is in the project's mix track
 * (the player and the export load it, see AudioSource.load); on each audio time the source gets
 * the speed, volume and fades and is moved to the matching source time.
 */
public class AudioMediaPart extends MediaGroup {

    private float playSpeed = 1f;
    private float volume = 1f;
    private boolean mute;
    private long fadeInTime;
    private long fadeOutTime;
    private String audioName;
    private String audioAuthor;

    public AudioMediaPart(MediaPath mediaPath) {
        super(mediaPath);
    }

    @Override
    protected MediaSource createMediaSource(MediaPath mediaPath) {
        return MediaSourcePool.getInstance().obtainAudioSource(mediaPath);
    }

    @Override
    public AudioSource getMediaSource() {
        return (AudioSource) super.getMediaSource();
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public long getFadeInDuration() {
        return fadeInTime;
    }

    public String getAudioName() {
        return audioName;
    }

    /**
     * Only audio updates reach the source. The source time keeps the distance from the part's
     * start, and the fades lie at the two ends of the source range.
     */
    @Override
    protected void applyPlayTime(PlayOptions playTime) {
        AudioSource source = getMediaSource();
        if (source == null || playTime.getMode() != PlayOptions.PlayMode.AUDIO) {
            return;
        }
        source.setSpeed(playSpeed);
        source.setVolume(mute ? 0f : volume);
        source.setFadeIn(getStartSourceTime(), fadeInTime);
        source.setFadeOut(getEndSourceTime() - fadeOutTime, fadeOutTime);
        // The mix track, the root's media part, is updated after its sounds and only then reads on
        // to this audio time, so the source is held to where the mix is: back by what is left of
        // the step, at the part's speed.
        PlayOptions root = playTime;
        while (root instanceof DelegatingPlayOptions && ((DelegatingPlayOptions) root).getTarget() != null) {
            root = ((DelegatingPlayOptions) root).getTarget();
        }
        long unread = Math.round((root.getPlayTime() - FFAudioSource.getInstance().getNowPlayTime()) * playSpeed);
        MappedPlayOptions sourceTime = new MappedPlayOptions(time -> getStartSourceTime() + time - getStartTime() - unread);
        sourceTime.setTarget(playTime);
        source.fetchFrameCached(sourceTime);
    }

    @Override
    protected MediaPartXMeo createEmptyMemento() {
        AudioMediaPartMeo meo = new AudioMediaPartMeo();
        meo.setAudioSpeed(playSpeed);
        meo.setAudioVolume(volume);
        meo.setMute(mute);
        meo.setFadeInTime(fadeInTime);
        meo.setFadeOutTime(fadeOutTime);
        meo.setMusicName(audioName);
        meo.setMusicAuthor(audioAuthor);
        return meo;
    }

    @Override
    protected void restoreExtra(MediaPartXMeo memento) {
        if (!(memento instanceof AudioMediaPartMeo)) {
            return;
        }
        AudioMediaPartMeo meo = (AudioMediaPartMeo) memento;
        playSpeed = meo.getAudioSpeed();
        volume = meo.getAudioVolume();
        mute = meo.isMute();
        fadeInTime = meo.getFadeInTime();
        fadeOutTime = meo.getFadeOutTime();
        audioName = meo.getMusicName();
        audioAuthor = meo.getMusicAuthor();
    }

    @Override
    public AudioMediaPart clone() {
        AudioMediaPart part = new AudioMediaPart(getMediaPath().clone());
        part.setSourceTimes(getStartSourceTime(), getEndSourceTime());
        part.setStartTime(getStartTime());
        part.setEndTime(getEndTime());
        part.restoreExtra(createEmptyMemento());
        return part;
    }

    /**
     * Leaves the mix and hands the source back to the pool.
     */
    @Override
    public void release() {
        super.release();
        AudioSource source = getMediaSource();
        AudioDecodeExecutor.getAudioDecodeExecutor().delPlaySource(source);
        MediaSourcePool.getInstance().releaseSource(source);
    }
}
