/*
 * A vertical scroll bar that draws a square thumb, as wide as the view, at offset location. Drags
 * go through a GestureDetector, which moves the thumb and reports progress as location /
 * viewHeight. A tap on the thumb asks for a scroll to the top, and setLocation places the thumb
 * from outside progress. At alpha 0 the bar takes no part in touches.
 */
package com.fentalix.mediafilemanage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fentalix.mediafilemanage.R;

public class ScrollBarView extends View {

    private Drawable drawable;
    private Rect drawableLocation;//当前图标位置
    /**
     * Top of the thumb in pixels.
     */
    private int location = 0;
    private onScrollBarListener onScrollBarListener;
    private int iconWidth;
    /**
     * Once set in onSizeChanged, this is the thumb's travel range, i.e. height minus thumb size.
     */
    private int viewHeight;
    private GestureDetector gestureDetector;
    private Handler handler = new Handler();

    public interface onScrollBarListener {
        void onScrollToTop();

        void onScrollChanged(float progress);

        void onScrollChangedEnd(float progress);
    }


    public ScrollBarView(Context context) {
        super(context);
        init();
    }

    public ScrollBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollBarView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScrollBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        drawable = getResources().getDrawable(R.drawable.img_camera_drag);
        drawableLocation = new Rect();
        gestureDetector = new GestureDetector(getContext(), new SingleTapDetector());

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            drawable.setBounds(drawableLocation.left, drawableLocation.top, drawableLocation.right, drawableLocation.bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        iconWidth = w;
        viewHeight = h;

        // Example: a 40x600 view gives a 40x40 thumb and a travel range of 560.
        drawableLocation.set(0, location, w, location + iconWidth);
        viewHeight -= drawableLocation.width();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getAlpha() == 0) {
            return super.onTouchEvent(event);
        }
        // The detector gets every event, the down event included, before the checks below.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A gesture is claimed only when its down event hits the thumb. Otherwise default View
            // handling decides, and if it declines, the rest of the gesture is not delivered here.
            if (drawableLocation.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (onScrollBarListener != null) {
                // Reports the final progress when the finger lifts or the gesture is cancelled.
                onScrollBarListener.onScrollChangedEnd((float) location / viewHeight);
            }
            return true;
        }
        return true;
    }

    public void setLocation(float progress) {
        if (location > 1) {
            location = 1;
        }
        // Example: a range of 560 at progress 0.25 puts the thumb at 140..180.
        location = (int) (viewHeight * progress);
        drawableLocation.set(0, location, iconWidth, location + iconWidth);
        invalidate();
    }

    public void setOnScrollBarListener(ScrollBarView.onScrollBarListener listener) {
        onScrollBarListener = listener;
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The drawable's bounds are set in onDraw from drawableLocation, so the test uses the
            // thumb's last drawn position.
            if (drawable.getBounds().contains((int) e.getX(), (int) e.getY())) {
                if (onScrollBarListener != null) {
                    onScrollBarListener.onScrollToTop();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // The thumb's top follows the finger and is clamped to 0..(height - thumb height).
            // Example: with a 40x600 view, a finger at y 590 gives 560 and progress 1.
            location = (int) e2.getY();
            if (e2.getY() <= 0) {
                location = 0;
            }
            if (e2.getY() >= getMeasuredHeight() - drawable.getBounds().height()) {
                location = getMeasuredHeight() - drawable.getBounds().height();
            }
            drawableLocation.set(0, location, iconWidth, location + iconWidth);
            if (onScrollBarListener != null) {
                onScrollBarListener.onScrollChanged((float) location / viewHeight);
            }
            invalidate();
            return true;
        }
    }


}
