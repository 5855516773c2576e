/*
 * Draws a spinning arc whose sweep shows a save progress value. startAnimation starts a background
 * thread that wakes every 20 ms and posts to a Handler, so the angle change and invalidate run on
 * the Handler's thread. onDraw rotates the canvas by that angle and sweeps the arc by the
 * progress. stopAnimation only clears the flag, and the loop ends after its current sleep.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import util.ScreenUtil;

/**
 * 保存动画
 */

public class SaveProgressWidget extends View {

    private Paint paint;
    private int strokeWidth;
    private volatile boolean running;
    private volatile Thread ticker;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the view, and
     * posted ticks run there.
     */
    private Handler handler = new Handler();
    private float angle;
    private int progress;

    public SaveProgressWidget(Context context) {
        super(context);
        init();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        strokeWidth = ScreenUtil.dpToPx(getContext(), 4);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#FF5D20"));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void startAnimation() {
        running = true;
        // Each call replaces ticker; an older thread then sees ticker != this and leaves its loop,
        // so only the newest thread keeps posting.
        ticker = new Thread() {
            @Override
            public void run() {
                while (running && ticker == this) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Two degrees per 20 ms tick is roughly 100 degrees a second; after
                            // 360 the next step, 362, wraps to 0.
                            angle += 2;
                            if (angle > 360) {
                                angle = 0;
                            }
                            invalidate();
                        }
                    });
                }
            }
        };
        ticker.start();
    }

    public void stopAnimation() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
        // 进度范围为0~1000
        int progressAngle = Math.round(progress / 1000f * 360f);
        // The oval is inset by the full stroke width so the stroke, which is centred on the path,
        // stays inside the view; progress 250 sweeps 250/1000*360 = 90 degrees from the rotated
        // start.
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth), 0, progressAngle, false, paint);
    }

    public void setProgress(int progress) {
        // No invalidate here; the new sweep appears on the next redraw, such as the next animation
        // tick.
        this.progress = progress;
    }
}
