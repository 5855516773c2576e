/*
 * Draws a horizontal time ruler: evenly spaced ticks across a width the caller supplies, with
 * every fourth tick drawn long and labelled with its share of a total duration. Spacing and sizes
 * start as density-independent values and are turned into pixels once in the constructor. The
 * caller sets the width and total time through the setters, and each later onDraw derives the tick
 * count from them and maps each labelled tick to a point in time.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TickView extends View {


    private int tickWidth=30;
    private int smallTickLength=3;
    private int largeTickLength=10;
    private int strokeWidth=1;
    private int textSize=9;
    private int textY=8;
    private int textOutWidth=36;
    private int textOffsetX=3;

    private Paint tickPaint;
    private long totalTime;
    private int viewWidth;

    private SimpleDateFormat timeFormat;

    private Paint textPaint;




    public TickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The defaults above are dp, and after these lines every size field holds pixels, so a
        // value passed to setTickWidth is used as pixels too.
        tickWidth = DensityUtil.dp2px(getContext(), tickWidth);
        smallTickLength = DensityUtil.dp2px(getContext(), smallTickLength);
        largeTickLength = DensityUtil.dp2px(getContext(), largeTickLength);
        strokeWidth = DensityUtil.dp2px(getContext(), strokeWidth);
        textSize = DensityUtil.dp2px(getContext(),textSize);
        textY = DensityUtil.dp2px(getContext(),textY);
        textOutWidth = DensityUtil.dp2px(getContext(),textOutWidth);
        textOffsetX = DensityUtil.dp2px(getContext(),textOffsetX);

        tickPaint = new Paint();
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(Color.parseColor("#979797"));

        //mm:ss格式
        timeFormat = new SimpleDateFormat("mm:ss");
        // With a zero offset, formatting a millisecond count gives it as elapsed minutes and
        // seconds, where the minutes wrap at 60.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        textPaint =new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);
    }

    public int getTextOutWidth(){
        return textOutWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division drops the remainder, so the last tick lands at or before viewWidth; for
        // example, 600 px wide with 30 px spacing gives 20, with ticks from 0 to 600.
        int maxTickCount = viewWidth / tickWidth;
        int x;
        // every fourth tick is drawn long and gets a time label
        for(int i=0;i<=maxTickCount;i++){
            x = i*tickWidth;
            if(i%4 == 0){
                canvas.drawLine(x,0,x,largeTickLength,tickPaint);
            }else{
                canvas.drawLine(x,0,x,smallTickLength,tickPaint);
            }
        }
        long time;
        int textX;
        String timeText;
        for(int i=0;i<=maxTickCount;i = i+4){
            textX = i*tickWidth+textOffsetX;
            // This maps the tick index linearly to time: with 20 ticks and totalTime 40000 ms, i=4
            // gives 8000 ms, shown as "00:08s". If maxTickCount is 0, the float division 0/0 is
            // NaN and the cast to long turns it into 0.
            time = (long)((  ((float)totalTime) *  i) / maxTickCount );
            timeText = timeFormat.format(time);
            canvas.drawText(timeText+"s",textX,textY,textPaint);
        }
    }

    public void setTickWidth(int tickWidth){
        this.tickWidth = tickWidth;
    }

    /**
     * Read as milliseconds by the formatter. The value is only stored, and the next onDraw uses
     * it.
     */
    public void setTotalTime(long totalTime){
        this.totalTime = totalTime;
    }

    public void setViewWidth(int viewWidth){
        this.viewWidth = viewWidth;
    }

}
