/*
 * Draws the timeline ruler strip: dots, short ticks and time labels across the visible time range,
 * plus a "current time / duration" readout. setScale turns a pixel scale into a tick spacing
 * (interval and level) and fixes the text baseline. setTimeMapper and setVisibleRange supply the
 * time-to-x mapping and the window that draw walks. draw picks dots, ticks or labels by level and
 * by how many intervals fit in the duration, while drawScrollBackground and drawTimeInfo paint the
 * strip background and the readout separately. Because setVisibleRange needs the mapper and the
 * interval, and text needs the baseline, the working order is setTimeMapper, setScale,
 * setVisibleRange, then the draw calls.
 */
package biz.renvania.materialtracks;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间刻度
 */

public class TrackTimeRuler {

    /**
     * Read during field initialisation, so TrackResources.context must be set before any ruler is
     * constructed; the dimension lookups and dp conversions below depend on it.
     */
    protected Context context = TrackResources.context;

    protected float measureHeight = context.getResources().getDimension(R.dimen.track_time_measure_height);
    protected int measureHeightPx = (int) measureHeight;
    protected int measureBottomPx = (int) measureHeight;

    /**
     * 长刻度大小
     */
    protected float longTick = DensityUtil.dip2px(context, 5);
    /**
     * 短刻度大小
     */
    protected float shortTick = DensityUtil.dip2px(context, 4);
    private float lineStroke = DensityUtil.dip2px(context, 2);
    protected float rulerHeight = measureHeight;
    private float dotStroke = DensityUtil.dip2px(context, 2);
    protected Paint tickPaint;
    protected Paint dotPaint;
    protected Paint pointPaint;
    protected Paint textPaint;
    protected Paint fillPaint;
    protected Paint labelPaint;
    /**
     * Current tick spacing in milliseconds, chosen by setScale from intervals. The 10 s default
     * holds until the first setScale.
     */
    private long interval = 10000L;
    private float offset;
    private float scale;
    /**
     * A value of -1 marks the text baseline as not yet computed. setScale fills it in once, and
     * drawLabel and drawTimeInfo place their text on it.
     */
    private float baseline = -1;
    protected long duration;
    /**
     * Time window in milliseconds that draw walks, set by setVisibleRange with one interval of
     * margin on each side.
     */
    private long viewStart, viewEnd;

    public TrackTimeRuler() {
        tickPaint = new Paint();
        tickPaint.setStrokeWidth(lineStroke);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);

