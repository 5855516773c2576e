/*
 * Lays a span of an audio source on the timeline and drives that source's seek, volume, speed and
 * fades. A timeline time becomes a source time as startSourceTime + (time − startTime) × speed.
 * splitCopyByTime cuts one part into two adjoining parts that share the source. createMemento and
 * restoreFromMemento carry every timing and sound field. Subclasses such as AudioEffectPart
 * override instanceCopy and instanceMemento to choose what type is made.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * A stretch of an audio source laid on the timeline from startTime to endTime; it plays the
 * source from startSourceTime on, at its volume and speed, with fades at both ends.
 */
public class AudioPart extends MediaPart {

    protected AudioSource audioSource;
    protected long startSourceTime;
    protected long endSourceTime;
    protected float volume = 1f;
    protected float speed = 1f;
    protected float fadeInTime, fadeOutTime;

    public AudioPart(AudioSource audioSource) {
        // The part covers the whole source: timeline time 0 up to the source's duration, played
        // from source time 0.
        this(audioSource, 0L, audioSource.getDuration());
    }

    public AudioPart(AudioSource audioSource, long startTime, long endTime) {
        this.audioSource = audioSource;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startSourceTime = 0L;
        // The source span starts the same length as the timeline span. For example, a part from
        // 2000 to 5000 plays source 0 to 3000.
        this.endSourceTime = endTime - startTime;
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public void setStartSourceTime(long startSourceTime) {
        this.startSourceTime = startSourceTime;
    }

    public void setEndSourceTime(long endSourceTime) {
        this.endSourceTime = endSourceTime;
    }

    public long getStartSourceTime() {
        return startSourceTime;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Like contains, with the end time included.
     */
    public boolean containsByFrame(long time) {
        return startTime <= time && time <= endTime;
    }

    /**
     * The source moves to what the part plays at the timeline time.
     */
    public void seekAudioByTime(long time) {
        // Example: with startTime 4000, startSourceTime 1000 and speed 1.5, time 6000 seeks to
        // 1000 + round(2000 × 1.5) = 4000.
        audioSource.seekTo(startSourceTime + Math.round((time - startTime) * speed));
    }

    public void syncAudioVolume() {
        audioSource.setVolume(volume);
    }

    public void syncAudioSpeed() {
        audioSource.setSpeed(speed);
    }

    /**
     * Sound laid over a video part never plays louder than the video's own sound; fades are
     * placed at the part's ends in the source's time.
     */
    public void syncMainMaxAudio(VideoPart mainPart) {
        // A null main part caps the volume at 1. Otherwise, a part volume of 0.8 over a video
        // volume of 0.5 plays at 0.5.
        float max = mainPart != null ? mainPart.getVolume() : 1f;
        audioSource.setVolume(Math.min(volume, max));
        // Fades are sent only when at least one is set. The fade-out starts fadeOutTime before
        // endSourceTime, so an end of 9000 with a fade of 1500 starts it at 7500.
        if (fadeInTime > 0 || fadeOutTime > 0)
            audioSource.setFades(startSourceTime, fadeInTime, endSourceTime - fadeOutTime, fadeOutTime);
    }

    @Override
    public AudioPart splitCopyByTime(long time) {
        // A split at startTime would leave an empty first half, so it returns null, as it does for
        // a time outside the part.
        if (!contains(time) || time == startTime)
            return null;
        // The clone is taken before this part's end is cut, so the second half keeps the old
        // endTime and endSourceTime as its own.
        AudioPart second = (AudioPart) cloneCopy();
        long offset = time - startTime;
        second.startTime = time;
        // Example: with startTime 1000, startSourceTime 500 and a split at 3000, the second half
        // starts at 3000 on the timeline and 2500 in the source. The first half now ends at those
        // same two points.
        second.startSourceTime = startSourceTime + offset;
        endTime = time;
        endSourceTime = second.startSourceTime;
        return second;
    }

    @Override
    protected MediaPart instanceCopy() {
        return new AudioPart(audioSource, startTime, endTime);
    }

    protected AudioPartMemento instanceMemento() {
        return new AudioPartMemento();
    }

    @Override
    public AudioPartMemento createMemento() {
        AudioPartMemento m = instanceMemento();
        // saveMark stamps the memento with this part's originator mark, so a restore can match the
        // memento to this part.
        saveMark(m);
        m.audioPath = audioSource.getPath();
        m.startTime = startTime;
        m.endTime = endTime;
        m.startSourceTime = startSourceTime;
        m.endSourceTime = endSourceTime;
        m.volume = volume;
        m.speed = speed;
        m.fadeInTime = fadeInTime;
        m.fadeOutTime = fadeOutTime;
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // A memento of any other type is ignored, and the part is left unchanged.
        if (!(memento instanceof AudioPartMemento))
            return;
        AudioPartMemento m = (AudioPartMemento) memento;
        // audioPath is not read back, so the part keeps its current source and takes only the
        // timing and sound values.
        loadMark(m);
        startTime = m.startTime;
        endTime = m.endTime;
        startSourceTime = m.startSourceTime;
        endSourceTime = m.endSourceTime;
        volume = m.volume;
        speed = m.speed;
        fadeInTime = m.fadeInTime;
        fadeOutTime = m.fadeOutTime;
    }
}
