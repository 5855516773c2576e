/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime through
 * setScrollEnabled; horizontal scrolling is left untouched.
 */
package mobi.alriro.myscreenrecorder.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts as true, so the manager scrolls like its parent until it is told not to.
     */
    private boolean isScrollEnabled = true;

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * 是否允许滚动
     */
    @Override
    public boolean canScrollVertically() {
        // Both this flag and the parent's orientation check must allow vertical scrolling.
        return isScrollEnabled && super.canScrollVertically();
    }

    /**
     * 设置是否允许滚动
     */
    public void setScrollEnabled(boolean flag) {
        isScrollEnabled = flag;
    }
}
