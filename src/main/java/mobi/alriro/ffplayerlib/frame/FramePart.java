package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.player.GlobalConfig;
import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import util.DensityUtil;

/**
 * A frame overlay drawn on a Canvas over the video from startTime to endTime. A part lays itself
 * out in the view's size, with its dp sizes scaled by the view's density; draw scales that to the
 * canvas, so the frame keeps its look on any output size. Without a view size the canvas size is
 * the view.
 */
public abstract class FramePart implements MaterialCopy, Cloneable {

    /** Pixels per dp. */
    protected final float density;
    protected long startTime;
    protected long endTime;
    protected final int viewWidth;
    protected final int viewHeight;
    protected String path;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param density the view's density in dpi
     */
    protected FramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        this.density = density / 160f;
        this.startTime = startTime;
        this.endTime = endTime;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Draws the frame as it is at playTime. Times before the start draw the first moment.
     */
    public void draw(Canvas canvas, long playTime) {
        float w = viewWidth > 0 ? viewWidth : canvas.getWidth();
        float h = viewHeight > 0 ? viewHeight : canvas.getHeight();
        int count = canvas.save();
        canvas.scale(canvas.getWidth() / w, canvas.getHeight() / h);
        onDraw(canvas, w, h, Math.max(0, playTime - startTime));
        canvas.restoreToCount(count);
    }

    /**
     * Draws in a w x h view at t milliseconds after the start.
     */
    protected abstract void onDraw(Canvas canvas, float w, float h, long t);

    /**
     * The share of the duration passed at t, from 0 to 1.
     */
    protected float progress(long t) {
        long duration = endTime - startTime;
        return duration <= 0 ? 1 : Math.min(1f, (float) t / duration);
    }

    protected float dp(float value) {
        return value * density;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    /**
     * Shifts both ends, keeping the duration.
     */
    public void move(long offsetTime) {
        startTime += offsetTime;
        endTime += offsetTime;
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    /**
     * This part keeps startTime..time and the copy gets time + 1..endTime.
     */
    @Override
    public FramePart splitCopyByTime(long time) {
        if (!contains(time)) {
            return null;
        }
        FramePart copy = cloneCopy();
        copy.startTime = time + 1;
        endTime = time;
        return copy;
    }

    @Override
    public FramePart cloneCopy() {
        try {
            return (FramePart) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Frees what the part loaded; it loads again if drawn later.
     */
    public void release() {
    }

    public FramePartMemento createMemento() {
        FramePartMemento memento = new FramePartMemento();
        memento.framePartType = getClass().getName();
        memento.path = path;
        memento.startTime = startTime;
        memento.endTime = endTime;
        return memento;
    }

    public void restoreFromMemento(FramePartMemento memento) {
        path = memento.path;
        startTime = memento.startTime;
        endTime = memento.endTime;
    }

    /**
     * Builds an empty part of a type saved by createMemento, with the app's context and density and
     * no view size; restoreFromMemento gives it its path and time. Unknown types give null.
     */
    public static FramePart CreateFramePartFromType(String type) {
        Context context = GlobalConfig.context;
        try {
            Class<? extends FramePart> c = Class.forName(type).asSubclass(FramePart.class);
            int density = DensityUtil.getDensity(context);
            if (GifFramePart.class.isAssignableFrom(c)) {
                return c.getConstructor(int.class, Context.class, String.class, long.class, long.class, int.class,
                        int.class).newInstance(density, context, null, 0L, 0L, 0, 0);
            }
            return c.getConstructor(int.class, long.class, long.class, int.class, int.class)
                    .newInstance(density, 0L, 0L, 0, 0);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
