/*
 * A RecyclerView that, while its border lock is on, only takes gestures whose ACTION_DOWN lands in
 * a strip along its bottom edge. All later events of that gesture follow the same decision.
 */
package com.fentalix.mediafilemanage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

public class MySelectedRecyclerView extends RecyclerView {
    private boolean isTouchBorderLock = true;//事件点在底边区域（高度borderHeight）内时正常分发，其他区域拦截touch事件
    private int borderHeight = 70;//判断touch在最下方边界
    private boolean isGestureInBorder = false;

    public MySelectedRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MySelectedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySelectedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The dp default is turned into pixels once, here.
        borderHeight = DensityUtil.dp2px(getContext(), borderHeight);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isTouchBorderLock) {
            // At 70dp and density 3 (210 px), a 600 px tall view only passes gestures starting with y above
            // 390. Returning false for other gestures leaves the gesture unclaimed, so the children
            // never see it.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Stored so the move and up events of the gesture follow the decision made on its
                // down event.
                isGestureInBorder = ev.getY() > getHeight() - borderHeight;
            }
            if (isGestureInBorder) {
                return super.dispatchTouchEvent(ev);
            } else {
                return false;
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public boolean isTouchBorderLock() {
        return isTouchBorderLock;
    }

    public void setTouchBorderLock(boolean touchBorderLock) {
        isTouchBorderLock = touchBorderLock;
    }

    /**
     * Takes pixels and does no dp conversion, unlike the default.
     */
    public void setBorderHeight(int borderHeight) {
        this.borderHeight = borderHeight;
    }
}
