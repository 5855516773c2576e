/*
 * Holds a time range, the audio parts that fill it and the MusicRes chosen for it, and saves and
 * restores itself as an AddMusicPartMemento. The range equals the part's own times with the
 * one-argument constructor, but can differ when the three-argument constructor or setTimeRange is
 * used. Only the first audio part goes into the memento and is restored from it.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * A music track of the older engine: the audio parts that play from startTime to endTime of the
 * project, with the music they came from.
 */
public class AudioTrack implements ObjectOriginator {

    private final List<AudioPart> audioParts = new ArrayList<>();
    private long startTime;
    private long endTime;
    private MusicRes musicRes;
    /**
     * Identifies this track to the memento system. It is copied into each memento and taken back
     * on restore, so a restored track keeps the identity it was saved with.
     */
    private long mark = MediaPart.newMark();

    public AudioTrack(AudioPart part) {
        // Takes the track's range from the part's own start and end.
        this(part, part.getStartTime(), part.getEndTime());
    }

    public AudioTrack(AudioPart part, long startTime, long endTime) {
        audioParts.add(part);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public List getAudioParts() {
        return audioParts;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    public long getLength() {
        return getDuration();
    }

    public boolean contains(long time) {
        // Half-open range: with start 1000 and end 5000, 1000 is inside and 5000 is not, so two
        // tracks that meet end to start never both contain one time.
        return startTime <= time && time < endTime;
    }

    public MusicRes getMusicRes() {
        return musicRes;
    }

    public void setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
    }

    @Override
    public AddMusicPartMemento createMemento() {
        AddMusicPartMemento m = new AddMusicPartMemento();
        m.setOriginatorMark(mark);
        m.startTime = startTime;
        m.endTime = endTime;
        // Only the music's name is stored, not the MusicRes object.
        m.musicName = musicRes != null ? musicRes.getName() : null;
        if (!audioParts.isEmpty())
            m.setAudioPartMemento(audioParts.get(0).createMemento());
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // A memento of any other type is ignored, and the track stays as it was.
        if (!(memento instanceof AddMusicPartMemento))
            return;
        AddMusicPartMemento m = (AddMusicPartMemento) memento;
        mark = m.getOriginatorMark();
        startTime = m.startTime;
        endTime = m.endTime;
        // The music resource is not touched here; only the mark, the range and the first part's
        // state come back.
        if (!audioParts.isEmpty() && m.getAudioPartMemento() != null)
            audioParts.get(0).restoreFromMemento(m.getAudioPartMemento());
    }

    @Override
    public long getOriginatorMark() {
        return mark;
    }
}
