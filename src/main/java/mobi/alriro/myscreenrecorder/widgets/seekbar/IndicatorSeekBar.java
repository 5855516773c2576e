/*
 * Keeps a float progress clamped to min..max, draws it as a line with tick dots, labels and a
 * thumb, and turns touches into progress. Every change passes through changeProgress, which
 * clamps, skips a value that has not changed, redraws and sends the listener a SeekParams with the
 * rounded progress, the nearest tick and its text. Touch positions become values through trackLeft
 * and trackWidth. On release the value is moved again to the nearest tick, so a drag ends with a
 * second onSeeking before onStopTracking.
 */
package mobi.alriro.myscreenrecorder.widgets.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.myscreenrecorder.R;

/**
 * A seek bar with ticks: progress runs from min to max (attributes isb_min, isb_max, default 0 and
 * 100), the thumb snaps to the nearest of isb_ticks_count ticks when the finger lifts, and each
 * tick may carry a text drawn below it (isb_tick_texts, or customTickTexts).
 */
public class IndicatorSeekBar extends View {
    private float min;
    private float max;
    private float progress;
    private int tickCount;
    private String[] tickTexts;
    private OnSeekChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float tickRadius;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100);
        // The initial progress is kept as read; it is clamped only when a later change goes
        // through changeProgress.
        progress = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min);
        // With 0 or 1 ticks nothing snaps on release, and getClosestIndex gives 0.
        tickCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
        CharSequence[] texts = a.getTextArray(R.styleable.IndicatorSeekBar_isb_tick_texts);
        if (texts != null) {
            tickTexts = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                tickTexts[i] = texts[i].toString();
            }
        }
        a.recycle();
        thumbRadius = DpUtil.dp2px(context, 8);
        tickRadius = DpUtil.dp2px(context, 2);
        trackPaint.setColor(Color.parseColor("#4D4D4D"));
        trackPaint.setStrokeWidth(DpUtil.dp2px(context, 2));
        progressPaint.setColor(Color.parseColor("#FF6C16"));
        progressPaint.setStrokeWidth(DpUtil.dp2px(context, 2));
        textPaint.setColor(Color.parseColor("#BBBBBB"));
        textPaint.setTextSize(DpUtil.sp2px(context, 11));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        requestLayout();
        invalidate();
    }

    public void customTickTexts(String[] texts) {
        tickTexts = texts;
        requestLayout();
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    /**
     * Moves the thumb without snapping; the listener hears of it as not from the user.
     */
    public void setProgress(float progress) {
        changeProgress(progress, false);
    }

    /**
     * The tick nearest the progress, 0 when the bar has fewer than two ticks.
     */
    public int getClosestIndex() {
        if (tickCount < 2 || max <= min) {
            return 0;
        }
        // Example: min 0, max 100, 5 ticks and progress 60 give round(0.6*4) = round(2.4) = 2, the
        // tick at 50.
        return Math.round((progress - min) / (max - min) * (tickCount - 1));
    }

    private void changeProgress(float value, boolean fromUser) {
        value = Math.max(min, Math.min(max, value));
        // An unchanged value sends no onSeeking, so snapping to a tick the thumb already sits on
        // is silent.
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = progress;
            params.fromUser = fromUser;
            params.thumbPosition = getClosestIndex();
            // The tick text is set only when the texts reach that index; otherwise tickText stays
            // null.
            if (tickTexts != null && params.thumbPosition < tickTexts.length) {
                params.tickText = tickTexts[params.thumbPosition];
            }
            listener.onSeeking(params);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Padding and a thumb radius on each side are kept out, so the thumb at min or max is
        // drawn whole. The minimum of 1 keeps the touch mapping free of division by zero.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(float value) {
        // When max is not above min, every value is drawn at the left end.
        return trackLeft() + (max > min ? (value - min) / (max - min) : 0) * trackWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float h = 2 * thumbRadius + getPaddingTop() + getPaddingBottom();
        if (tickTexts != null) {
            // Room for the tick texts below the thumb; onDraw puts their baseline 1.3 text sizes
            // below the thumb's bottom.
            h += textPaint.getTextSize() * 1.6f;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(h), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + thumbRadius;
        float left = trackLeft();
        float right = left + trackWidth();
        float x = xOf(progress);
        canvas.drawLine(left, cy, right, cy, trackPaint);
        canvas.drawLine(left, cy, x, cy, progressPaint);
        for (int i = 0; i < tickCount; i++) {
            // Ticks are spaced evenly over the track, the same spacing getClosestIndex uses, so a
            // snapped thumb lands on a dot.
            float tx = tickCount < 2 ? left : left + trackWidth() * i / (tickCount - 1);
            // A tick at or left of the thumb takes the progress colour.
            canvas.drawCircle(tx, cy, tickRadius, tx <= x ? progressPaint : trackPaint);
            if (tickTexts != null && i < tickTexts.length) {
                canvas.drawText(tickTexts[i], tx, cy + thumbRadius + textPaint.getTextSize() * 1.3f, textPaint);
            }
        }
        canvas.drawCircle(x, cy, thumbRadius, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Example: padding 0, thumb radius 24 px and width 648 give a 600 px track starting at x
        // 24, so a touch at 324 on 0..100 is 50. Values off the track are clamped by
        // changeProgress.
        float value = min + (event.getX() - trackLeft()) / trackWidth() * (max - min);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTracking(this);
                }
                changeProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                changeProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changeProgress(value, true);
                if (tickCount >= 2) {
                    // Snaps to the nearest tick: with 5 ticks on 0..100, a release at 60 moves to
                    // 50.
                    changeProgress(min + (max - min) * getClosestIndex() / (tickCount - 1), true);
                }
                if (listener != null) {
                    listener.onStopTracking(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
