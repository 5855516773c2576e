/*
 * Contract for a MaterialCopy that spans a start and end time and can be moved, tested for a time,
 * split at a time, cloned and released; updatePlayTime receives the current PlayOptions.
 */
package biz.renvania.ffplayerlibx;

import mobi.alriro.ffplayerlib.core.MaterialCopy;

public abstract interface PartX
        extends MaterialCopy
{
    public abstract void setStartTime(long paramLong);

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract void setEndTime(long paramLong);

    public abstract void move(long paramLong);

    public abstract boolean contains(long paramLong);

    public abstract void updatePlayTime(PlayOptions paramPlayOptions);

    public abstract PartX splitByTime(long paramLong);

    public abstract PartX clone();

    public abstract long getDuration();

    public abstract void release();
}
