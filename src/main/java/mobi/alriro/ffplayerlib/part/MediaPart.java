package mobi.alriro.ffplayerlib.part;

import java.util.concurrent.atomic.AtomicLong;

import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * A piece of media laid on the project's timeline from startTime to endTime (ms). Each part has
 * its own mark, which its mementos carry, so a restore finds the part again.
 */
public abstract class MediaPart implements MaterialCopy, ObjectOriginator {

    private static final AtomicLong MARKS = new AtomicLong(System.currentTimeMillis());

    protected long startTime;
    protected long endTime;
    protected long mark = MARKS.incrementAndGet();

    public static long newMark() {
        return MARKS.incrementAndGet();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getLengthInTime() {
        return endTime - startTime;
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time < endTime;
    }

    @Override
    public long getOriginatorMark() {
        return mark;
    }

    /**
     * A part with the same state under a new mark.
     */
    @Override
    public MediaPart cloneCopy() {
        MediaPart copy = instanceCopy();
        copy.restoreFromMemento(createMemento());
        copy.mark = newMark();
        return copy;
    }

    protected abstract MediaPart instanceCopy();

    protected void saveMark(ObjectMemento memento) {
        memento.setOriginatorMark(mark);
    }

    protected void loadMark(ObjectMemento memento) {
        mark = memento.getOriginatorMark();
    }
}
