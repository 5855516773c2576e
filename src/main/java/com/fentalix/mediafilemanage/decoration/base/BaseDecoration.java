package com.fentalix.mediafilemanage.decoration.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Grouping for the header decorations: which positions start a group, grid rows that break at
 * each group, dividers, and taps on drawn headers. Positions are list positions, that is adapter
 * positions less mHeaderCount.
 */
public abstract class BaseDecoration extends RecyclerView.ItemDecoration {
    protected int mGroupHeight = 120;
    protected int mHeaderCount = 0;
    @ColorInt
    protected int mDivideColor = 0xFFCCCCCC;
    protected int mDivideHeight = 0;
    protected Paint mDividePaint = new Paint();
    protected OnGroupClickListener mOnGroupClickListener;
    /**
     * Headers drawn in the last frame, by the position of the item each heads. Cleared at the start
     * of every frame, so only headers on screen can be tapped.
     */
    protected Map<Integer, ClickInfo> stickyHeaderPosArray = new HashMap<>();

    private GridLayoutManager gridManager;
    private RecyclerView touchParent;

    public BaseDecoration() {
        mDividePaint.setColor(mDivideColor);
    }

    public abstract String getGroupName(int position);

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        mOnGroupClickListener = listener;
    }

    protected void onGroupClick(int position, int viewId) {
        if (mOnGroupClickListener != null) {
            mOnGroupClickListener.onClick(position, viewId);
        }
    }

    /**
     * Called with each tap on the list; true when it hit a header and is consumed.
     */
    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    protected int getRealPosition(int position) {
        return position - mHeaderCount;
    }

    /**
     * True for the first item of the list and for every item whose group differs from the one
     * before it. Positions without a group are never first.
     */
    protected boolean isFirstInGroup(int position) {
        if (position < 0) {
            return false;
        }
        String name = getGroupName(position);
        if (name == null) {
            return false;
        }
        return position == 0 || !TextUtils.equals(name, getGroupName(position - 1));
    }

    /**
     * The first position of the group holding the given one.
     */
    protected int getFirstInGroupWithCash(int position) {
        int first = Math.max(position, 0);
        while (first > 0 && !isFirstInGroup(first)) {
            first--;
        }
        return first;
    }

    /**
     * True when the item sits in the first row of the list.
     */
    protected boolean isTopLine(int position) {
        if (gridManager == null) {
            return position == 0;
        }
        return gridManager.getSpanSizeLookup().getSpanGroupIndex(position + mHeaderCount, gridManager.getSpanCount()) == 0;
    }

    /**
     * True when the item sits in the same row as the last item, lastIndex.
     */
    protected boolean isLastLine(int position, int lastIndex) {
        if (gridManager == null) {
            return position == lastIndex;
        }
        GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
        int spanCount = gridManager.getSpanCount();
        return lookup.getSpanGroupIndex(position + mHeaderCount, spanCount) == lookup.getSpanGroupIndex(lastIndex + mHeaderCount, spanCount);
    }

    /**
     * Makes every group start a new grid row: the last item of a group takes the rest of its row.
     * Rows before mHeaderCount take the full width.
     */
    public void resetSpan(RecyclerView recyclerView, GridLayoutManager manager) {
        gridManager = manager;
        final int spanCount = manager.getSpanCount();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int adapterPosition) {
                int position = getRealPosition(adapterPosition);
                if (position < 0) {
                    return spanCount;
                }
                if (isFirstInGroup(position + 1)) {
                    return spanCount - (position - getFirstInGroupWithCash(position)) % spanCount;
                }
                return 1;
            }
        });
    }

    /**
     * Draws the divider above an item that starts a row inside its group.
     */
    protected void drawDivide(Canvas canvas, RecyclerView parent, View childView, int position, int left, int right) {
        if (mDivideHeight <= 0 || position < 0) {
            return;
        }
        int spanCount = gridManager == null ? 1 : gridManager.getSpanCount();
        if ((position - getFirstInGroupWithCash(position)) % spanCount != 0) {
            return;
        }
        mDividePaint.setColor(mDivideColor);
        canvas.drawRect(left, childView.getTop() - mDivideHeight, right, childView.getTop(), mDividePaint);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        stickyHeaderPosArray.clear();
        if (touchParent != parent) {
            touchParent = parent;
            // Taps are looked at before the items get them, so a header drawn over the items
            // takes its own taps.
            final GestureDetector detector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return onTouchEvent(e);
                }
            });
            parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    return detector.onTouchEvent(e);
                }
            });
        }
    }
}
