package mobi.alriro.myscreenrecorder.floatingball;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Root of the floating ball's window. A finger that moves past the touch slop drags the ball:
 * each move reports its raw delta, and lifting the finger reports onPress so the ball can settle
 * against an edge. A finger lifted without dragging is a tap and reports onRelease.
 */
public class FloatMoveView extends FrameLayout {

    public interface TouchListener {
        void onMove(float dx, float dy);

        /**
         * The drag ended.
         */
        void onPress();

        /**
         * The ball was tapped.
         */
        void onRelease();
    }

    private TouchListener touchListener;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public FloatMoveView(Context context) {
        this(context, null);
    }

    public FloatMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchHandler(TouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates: the window itself moves under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) < touchSlop) {
                    break;
                }
                dragging = true;
                if (touchListener != null) {
                    touchListener.onMove(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) {
                    if (dragging) {
                        touchListener.onPress();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        touchListener.onRelease();
                    }
                }
                dragging = false;
                break;
        }
        return true;
    }
}
