package gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger turn. The rotation is the turn, in degrees (clockwise on screen), since the
 * previous event the listener was told of.
 */
public class RotateDetector {
    private final RotateListener listener;
    private boolean inProgress;
    private float lastAngle;
    private float rotation;

    public RotateDetector(Context context, RotateListener listener) {
        this.listener = listener;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            lastAngle = angle(event);
            rotation = 0;
            inProgress = listener.onRotateBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE && inProgress && event.getPointerCount() >= 2) {
            float angle = angle(event);
            float delta = angle - lastAngle;
            // Crossing the ±180 line is a small turn, not a full one.
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            rotation = delta;
            if (listener.onRotate(this)) {
                lastAngle = angle;
            }
        } else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) && inProgress) {
            inProgress = false;
            listener.onRotateEnd(this);
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface RotateListener {
        boolean onRotateBegin(RotateDetector detector);

        /**
         * Returning true takes the turn so far; false lets it add up with the next events.
         */
        boolean onRotate(RotateDetector detector);

        void onRotateEnd(RotateDetector detector);
    }

    public static class SimpleRotateListener implements RotateListener {
        @Override
        public boolean onRotateBegin(RotateDetector detector) {
            return true;
        }

        @Override
        public boolean onRotate(RotateDetector detector) {
            return false;
        }

        @Override
        public void onRotateEnd(RotateDetector detector) {
        }
    }
}
