package mobi.alriro.ffplayerlib.core;

/**
 * A timed part that can be copied whole or split in two at a time.
 */
public interface MaterialCopy {

    long getStartTime();

    boolean contains(long time);

    /**
     * Returns the second half made by splitting at the given time, or null when the time is out of
     * range.
     */
    MaterialCopy splitCopyByTime(long time);

    MaterialCopy cloneCopy();
}
