package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;

/**
 * A sticker that follows a path recorded by touch while the video plays: at each time its centre
 * stands on the path point recorded last before that time.
 */
public class TouchVideoSticker extends VideoSticker {

    /** x, y, time for each recorded point, in time order. */
    private final List<float[]> touchPoints = new ArrayList<>();
    private boolean changeEndTime;

    public boolean isChangeEndTime() {
        return changeEndTime;
    }

    /**
     * While set, recording carries on past the path's old end.
     */
    public void setChangeEndTime(boolean changeEndTime) {
        this.changeEndTime = changeEndTime;
    }

    public synchronized void addTouchPoint(float x, float y, long time) {
        reTouchDataEnd(time);
        touchPoints.add(new float[]{x, y, time});
    }

    /**
     * Drops the points recorded after the time; true when any went.
     */
    public synchronized boolean reTouchDataEnd(long time) {
        boolean changed = false;
        while (!touchPoints.isEmpty() && touchPoints.get(touchPoints.size() - 1)[2] > time) {
            touchPoints.remove(touchPoints.size() - 1);
            changed = true;
        }
        return changed;
    }

    /**
     * The path point in effect at the time, or null before the path starts.
     */
    public synchronized PointF getPointLocation(long time) {
        PointF found = null;
        for (float[] p : touchPoints) {
            if (p[2] > time)
                break;
            found = new PointF(p[0], p[1]);
        }
        return found;
    }

    /**
     * The placement's scale and turn, moved so the centre stands on the path.
     */
    @Override
    public Matrix getShowMatrix(long time) {
        Matrix m = super.getShowMatrix(time);
        PointF point = getPointLocation(time);
        if (point != null) {
            float[] c = {getWidth() / 2, getHeight() / 2};
            m.mapPoints(c);
            m.postTranslate(point.x - c[0], point.y - c[1]);
        }
        return m;
    }

    public Matrix getScaleAndRotateMat(long time) {
        return getShowMatrix(time);
    }

    @Override
    public VideoStickerMemento createMemento() {
        VideoStickerMemento m = super.createMemento();
        m.touch = true;
        synchronized (this) {
            for (float[] p : touchPoints)
                m.touchPoints.add(p.clone());
        }
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof VideoStickerMemento) {
            synchronized (this) {
                touchPoints.clear();
                for (float[] p : ((VideoStickerMemento) memento).touchPoints)
                    touchPoints.add(p.clone());
            }
        }
    }
}