        dotPaint = new Paint();
        dotPaint.setStrokeWidth(dotStroke);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);

        pointPaint = new Paint();
        pointPaint.setColor(TrackResources.getBackgroundColor());
        pointPaint.setStrokeWidth(dotStroke);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);

        float textSize = context.getResources().getDimension(R.dimen.play_text_font_size);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(TrackResources.boldTypeface);

        tickPaint.setTextSize(textSize + DensityUtil.sp2px(context, 1));
        tickPaint.setTypeface(TrackResources.boldTypeface);


        fillPaint = new Paint();
        fillPaint.setColor(TrackResources.getBackgroundColor());
        fillPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setTextSize(textSize);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTypeface(TrackResources.boldTypeface);
        // The seconds and minute formats show only minute and second fields, which a whole-hour
        // zone offset leaves unchanged. The hour and millis formats use GMT so that H shows
        // elapsed hours; for example, 3,725,000 ms formats as 1:02:05.
        secondsFormat = new SimpleDateFormat("ss", Locale.US);
        secondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        minuteFormat = new SimpleDateFormat("mm:ss", Locale.US);
        minuteFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        hourFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
        hourFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        millisFormat = new SimpleDateFormat("mm:ss.SSS", Locale.US);
        millisFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        tickPaint.setColor(Color.parseColor("#6F6F6F"));
        dotPaint.setColor(Color.parseColor("#6F6F6F"));
        labelPaint.setColor(Color.parseColor("#6F6F6F"));
        textPaint.setColor(Color.parseColor("#eFeFeF"));
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(TrackResources.getBackgroundColor());
        shadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        startRect = new Rect();
        leftInset = DensityUtil.dip2px(context, 40);
        rightInset = DensityUtil.dip2px(context, 32);
        scrollPaint = new Paint();
        scrollPaint.setColor(TrackResources.getBackgroundColor());
        scrollRect = new Rect();
        viewWidth = DensityUtil.getScreenWidth(context);
        leftPadding = DensityUtil.dip2px(context, 4);
        topOffset = -DensityUtil.dip2px(context, 4);
        labelPadding = DensityUtil.dip2px(context, 10);
    }

    /**
     * Candidate tick spacings in milliseconds, in ascending order; the index of the chosen entry
     * is level. setScale takes the first entry not below the wanted spacing, so of the two 1000
     * entries only index 2 can become the level, and index 3 is reached only by the coarser-level
     * loop in draw.
     */
    private long intervals[] = {
            100,
            500,
            1000,
            1000,
            5000,
            10 * 1000,
            30 * 1000,
            60 * 1000,
            5 * 60 * 1000,
            10 * 60 * 1000,
            30 * 60 * 1000,
            60 * 60 * 1000
    };
    private int level;
    private float labelPadding;
    protected TimeMapper timeMapper;
    private SimpleDateFormat secondsFormat;
    protected SimpleDateFormat minuteFormat;
    protected SimpleDateFormat hourFormat;
    protected SimpleDateFormat millisFormat;
    protected Paint shadowPaint;
    protected Rect startRect;
    protected int leftInset;
    protected int rightInset;
    protected Paint scrollPaint;
    protected Rect scrollRect;
    private int viewWidth;
    private int leftPadding;
    private int topOffset;
    private int labelWidth;

    public interface TimeMapper {
        double timeToX(double time);

        long xToTime(double pos);
    }

    /**
     * When the duration holds four or fewer whole intervals, every tick position gets a text
     * label, up to 30 of them. Otherwise each position gets a dot, up to 100, and for levels below
     * 8 the coarser entries of intervals are walked to place labels over those dots.
     */
    public void draw(Canvas canvas) {
        if (timeMapper != null && interval != 0) {
            int count = (int) (duration / interval);
            // Rounds viewStart down to a multiple of interval so ticks line up on absolute times;
            // for example, viewStart 12,345 with interval 5,000 starts at 10,000. Java division
            // truncates toward zero, so a negative viewStart rounds up toward 0.
            long start = viewStart / interval * interval;
            if (count <= 4) {
                int labelCount = 0;
                for (; start < viewEnd && labelCount < 30; start += interval, labelCount++) {
                    double x = timeMapper.timeToX(start);
                    if (0 == start) {
                        drawLabel(canvas, "0s", x);
                        continue;
                    }
                    if (level >= 8) {
                        drawLabel(canvas, minuteFormat.format(start), x);
                        continue;
                    }
                    if (level >= 4) {
                        drawLabel(canvas, minuteFormat.format(start), x);
                    } else {
                        drawLabel(canvas, secondsFormat.format(start) + "s", x);
                    }
                }
            } else {
                float sy = (rulerHeight - shortTick) / 2;
                int intervalCount = 0;
                for (; start < viewEnd && intervalCount < 100; start += interval, intervalCount++) {
                    double x = timeMapper.timeToX(start);
                    // Level 8 draws a background-coloured point and a short vertical tick. Level 7
                    // skips the dot at time 0, where the coarser loop below places the 0s label.
                    if (level == 8) {
                        canvas.drawPoint((float) x, rulerHeight / 2, pointPaint);
                        canvas.drawLine((float) x, sy, (float) x, sy + shortTick, tickPaint);
                    } else if (level == 7) {
                        if (start != 0) {
                            canvas.drawPoint((float) x, rulerHeight / 2, dotPaint);
                        }
                    } else {
                        canvas.drawPoint((float) x, rulerHeight / 2, dotPaint);
                    }
                }
                if (level < 8) {
                    int pointCount = 1;
                    // Each coarser spacing is walked on its own, so a time that is a multiple of
                    // several spacings is drawn once per spacing. Indices 1, 4, and 8 and above
                    // draw labels; any other index draws a tick only while pointCount is still 1.
                    for (int i = level + 1; i < intervals.length; i++) {
                        if (intervals[i] <= 0) {
                            break;
                        }
                        start = viewStart / intervals[i] * intervals[i];
                        intervalCount = 0;
                        for (; start < viewEnd && intervalCount < 30; start += intervals[i], intervalCount++) {
                            double x = timeMapper.timeToX(start);
                            if (0 == start) {
                                drawLabel(canvas, "0s", x);
                                continue;
                            }
                            if (i >= 8) {
                                drawLabel(canvas, minuteFormat.format(start), x);
                            } else if (i == 4) {
                                drawLabel(canvas, minuteFormat.format(start), x);
                            } else if (i == 1) {
                                drawLabel(canvas, minuteFormat.format(start), x);
                            } else {
                                if (pointCount == 1) {
                                    canvas.drawPoint((float) x, rulerHeight / 2, pointPaint);
                                    canvas.drawLine((float) x, sy, (float) x, sy + shortTick, tickPaint);
                                }
                                continue;
                            }
                            // Any non-zero label clears pointCount, so once a label is drawn the
                            // unlabelled coarser indices stop adding ticks for the rest of this
                            // draw.
                            pointCount = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Measures the text with tickPaint, then paints a full-height rectangle padded by labelPadding
     * in the background colour, so dots under the label are hidden before the text goes on top.
     */
    private void drawLabel(Canvas canvas, String text, double tx) {
        Rect bounds = new Rect();
        tickPaint.getTextBounds(text, 0, text.length(), bounds);
        float left = (float) (tx - bounds.width() / 2f);
        RectF rectF = new RectF(left - labelPadding, 0, left + bounds.width() + labelPadding, rulerHeight);

        canvas.drawRect(rectF, scrollPaint);

        canvas.drawText(text, (float) (tx - bounds.width() / 2f), baseline, tickPaint);
    }

    /**
     * Translating by the rounded negative scroll keeps the strip on whole pixels. save and restore
     * keep the translation from affecting later drawing.
     */
    public void drawScrollBackground(Canvas canvas, float scrollX, float offset) {
        canvas.save();
        canvas.translate(-Math.round(scrollX), 0);
        int width = DensityUtil.getScreenWidth(context);

        scrollRect.set(0, 0, width, measureHeightPx);
        canvas.drawRect(scrollRect, scrollPaint);
        canvas.restore();
    }

    /**
     * Draws two blurred background boxes behind the readout, one at the left and one at the right
     * edge, before drawing the text.
     */
    public void drawTimeInfo(Canvas canvas, long currentTime) {
        // Uses labelWidth from the previous measurement, so the left box follows the text width
        // one frame late.
        startRect.set(leftPadding - labelWidth, topOffset, leftPadding + labelWidth + leftPadding, measureBottomPx);
        canvas.drawRect(startRect, shadowPaint);
        startRect.set(viewWidth - rightInset, topOffset, (int) (viewWidth - rightInset + rightInset * 1.5f), measureBottomPx);
        canvas.drawRect(startRect, shadowPaint);
        if (currentTime < 0) {
            currentTime = 0;
        }
        // Under one hour (3,600,000 ms) this shows "mm:ss.SSS / mm:ss"; from one hour on, both sides
        // use "H:mm:ss".
        String text = (duration < 3600 * 1000 ? millisFormat : hourFormat).format(currentTime)
                + " / " + (duration < 3600 * 1000 ? minuteFormat : hourFormat).format(duration);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Width changes of 3 px or less are ignored so the box does not jitter as digits change.
        if (Math.abs(bounds.width() - labelWidth) > 3) {
            labelWidth = bounds.width();
        }
        // Subtracting bounds.left puts the ink of the first glyph exactly at leftPadding.
        canvas.drawText(text, leftPadding - bounds.left, baseline, textPaint);
    }

    public int getMeasureHeightPx() {
        return measureHeightPx;
    }

    public float getMeasureHeight() {
        return measureHeight;
    }

    /**
     * The dot and point paints are not touched, so the dots keep their own alpha.
     */
    public void setAlpha(int alpha) {
        tickPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
        labelPaint.setAlpha(alpha);
    }

    /**
     * Only the fill and point paints change; ticks, dots and text keep their colours.
     */
    public void setColor2(int color) {
        fillPaint.setColor(color);
        pointPaint.setColor(color);
    }

    public void setTimeMapper(TimeMapper mapper) {
        timeMapper = mapper;
    }

    /**
     * 设置可视区域
     *
     * @param start
     * @param end
     */
    public void setVisibleRange(float start, float end) {
        // Without a time mapper the range is left unchanged. The margin uses the interval current
        // at call time, so calling this after setScale matches the margin to the new level.
        if (timeMapper != null) {
            viewStart = timeMapper.xToTime(start) - interval;
            viewEnd = timeMapper.xToTime(end) + interval;
        }
    }

    /**
     * 设置像素缩放倍率
     *
     * @param scale
     * @param offset  left to start time offset
     * @param duration
     */
    public void setScale(float scale, float offset, long duration) {
        this.scale = scale;
        this.offset = offset;
        this.duration = duration;

        //最小刻度间距为10dp
        long interval = (long) (DensityUtil.dip2px(context, 10) / scale * 1000.0);
        for (int i = 0; i < intervals.length; i++) {
            if (interval <= intervals[i]) {
                this.interval = intervals[i];
                this.level = i;
                break;
            }
        }
        // Computed only once, from a sample H:mm:ss readout. It centres the text box vertically in
        // rulerHeight and subtracts bounds.top, which is negative above the baseline, to get the
        // baseline.
        if (baseline == -1) {
            String text = hourFormat.format(0) + " / " +
                    hourFormat.format(duration);
            Rect bounds = new Rect();
            labelPaint.getTextBounds(text, 0, text.length(), bounds);
            if (Math.abs(bounds.width() - labelWidth) > 3) {
                labelWidth = bounds.width();
            }
            baseline = (rulerHeight - bounds.height()) / 2 - bounds.top;
        }
    }
}
