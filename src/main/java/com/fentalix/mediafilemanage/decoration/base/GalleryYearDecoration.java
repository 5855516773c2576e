/*
 * Draws year header views for GalleryDecoration, which calls drawDecoration for each visible child
 * that starts a year group. Views come from the group listener, are measured once, cached by the
 * group's first position and reused on later draws without rebinding. When
 * MediaFileConfig.IS_SMALL_FIRST_YEAR_DECORATION is set, the header built for position 0 is made
 * shorter by smallFirstYearScale.
 */
package com.fentalix.mediafilemanage.decoration.base;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.decoration.SectionDecoration;

public class GalleryYearDecoration extends BaseDecoration {
    private CacheUtil<View> mHeadViewCache = new CacheUtil();
    private SectionDecoration.PowerGroupListener mGroupListener;

    private View getGroupView(int position) {
        return this.mGroupListener != null ? this.mGroupListener.getGroupView(position) : null;
    }

    /**
     * The height is mGroupHeight, or for position 0 with small first years on, mGroupHeight times
     * smallFirstYearScale truncated to an int: 120 with a scale of 0.5 gives 60. The view is then
     * measured exactly to that height and the given width.
     */
    private void measureAndLayoutView(View view, int left, int width, int position) {
        view.setDrawingCacheEnabled(true);
        int finalGroupHeight = mGroupHeight;
        if (MediaFileConfig.IS_SMALL_FIRST_YEAR_DECORATION && position == 0) {
            finalGroupHeight = (int) (finalGroupHeight * MediaFileConfig.smallFirstYearScale);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(width, finalGroupHeight));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(finalGroupHeight, View.MeasureSpec.EXACTLY));
        view.layout(left, 0, width, finalGroupHeight);
    }

    /**
     * Returns without drawing when the listener gives no view. A cached view is drawn as it was
     * first bound, and the scaling check is given position, not the group start.
     */
    public void drawDecoration(Canvas canvas, int position, int left, int top, int right) {
        int firstInGroup = this.getFirstInGroupWithCash(position);
        View groupView = null;
        if (this.mHeadViewCache.get(firstInGroup) == null) {

            groupView = this.getGroupView(firstInGroup);
            if (groupView == null) {
                return;
            }

            this.measureAndLayoutView(groupView, left, right, position);
            this.mHeadViewCache.put(firstInGroup, groupView);
        } else {
            groupView = (View) this.mHeadViewCache.get(firstInGroup);
        }

        // Moves to the child's top to draw and then back, so the caller's canvas ends where it
        // started.
        canvas.translate(0.0F, (float) top);
        groupView.draw(canvas);
        canvas.translate(0.0F, (float) (-top));
    }

    @Override
    public String getGroupName(int position) {
        return this.mGroupListener != null ? this.mGroupListener.getGroupName(position) : null;
    }

    public static class Builder {
        GalleryYearDecoration mDecoration;

        private Builder(SectionDecoration.PowerGroupListener listener) {
            this.mDecoration = new GalleryYearDecoration(listener);
        }

        public static Builder init(SectionDecoration.PowerGroupListener listener) {
            return new Builder(listener);
        }

        public GalleryYearDecoration build() {
            return this.mDecoration;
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

    }

    private GalleryYearDecoration(SectionDecoration.PowerGroupListener listener) {
        this.mGroupListener = listener;
    }
}
