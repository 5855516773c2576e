/*
 * A slideshow picture on the timeline that keeps its length in lengthInTime and decodes the bitmap
 * from the path only when it is first asked for. Setting a path recycles any decoded bitmap, so
 * the next getBitmap decodes the new file; access to the bitmap is synchronized. Copies and splits
 * go through mementos that carry the path, start, length and frame wait.
 */
package mobi.alriro.ffplayerlib.part;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;

/**
 * A picture of a slideshow, shown from startTime for lengthInTime ms, one frame every
 * frameWaitTime ms.
 */
public class PicPart extends MediaPart {

    private String path;
    private Bitmap bitmap;
    /**
     * Every place that changes this length also sets endTime to startTime plus it.
     */
    private long lengthInTime = 3000;
    private double frameWaitTime = 1000.0 / 30;

    public PicPart(long startTime) {
        this.startTime = startTime;
        this.endTime = startTime + lengthInTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        release();
    }

    public synchronized Bitmap getBitmap() {
        if (bitmap == null && path != null)
            bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    @Override
    public double getLengthInTime() {
        return lengthInTime;
    }

    public int getFrameLength() {
        // With the defaults, 3000 / (1000 / 30) rounds to 90 frames.
        return (int) Math.round(lengthInTime / frameWaitTime);
    }

    public synchronized void release() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
    }

    @Override
    public PicPart splitCopyByTime(long time) {
        if (!contains(time) || time == startTime)
            return null;
        PicPart second = (PicPart) cloneCopy();
        second.startTime = time;
        // A part from 0 to 3000 split at 1000 keeps 0–1000 with a length of 1000 and returns a
        // part from 1000 to 3000 with a length of 2000.
        second.lengthInTime = endTime - time;
        second.endTime = endTime;
        lengthInTime = time - startTime;
        endTime = time;
        return second;
    }

    @Override
    protected MediaPart instanceCopy() {
        return new PicPart(startTime);
    }

    @Override
    public PicPartMemento createMemento() {
        PicPartMemento m = new PicPartMemento();
        saveMark(m);
        m.path = path;
        m.startTime = startTime;
        m.lengthInTime = lengthInTime;
        m.frameWaitTime = frameWaitTime;
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof PicPartMemento))
            return;
        PicPartMemento m = (PicPartMemento) memento;
        loadMark(m);
        // setPath also frees any bitmap that this object had decoded for its old path.
        setPath(m.path);
        startTime = m.startTime;
        lengthInTime = m.lengthInTime;
        frameWaitTime = m.frameWaitTime;
        endTime = startTime + lengthInTime;
    }
}
