/*
 * Holds a sticker bitmap decoded from a file, its time span, and a time-sorted list of show states
 * whose matrices map the bitmap into the view it was placed in. getShowMatrix picks the state in
 * effect at a time. draw paints on the view and records its size, and drawInBitmapCanvas scales
 * the same matrix to another canvas by the ratio of sizes. createMemento and restoreFromMemento
 * save and rebuild these fields, and cloneCopy and splitCopyByTime make copies through them with a
 * new mark.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.part.MediaPart;

/**
 * A picture stuck on the video from startTime to endTime. Its show states say where it stands
 * from which time on (matrices from the picture to the view it was placed in); an export scales
 * them from that view to the output canvas.
 */
public class VideoSticker implements MaterialCopy, ObjectOriginator {

    public enum TouchType {
        MOVE, ROTATE
    }

    protected Bitmap bitmap;
    protected String imagePath;
    protected long startTime, endTime;
    protected final List<StickerShowState> showStates = new ArrayList<>();
    protected boolean showBorder;
    protected TouchType touchType = TouchType.MOVE;
    protected long mark = MediaPart.newMark();
    /**
     * Zero until the first draw or restore; while zero, drawInBitmapCanvas draws without scaling.
     */
    private int viewWidth, viewHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoSticker() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // decodeFile gives null for a file it cannot decode, and then the size is 0 and nothing is
        // drawn.
        bitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
    }

    public float getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public float getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public TouchType getTouchType() {
        return touchType;
    }

    public void addStickerLocat(StickerShowState state) {
        int i = 0;
        // Inserts after every state starting at or before the new one, keeping the list sorted.
        // Ties go last, e.g. adding 1000 to states at 0 and 1000 gives index 2, so the newest wins
        // at that time.
        while (i < showStates.size() && showStates.get(i).startTime <= state.startTime)
            i++;
        showStates.add(i, state);
    }

    /**
     * The state in effect at the time: the last one that started at or before it (the first
     * one before any has started).
     */
    public StickerShowState getPreviousStickerLocation(long time) {
        // The list is sorted, so the loop ends on the latest state started by the time. Before any
        // start, e.g. a first state at 500 and time 200, the first state stands.
        StickerShowState found = showStates.isEmpty() ? null : showStates.get(0);
        for (StickerShowState s : showStates) {
            if (s.startTime <= time)
                found = s;
        }
        return found;
    }

    public StickerShowState getLastStickerLocation() {
        return showStates.isEmpty() ? null : showStates.get(showStates.size() - 1);
    }

    public Matrix getShowMatrix(long time) {
        StickerShowState s = getPreviousStickerLocation(time);
        // A copy, because callers such as drawInBitmapCanvas post-scale the result and must not
        // change the stored state.
        return s != null && s.matrix != null ? new Matrix(s.matrix) : new Matrix();
    }

    /**
     * True when the view point falls on the picture as it stands at the time.
     */
    public boolean contains(float x, float y, long time) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as zero scale, counts as no hit.
        if (!getShowMatrix(time).invert(inverse))
            return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    /**
     * Draws on the view; the canvas size is kept as the view the states refer to.
     */
    public void draw(Canvas canvas, long time) {
        // Recorded here so exports can scale the states from this view size.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        drawWith(canvas, getShowMatrix(time), showBorder);
    }

    /**
     * Draws on an output picture, the states scaled from the view to it.
     */
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        Matrix m = getShowMatrix(time);
        if (viewWidth > 0 && viewHeight > 0)
            m.postScale(canvas.getWidth() / (float) viewWidth, canvas.getHeight() / (float) viewHeight);
        drawWith(canvas, m, false);
    }

    private void drawWith(Canvas canvas, Matrix m, boolean border) {
        // With no bitmap, or a recycled one, nothing is drawn.
        if (bitmap == null || bitmap.isRecycled())
            return;
        canvas.drawBitmap(bitmap, m, paint);
        if (border) {
            // mapRect gives the axis-aligned bounds of the mapped picture, so a turned sticker
            // gets an upright box.
            RectF r = new RectF(0, 0, getWidth(), getHeight());
            m.mapRect(r);
            canvas.drawRect(r, borderPaint);
        }
    }

    public void release() {
        // After release, draws skip the sticker until setImagePath or a restore decodes the
        // picture again.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
    }

    @Override
    public VideoSticker splitCopyByTime(long time) {
        // Null outside the span or at its start. E.g. splitting 0–5000 at 2000 leaves this 0–2000
        // and returns 2000–5000, both keeping all the show states.
        if (!contains(time) || time == startTime)
            return null;
        VideoSticker second = cloneCopy();
        second.startTime = time;
        endTime = time;
        return second;
    }

    @Override
    public VideoSticker cloneCopy() {
        VideoStickerMemento m = createMemento();
        VideoSticker copy = m.createVideoSticker();
        // The restore copies every field, mark included, so the mark is replaced next to make the
        // copy its own originator.
        copy.restoreFromMemento(m);
        copy.mark = MediaPart.newMark();
        copy.viewWidth = viewWidth;
        copy.viewHeight = viewHeight;
        return copy;
    }

    @Override
    public VideoStickerMemento createMemento() {
        VideoStickerMemento m = new VideoStickerMemento();
        m.setOriginatorMark(mark);
        m.imagePath = imagePath;
        m.startTime = startTime;
        m.endTime = endTime;
        m.width = viewWidth;
        m.height = viewHeight;
        for (StickerShowState s : showStates) {
            float[] v = new float[9];
            // Every state needs a non-null matrix here, or this throws NullPointerException.
            s.matrix.getValues(v);
            m.stateTimes.add(s.startTime);
            m.stateMatrices.add(v);
        }
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof VideoStickerMemento))
            return;
        VideoStickerMemento m = (VideoStickerMemento) memento;
        mark = m.getOriginatorMark();
        // The picture is decoded again only when there is none or the path differs, so restoring
        // the same path keeps the current bitmap.
        if (bitmap == null || (m.imagePath != null && !m.imagePath.equals(imagePath)))
            setImagePath(m.imagePath);
        startTime = m.startTime;
        endTime = m.endTime;
        viewWidth = (int) m.width;
        viewHeight = (int) m.height;
        // The saved states replace the list in saved order, which is the sorted order they had.
        showStates.clear();
        for (int i = 0; i < m.stateTimes.size(); i++) {
            StickerShowState s = new StickerShowState();
            s.startTime = m.stateTimes.get(i);
            s.matrix = new Matrix();
            s.matrix.setValues(m.stateMatrices.get(i));
            showStates.add(s);
        }
    }

    @Override
    public long getOriginatorMark() {
        return mark;
    }
}
