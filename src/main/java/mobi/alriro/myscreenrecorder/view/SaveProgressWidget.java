/*
 * A view that draws a circular progress arc, with the whole canvas slowly rotating while the view
 * is running and shown. start and stop set the running flag, and onResume and onPause set the
 * shown flag. The update loop reposts itself on a Handler every 60ms only while both flags are
 * true. Each tick advances the rotation by 2 degrees and redraws.
 */
package mobi.alriro.myscreenrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

public class SaveProgressWidget extends View {

    private int strokeWidth;
    private Paint paint;
    private RectF drawRect;
    /**
     * Progress is in thousandths of a full circle: 250 gives round(0.25 * 360) = 90 degrees of
     * arc.
     */
    private int progress;
    private boolean isRun;
    private boolean isShow;
    private Handler handler;
    private float canvasAngle;

    public SaveProgressWidget(Context context) {
        super(context);
        handler = new Handler();
        drawRect = new RectF();
        iniView();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        drawRect = new RectF();
        iniView();
    }

    private void iniView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = DensityUtil.dip2px(getContext(), 3);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#FF6C16"));
        paint.setStyle(Paint.Style.STROKE);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rotation is around the view centre, so the arc spins in place.
        canvas.rotate(canvasAngle, getWidth() / 2, getHeight() / 2);
        int showAngle = Math.round(progress / 1000f * 360);
        // The arc is inset by the stroke width, so the stroke is not cut off at the view edges.
        drawRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        canvas.drawArc(drawRect, 0, showAngle, false, paint);
    }

    /**
     * The new value is not drawn until the next invalidate, such as the next tick of the spin
     * loop.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void start() {
        isRun = true;
        runUpdate();
    }

    public void stop() {
        isRun = false;
    }

    public void onResume() {
        isShow = true;
        if(isRun) {
            runUpdate();
        }
    }

    public void onPause() {
        isShow = false;
    }

    /**
     * The loop ends once either flag is false; onResume restarts it when the view is still
     * running.
     */
    private void runUpdate() {
        if(!isRun) {
            return;
        }
        if(!isShow) {
            return;
        }
        // Pending callbacks are cleared first, so start and onResume cannot stack two loops at
        // once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(()->{
            // At 2 degrees every 60ms the arc turns about 33 degrees per second, and the angle
            // wraps to 0 once it passes 360.
            canvasAngle += 2;
            if(canvasAngle > 360) {
                canvasAngle = 0;
            }
            invalidate();
            runUpdate();
        }, 60);


    }
}
