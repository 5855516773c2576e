/*
 * Draws a horizontal time bar and turns thumb drags into a chosen start and end time. Positions
 * and times convert through left, span, xOf and timeOf, all measured from the view's width with
 * one thumb radius of margin on each side, so thumbs at 0 and at the full length stay inside the
 * view. setTime resets the chosen part, and setPlayProgress moves the marker. onTouchEvent keeps
 * startTime no greater than endTime and tells the listener of each move.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * The bar under a music row: the whole track, the part chosen between two thumbs and the play
 * position. Dragging a thumb chooses where the music starts or ends; the listener hears the
 * times (ms) and when a drag begins and ends, so playback can pause around it.
 */
public class PlayMusicControllerView extends View {

    public interface TimeChangeListener {
        void onStartTime(long time);

        void onEndTime(long time);

        void onScrollPlayBefore();

        void onScrollPlayAfter();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimeChangeListener listener;
    /**
     * Music length in ms. While it is 0, every time maps to the left edge and every x maps to time
     * 0.
     */
    private long time;
    private long startTime;
    private long endTime;
    private long playProgress;
    /** 0 none, 1 the start thumb, 2 the end thumb. */
    private int dragging;
    private final float thumbRadius;

    public PlayMusicControllerView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DensityUtil.dp2px(context, 8);
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        rangePaint.setColor(Color.parseColor("#FF6C16"));
        thumbPaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
    }

    public void setOnMusicPlayControllerListener(TimeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The music's length; the chosen part becomes all of it.
     */
    public void setTime(long time) {
        if (this.time != time) {
            this.time = time;
            startTime = 0;
            endTime = time;
        }
        invalidate();
    }

    public void setPlayProgress(long progress) {
        playProgress = progress;
        invalidate();
    }

    private float left() {
        return thumbRadius;
    }

    private float span() {
        // Width left for times after a thumb radius of margin on each side. It is at least 1, so
        // timeOf never divides by zero on a view that has not been laid out yet.
        return Math.max(1f, getWidth() - 2 * thumbRadius);
    }

    private float xOf(long t) {
        return left() + (time > 0 ? span() * t / time : 0);
    }

    private long timeOf(float x) {
        // Inverse of xOf, rounded and clamped to 0..time. With width 316 and radius 8 the span is
        // 300, so x 158 on a 60000 ms track gives (158-8)/300*60000 = 30000.
        return Math.max(0, Math.min(time, Math.round((x - left()) / span() * time)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, h = thumbRadius / 2;
        canvas.drawRect(left(), cy - h, left() + span(), cy + h, trackPaint);
        canvas.drawRect(xOf(startTime), cy - h, xOf(endTime), cy + h, rangePaint);
        // The marker is held inside the chosen part, so a progress before startTime is drawn at
        // the start thumb.
        float px = xOf(Math.max(startTime, Math.min(endTime, playProgress)));
        canvas.drawLine(px, cy - thumbRadius, px, cy + thumbRadius, progressPaint);
        canvas.drawCircle(xOf(startTime), cy, thumbRadius, thumbPaint);
        canvas.drawCircle(xOf(endTime), cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - xOf(startTime)), toEnd = Math.abs(x - xOf(endTime));
                // A touch farther than two radii from both thumbs is declined, so the view gets no
                // further events of that gesture.
                if (Math.min(toStart, toEnd) > 2 * thumbRadius)
                    return false;
                // When both thumbs are at the same place, the start thumb wins the tie.
                dragging = toStart <= toEnd ? 1 : 2;
                if (listener != null)
                    listener.onScrollPlayBefore();
                return true;
            case MotionEvent.ACTION_MOVE:
                long t = timeOf(x);
                if (dragging == 1) {
                    // The start can't pass the end, and the end below can't pass the start, so the
                    // chosen part never has negative length.
                    startTime = Math.min(t, endTime);
                    if (listener != null)
                        listener.onStartTime(startTime);
                } else if (dragging == 2) {
                    endTime = Math.max(t, startTime);
                    if (listener != null)
                        listener.onEndTime(endTime);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that began on a thumb reports its end.
                if (dragging != 0 && listener != null)
                    listener.onScrollPlayAfter();
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
