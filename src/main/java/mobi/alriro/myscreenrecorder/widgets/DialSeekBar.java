/*
 * Horizontal seek bar with tickCount evenly spaced ticks and a pill-shaped thumb that snaps to the
 * tick nearest a drag. On a move, onTouchEvent picks a tick, and animateTo glides offset toward it
 * with frames posted on a Handler; offset is the thumb's x relative to the padded bar start.
 * onDraw paints the bar, ticks and thumb from offset. lastIndex records the selected tick, and
 * onSizeChanged and setNowPosition derive offset from it directly.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

import easing.DefaultEasing;
import easing.EasingFunction;

import mobi.alriro.animtext.R;

public class DialSeekBar extends View {
    private Handler handler = new Handler();
    private EasingFunction curve = new DefaultEasing();

    /**
     * 11 ticks give 10 equal gaps.
     */
    private int tickCount = 11;
    /**
     * These sizes start in dp and are converted to px once in setup, which the constructor chain
     * calls exactly once.
     */
    private int thumbWidth = 3;
    private int thumbHeight = 30;
    private int tickLength = 15;
    private int tickStrokeWidth = 1;
    private int barStrokeWidth = 2;
    /**
     * Drawing height used to centre the bar, ticks and thumb vertically, independent of the
     * measured view height.
     */
    private int viewHeight = 40;

    private Paint barPaint = new Paint();
    private PointF barStart;
    private PointF barEnd;

    private Paint thumbPaint = new Paint();
    private RectF thumbRect;

    private int index = 0;
    private int lastIndex = 0;
    /**
     * Thumb centre in px from the bar start, after the padding shift.
     */
    private int offset = 0;
    private int touchX;

    private int padding = 2;

    private boolean touching;
    /**
     * True while an animation runs; new tick changes are ignored until it ends.
     */
    private boolean animating;

    /**
     * Bar length between the left and right padding.
     */
    private int getBarWidth() {
        return getWidth() - padding * 2;
    }

    public DialSeekBar(Context context) {
        this(context, null);
    }

    public DialSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    private void setup() {
        thumbWidth = DensityUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = DensityUtil.dip2px(getContext(), thumbHeight);
        tickLength = DensityUtil.dip2px(getContext(), tickLength);
        tickStrokeWidth = DensityUtil.dip2px(getContext(), tickStrokeWidth);
        barStrokeWidth = DensityUtil.dip2px(getContext(), barStrokeWidth);
        viewHeight = DensityUtil.dip2px(getContext(), viewHeight);

        padding = DensityUtil.dip2px(getContext(), padding);

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));

        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));

        barStart = new PointF();
        barEnd = new PointF();

        thumbRect = new RectF();
    }

    public void setListener(OnSeekListener listener){
    }
    /**
     * Only x is used; the compound assignment truncates the double delta to int, so fractional
     * steps are lost until the animation's final assignment of offset.
     */
    private void scrollBy(double x, double y) {
        offset += x;

        invalidate();
    }

    /**
     * Moves the thumb by x over duration ms. Each frame evaluates the easing curve at the elapsed
     * time and scrolls by the change since the last frame, and at the end offset is set to target
     * to cancel rounding drift. Example: a 500 px bar, thumb at 100 and tick at 150 give a change
     * of 50 over 80 ms, ending at offset 150.
     */
    protected void animateTo(float x, float y, double duration, int target) {
        double changeX = x;
        double changeY = y;
        long startTime = System.currentTimeMillis();
        animating = true;

        handler.post(new Runnable() {
            double lastX = 0;
            double lastY = 0;

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Clamped so the last frame evaluates the curve exactly at duration.
                double t = Math.min(duration, now - startTime);
                double x = curve.calculate(t, 0, changeX, duration);
                double y = curve.calculate(t, 0, changeY, duration);

                scrollBy(x - lastX, y - lastY);

                lastX = x;
                lastY = y;

                if (t < duration) {
                    handler.post(this);
                } else {
                    animating = false;
                    offset = target;
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All drawing is shifted right by padding, so x 0 is the bar start.
        canvas.translate(padding, 0);

        // draw bar
        barStart.x = 0;
        barStart.y = viewHeight / 2f;
        barEnd.x = getBarWidth();
        barEnd.y = viewHeight / 2f;

        barPaint.setStrokeWidth(barStrokeWidth);
        canvas.drawLine(barStart.x, barStart.y, barEnd.x, barEnd.y, barPaint);
        barPaint.setStrokeWidth(tickStrokeWidth);

        // draw ticks
        for (int i = 0; i < tickCount; ++i) {
            // Example: a 500 px bar with 11 ticks puts tick 3 at 500 / 10 * 3 = 150.
            float x = (float) getBarWidth() / (tickCount - 1) * i;
            barStart.y = (viewHeight - tickLength) / 2f;
            barEnd.y = barStart.y + tickLength;

            barStart.x = x;
            barEnd.x = x;
            canvas.drawLine(barStart.x, barStart.y, x, barEnd.y, barPaint);
        }

        // draw thumb
        thumbRect.set(offset - thumbWidth / 2f, (viewHeight - thumbHeight) / 2f,
                offset + thumbWidth / 2f, (viewHeight - thumbHeight) / 2f + thumbHeight);
        // The thumb rect is centred on offset and on viewHeight, and a corner radius of half its
        // width rounds its ends.
        canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning touching keeps the event stream after ACTION_DOWN and returns false on
        // ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // no release callback
                }
            });
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Touch x in bar coordinates, matching the padding shift in onDraw.
            touchX = Math.round(event.getX() - padding);

            float x = -1;
            // Takes the first tick within half a gap of the touch, using the index field as the
            // loop counter. With 50 px gaps, touchX 163 selects tick 3 (13 < 25); a touch exactly
            // midway, such as 175, is 25 from both neighbours and selects none, leaving index at
            // tickCount.
            for (index = 0; index < tickCount; ++index) {
                x = (float) getBarWidth() / (tickCount - 1) * index;
                float xMin = (float) getBarWidth() / (tickCount - 1) / 2f;
                if (Math.abs(touchX - x) < xMin) {
                    break;
                }
            }
            // no tick close enough to the touch
            if (index >= tickCount) {
                x = -1;
            }

            // Moves made during an animation or onto the current tick are dropped; lastIndex is
            // unchanged then, so a later move event can still start the change.
            if (!animating && x != -1) {
                if (index != lastIndex) {
                    lastIndex = index;

                    int target = Math.round(x);
                    // The change is relative to the current offset, and the target is rounded to
                    // whole pixels.
                    animateTo(x - offset, 0, 80, target);
                }
            }
        }

        return touching;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: width 504 with padding 2 gives a 500 px bar, so lastIndex 4 yields offset 200.
        super.onSizeChanged(w, h, oldw, oldh);
        // Places the thumb on the selected tick for the new width.
        offset = Math.round(getBarWidth() / ((float)tickCount - 1) * lastIndex);
    }

    /**
     * No range check: an index above tickCount - 1 puts the thumb past the bar end, and a running
     * animation keeps moving offset and finally sets its own target.
     */
    public void setNowPosition(int nowIndex){
        lastIndex = nowIndex;
        // Places the thumb at once without animation. Before layout the offset is set again once
        // the size is known.
        float x = getBarWidth() / ((float)tickCount - 1) * nowIndex;
        offset = Math.round(x);
        invalidate();
    }

    public interface OnSeekListener {
    }
}
