/*
 * Draws a 1dp light-gray divider below each visible row except the last. getItemOffsets reserves
 * that height at the bottom of every item, and onDraw paints into the gap. The height is computed
 * from GlobalConfig.context when the object is built, so that context must be set before
 * construction.
 */
package com.fentalix.mediafilemanage.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import app.player.GlobalConfig;

public class ItemDecoration extends RecyclerView.ItemDecoration  {
    private int height;
    public Paint paint;

    public ItemDecoration() {
        paint = new Paint();
        paint.setColor(0xfff7f7f7);
        height = DensityUtil.dp2px(GlobalConfig.context, 1f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, the last included, gets the bottom offset; only the drawing skips the last
        // one.
        outRect.bottom =  height;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth()-parent.getPaddingRight();
        int top;
        int bottom;
        // Stopping at childCount - 1 skips the last attached child, which is not always the last
        // adapter item.
        for (int i = 0; i < childCount-1; i++) {
            top = parent.getChildAt(i).getBottom();
            bottom = top+height;
            c.drawRect(left,top,right,bottom,paint);
        }
    }
}
