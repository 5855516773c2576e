/*
 * Draws each group's header view over the first visible item of that group in a RecyclerView,
 * draws a divider over other items, and can draw a year header from a GalleryYearDecoration on
 * top. Header views come from the group listener, are measured once and kept in mHeadViewCache,
 * keyed by the group's first position. Each header draw also records the bounds of the header and
 * its children in stickyHeaderPosArray, and onTouchEvent later reads those bounds to report which
 * header or header child was tapped, so taps only register after a draw. getItemOffsets adds
 * spacing above the first row and below the last.
 */
package com.fentalix.mediafilemanage.decoration.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.decoration.SectionDecoration;

import app.player.GlobalConfig;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GalleryDecoration extends BaseDecoration {
    /**
     * Header views keyed by the first position of their group, reused across frames until
     * clearCache is called.
     */
    private CacheUtil<View> mHeadViewCache = new CacheUtil();
    private int defualt_count;
    private boolean isRightClick;
    /**
     * Right edge of the drawn headers, set on each header draw; onTouchEvent ignores touches to
     * its right, and it stays 0 until the first header is drawn.
     */
    private int leftBarWidth;
    /**
     * Optional; while null, no year headers are drawn.
     */
    private GalleryYearDecoration yearDecoration;
    private SectionDecoration.PowerGroupListener mGroupListener;

    /**
     * Draws the header for the group that contains position, with the header's top at the child's
     * top. A cached view is rebound through onBindView when the listener is a
     * GalleryGroupListener, but a newly built view is measured and cached without that call. When
     * the listener gives no view, nothing is drawn and no click bounds are recorded.
     */
    private void drawDecoration(Canvas canvas, int position, int left, int top, int right, int bottom) {
        // Headers span to the right edge, which bounds where a tap on them is taken.
        this.leftBarWidth = right;
        int firstInGroup = this.getFirstInGroupWithCash(position);
        View groupView = null;
        if (this.mHeadViewCache.get(firstInGroup) == null) {
            groupView = this.getGroupView(firstInGroup);
            if (groupView == null) {
                return;
            }

            this.measureAndLayoutView(groupView, left, right);
            this.mHeadViewCache.put(firstInGroup, groupView);
        } else {
            groupView = (View) this.mHeadViewCache.get(firstInGroup);
            if (this.mGroupListener instanceof GalleryGroupListener) {
                ((GalleryGroupListener) this.mGroupListener).onBindView(groupView, firstInGroup);
            }
        }

        // The view was laid out at y = 0, so the canvas is moved down to the child's top and then
        // moved back, keeping later drawing on this canvas in place.
        canvas.translate(0.0F, (float) top);
        groupView.draw(canvas);
        canvas.translate(0.0F, (float) (-top));
        // Click bounds are only recorded when a group click listener is set.
        if (this.mOnGroupClickListener != null) {
            this.setClickInfo(groupView, left, top, position);
        }

    }


    private View getGroupView(int position) {
        return this.mGroupListener != null ? this.mGroupListener.getGroupView(position) : null;
    }

    /**
     * Sizes the view to exactly width by mGroupHeight. Width is the right edge from onDrawOver,
     * and because left is passed as 0 there, the right coordinate and the width are the same.
     */
    private void measureAndLayoutView(View view, int left, int width) {
        view.setDrawingCacheEnabled(true);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, mGroupHeight));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
        view.layout(left, 0, width, mGroupHeight);
    }

    /**
     * Stores, under the adapter position, the header's top and the bounds of each descendant that
     * has an id, offset by the header's left and top into RecyclerView coordinates. Each draw
     * replaces the earlier entry for the same position.
     */
    private void setClickInfo(View view, int left, int top, int position) {
        Object detailList = new ArrayList();
        Iterator iterator = this.getChildViewWithId(view).iterator();

        while (iterator.hasNext()) {
            View child = (View) iterator.next();
            int childTop = child.getTop() + top;
            int childBottom = child.getBottom() + top;
            int childLeft = child.getLeft() + left;
            int childRight = child.getRight() + left;
            ((List) detailList).add(new ClickInfo.DetailInfo(child.getId(), childLeft, childRight, childTop, childBottom));
        }
        ClickInfo clickInfo = new ClickInfo(top, (List) detailList);
        clickInfo.mGroupId = view.getId();
        stickyHeaderPosArray.put(position, clickInfo);
    }

    public void clearCache() {
        this.mHeadViewCache.clean();
    }

    /**
     * Returns an empty list for a null view or one that is not a ViewGroup; a nested ViewGroup
     * that has an id is both collected and walked.
     */
    public List<View> getChildViewWithId(View view) {
        ArrayList result = new ArrayList();
        if (view != null && view instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) view;
            LinkedList queue = new LinkedList();
            queue.add(root);

            // Breadth-first walk collecting every descendant that has an id
            while (!queue.isEmpty()) {
                ViewGroup group = (ViewGroup) queue.removeFirst();

                for (int index = 0; index < group.getChildCount(); ++index) {
                    View child = group.getChildAt(index);
                    if (child instanceof ViewGroup) {
                        queue.addLast((ViewGroup) group.getChildAt(index));
                    }

                    // -1 is View.NO_ID, so views without an id are skipped.
                    if (child.getId() != -1) {
                        result.add(child);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public String getGroupName(int position) {
        return this.mGroupListener != null ? this.mGroupListener.getGroupName(position) : null;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Positions go through getRealPosition before the top and last line checks.
        int position = this.getRealPosition(parent.getChildAdapterPosition(view));
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager != null) {
            int itemCount = layoutManager.getItemCount();
            // Only the first three positions are checked, and each one on the top line gets 10dp
            // of extra space above.
            if (position >= 0 && position <= 2 && this.isTopLine(position)) {
                outRect.top += DensityUtil.dp2px(GlobalConfig.context, 10.0f);
            }

            // The difference test passes the last three item positions plus position == itemCount:
            // with 20 items, positions 17 to 20 pass, and isLastLine then decides.
            if (itemCount != 0 && itemCount - position >= 0 && itemCount - position <= 3 && this.isLastLine(position, itemCount - 1)) {
                // A galleryBottomPadding of -1 selects the 100dp default; any other value is added
                // as pixels as it is.
                if (MediaFileConfig.galleryBottomPadding == -1) {
                    outRect.bottom += DensityUtil.dp2px(GlobalConfig.context, 100.0f);
                } else {
                    outRect.bottom += MediaFileConfig.galleryBottomPadding;
                }
            }

        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int childCount = parent.getChildCount();
        // Headers span from x = 0 to the list's inner right edge.
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int index = 0; index < childCount; ++index) {
            View child = parent.getChildAt(index);
            int adapterPosition = parent.getChildAdapterPosition(child);
            int position = this.getRealPosition(adapterPosition);
            if (this.isFirstInGroup(position)) {
                // The header gets the child's top, and the bottom passed is 10 px above the
                // child's bottom.
                this.drawDecoration(canvas, position, 0, child.getTop(), right, child.getBottom() - 10);
            } else {
                this.drawDivide(canvas, parent, child, position, 0, right);
            }

            // The year header is drawn after the section header at the same child top, so it
            // paints over it.
            if (this.yearDecoration != null) {
                if (position >= 0 && this.yearDecoration.isFirstInGroup(position)) {
                    this.yearDecoration.drawDecoration(canvas, position, 0, child.getTop(), right);
                }
            }

        }

    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        // Returns true and reports a click for the first recorded header whose band contains the
        // touch. That band runs from its top to top + mGroupHeight, and x must be at or left of
        // leftBarWidth, the right edge of the drawn headers.
        Iterator iterator = stickyHeaderPosArray.entrySet().iterator();

        ClickInfo clickInfo;
        float y;
        float x;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            Map.Entry entry = (Map.Entry) iterator.next();
            clickInfo = stickyHeaderPosArray.get(entry.getKey());
            y = event.getY();
            x = event.getX();
            // Example: with mGroupHeight 40 and a header recorded at top 100, a touch with y from
            // 100 to 140 and x up to leftBarWidth matches.
            int headerTop = clickInfo.mBottom;
            if (headerTop <= y && y <= headerTop + mGroupHeight && x <= this.leftBarWidth) {
                List<ClickInfo.DetailInfo> detailInfoList = clickInfo.mDetailInfoList;
                // When no children were recorded, the whole group is reported.
                if (detailInfoList != null && detailInfoList.size() != 0) {
                    Iterator detailIterator = clickInfo.mDetailInfoList.iterator();

                    ClickInfo.DetailInfo detailInfo;
                    // Stops at the first recorded child whose bounds contain the touch, edges
                    // included, and reports that child's id.
                    do {
                        if (!detailIterator.hasNext()) {
                            // No child view was hit, report the whole group
                            this.onGroupClick((Integer) entry.getKey(), clickInfo.mGroupId);
                            return true;
                        }

                        detailInfo = (ClickInfo.DetailInfo) detailIterator.next();
                    } while (detailInfo.top > y || y > detailInfo.bottom || detailInfo.left > x || detailInfo.right < x);


                    this.onGroupClick((Integer) entry.getKey(), detailInfo.id);
                    return true;
                }


                this.onGroupClick((Integer) entry.getKey(), clickInfo.mGroupId);
                return true;
            }
        } while (true);
    }

    /**
     * Only passes the flag on to mHeadViewCache.
     */
    public void setCacheEnable(boolean enable) {
        this.mHeadViewCache.isCacheable(enable);
    }

    /**
     * Configures a decoration that is created at init; build returns that same instance, so
     * setters called after build still change it.
     */
    public static class Builder {
        GalleryDecoration mDecoration;

        private Builder(SectionDecoration.PowerGroupListener listener) {
            this.mDecoration = new GalleryDecoration(listener);
        }

        public static Builder init(SectionDecoration.PowerGroupListener listener) {
            return new Builder(listener);
        }

        public GalleryDecoration build() {
            return this.mDecoration;
        }

        public Builder resetSpan(RecyclerView recyclerView, GridLayoutManager manager) {
            this.mDecoration.resetSpan(recyclerView, manager);
            return this;
        }

        public Builder setCacheEnable(boolean enable) {
            this.mDecoration.setCacheEnable(enable);
            return this;
        }

        /**
         * Sets the stored color and the divider paint's color together.
         */
        public Builder setDivideColor(@ColorInt int color) {
            this.mDecoration.mDivideColor = color;
            this.mDecoration.mDividePaint.setColor(color);
            return this;
        }

        public Builder setDivideHeight(int height) {
            this.mDecoration.mDivideHeight = height;
            return this;
        }

        public Builder setGroupHeight(int height) {
            this.mDecoration.mGroupHeight = height;
            return this;
        }

        /**
         * Negative counts are ignored, leaving the earlier value.
         */
        public Builder setHeaderCount(int headerCount) {
            if (headerCount >= 0) {
                this.mDecoration.mHeaderCount = headerCount;
            }

            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            this.mDecoration.setOnGroupClickListener(listener);
            return this;
        }

        public Builder setYearDecoration(GalleryYearDecoration decoration) {
            this.mDecoration.yearDecoration = decoration;
            return this;
        }


    }

    /**
     * Listener variant that lets a cached header view be rebound to another group before it is
     * redrawn.
     */
    public interface GalleryGroupListener extends SectionDecoration.PowerGroupListener {
        void onBindView(View view, int position);
    }

    private GalleryDecoration(SectionDecoration.PowerGroupListener listener) {
        this.mGroupListener = listener;
    }
}
