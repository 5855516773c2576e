/*
 * Passes touches that start above this list's top edge (negative y) on to a linked MyRecyclerView.
 * It only does this while such a link is set; other touches scroll this list as usual.
 */
package com.fentalix.mediafilemanage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

public class BottomRecyclerView extends RecyclerView {

    private float downY;
    private int bottomLimit;

    public MyRecyclerView linkedRecyclerView;

    public BottomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public BottomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // downY is captured only on ACTION_DOWN, so the choice below holds for the whole gesture.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        }
        // For a gesture that began above the top edge, events still above it go to both lists.
        // Events that have moved inside this list are consumed without scrolling it.
        if (linkedRecyclerView != null && downY < 0) {
            if (e.getY() < 0) {
                linkedRecyclerView.onTouchEvent(e);
                return super.onTouchEvent(e);
            } else {
                return true;
            }
        } else {
            return super.onTouchEvent(e);
        }
    }

    public void setLinkedRecyclerView(MyRecyclerView linkedRecyclerView) {
        bottomLimit = DensityUtil.getScreenHeight(getContext()) - DensityUtil.dp2px(getContext(), 100);
        this.linkedRecyclerView = linkedRecyclerView;
    }

}
