package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.part.MediaPart;

/**
 * An animation drawn where the user touched the video while it played. Each touch point (x, y,
 * time) plays the animation for lifeTime ms from its time on; subclasses draw one point at a
 * given age. The kind of animation is the subclass (its class name is what mementos keep).
 */
public abstract class AbsTouchAnimPart implements MaterialCopy, ObjectOriginator {

    protected final Context context;
    protected long startTime, endTime;
    protected long lifeTime = 800;
    protected final List<float[]> touchPoints = new ArrayList<>();
    private long mark = MediaPart.newMark();

    protected AbsTouchAnimPart(Context context) {
        this.context = context;
    }

    /**
     * A part of the named kind (a subclass with a Context constructor), or null when there is no
     * such kind.
     */
    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context, String type) {
        try {
            Class<?> c = Class.forName(type);
            if (AbsTouchAnimPart.class.isAssignableFrom(c))
                return (AbsTouchAnimPart) c.getConstructor(Context.class).newInstance(context);
        } catch (Exception ignored) {
        }
        return null;
    }

    public synchronized void addTouchPoint(float x, float y, long time) {
        touchPoints.add(new float[]{x, y, time});
        if (touchPoints.size() == 1 || time < startTime)
            startTime = time;
        endTime = Math.max(endTime, time + lifeTime);
    }

    public synchronized void onDraw(Canvas canvas, long time) {
        for (float[] p : touchPoints) {
            long age = time - (long) p[2];
            if (age >= 0 && age <= lifeTime)
                drawPoint(canvas, p[0], p[1], age / (float) lifeTime);
        }
    }

    /**
     * Draws the animation of one touch; progress runs from 0 at the touch to 1 at its end.
     */
    protected abstract void drawPoint(Canvas canvas, float x, float y, float progress);

    @Override
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    public void release() {
    }

    @Override
    public MaterialCopy splitCopyByTime(long time) {
        return null;
    }

    @Override
    public AbsTouchAnimPart cloneCopy() {
        AbsTouchAnimPart copy = CreateTouchAnimPartFromType(context, getClass().getName());
        if (copy != null) {
            copy.restoreFromMemento(createMemento());
            copy.mark = MediaPart.newMark();
        }
        return copy;
    }

    @Override
    public synchronized TouchAnimPartMemento createMemento() {
        TouchAnimPartMemento m = new TouchAnimPartMemento();
        m.setOriginatorMark(mark);
        m.touchStickerAnimType = getClass().getName();
        m.startTime = startTime;
        m.endTime = endTime;
        for (float[] p : touchPoints)
            m.touchPoints.add(p.clone());
        return m;
    }

    @Override
    public synchronized void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof TouchAnimPartMemento))
            return;
        TouchAnimPartMemento m = (TouchAnimPartMemento) memento;
        mark = m.getOriginatorMark();
        startTime = m.startTime;
        endTime = m.endTime;
        touchPoints.clear();
        for (float[] p : m.touchPoints)
            touchPoints.add(p.clone());
    }

    @Override
    public long getOriginatorMark() {
        return mark;
    }
}
