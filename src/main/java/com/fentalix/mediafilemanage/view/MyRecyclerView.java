/*
 * A media-grid RecyclerView that feeds an external scroll bar through OnScrollBarChangedListener.
 * It adds up the scroll offset from onScrolled and estimates the maximum scroll offset from the
 * MediaAdapter's items. From these it reports 0..1 progress, plus alpha and visibility hints that
 * follow the scroll state. setScrollLocation lets the bar drive the list, and feedback is switched
 * off until setScrollLocationEnd is called.
 */
package com.fentalix.mediafilemanage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.adapter.MediaAdapter;
import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;
import com.fentalix.mediafilemanage.bean.MediaBean;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import app.player.GlobalConfig;

public class MyRecyclerView extends RecyclerView {

    /**
     * Cell height of a three-column grid: a third of (screen width - 71dp).
     */
    private int itemHeight;
    private int itemSpaceHeight;
    /**
     * Maximum scroll offset in pixels. It stays -1 until first computed in onScrolled, and
     * setScrollLocation reads it.
     */
    public int totalHeight = -1;

    /**
     * Sum of every dy since the last resetScrolledY, so it equals the true offset only if counting
     * began at the top.
     */
    private int scrolledY;

    private float scrolledThreshol;
    private OnScrollBarChangedListener changedListener;
    private boolean isTouchScrollBar = false;
    /**
     * Item count that totalHeight was last computed for. The -1 start value forces the first
     * computation.
     */
    private int recordSize = -1;

    private Handler handler = new Handler();

    /**
     * Smallest adjusted step seen in the current fling. The alpha is only updated while steps keep
     * shrinking.
     */
    int minDy = Integer.MAX_VALUE;
    private int scrollState = -1;//  -1：手指拖动中    0：惯性滚动中     1：停止滚动

    private boolean isCanTouch = true;//可交互标示,设置false后，拦截所有touch事件


    public MyRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        itemHeight = (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 71)) / 3;
        itemSpaceHeight = DensityUtil.dp2px(GlobalConfig.context, 5);
        scrolledThreshol = DensityUtil.dp2px(GlobalConfig.context, 15);
    }

    public void setChangedListener(OnScrollBarChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Fling speed is cut to 85%, e.g. 4000 px/s becomes 3400.
        return super.fling(velocityX, (int) (velocityY * 0.85));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isCanTouch) {
            return super.onTouchEvent(e);
        }
        return false;
    }

    public boolean isCanTouch() {
        return isCanTouch;
    }

    public void setCanTouch(boolean canTouch, boolean isTouchPause) {
        this.isCanTouch = canTouch;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void resetScrolledY(){
        scrolledY = 0;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // While the bar is dragging the list, scroll states neither change scrollState nor notify
        // the listener.
        if (isTouchScrollBar) {
            return;
        }
        switch (state) {
            case SCROLL_STATE_IDLE:
                //不滚动
                scrollState = 1;
                if (changedListener != null) {
                    changedListener.onScrollBarVisibility(1);
                }
                break;
            case SCROLL_STATE_DRAGGING:
                //滚动
                scrollState = -1;
                // Clearing pending posts first means a run of drags gives a single visibility
                // callback, 300 ms after the last one.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (changedListener != null) {
                            changedListener.onScrollBarVisibility(1);
                        }
                    }
                }, 300);
                break;
            case SCROLL_STATE_SETTLING:
                //在惯性滚动中
                minDy = Integer.MAX_VALUE;
                scrollState = 0;
                if (changedListener != null) {
                    changedListener.onCancelAlphaAnimation();
                }
                break;
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }


    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The offset is updated before the early returns, so it stays right while the bar drives
        // scrolling.
        scrolledY += dy;
        if (isTouchScrollBar) {
            return;
        }
        if (changedListener == null) {
            return;
        }
        // The estimate is redone only when the item count changes. New content with the same count
        // keeps the old total.
        if (getAdapter() instanceof MediaAdapter && ((MediaAdapter) getAdapter()).getMediaBeanListSize() != recordSize) {
            List<MediaItemInfoHolder> mediaBeanList = ((MediaAdapter) getAdapter()).getMediaBeanList();
            List<MediaBean> mediaList = new ArrayList<>();
            totalHeight = 0;
            String year = "";
            // Adds 80dp each time the year differs from the previous item's year. Example: years
            // 2023, 2023, 2022 add one 80dp block.
            for (int i = 0; i < mediaBeanList.size(); i++) {
                if (TextUtils.isEmpty(year)) {
                    year = mediaBeanList.get(i).getYear();
                }
                if (!TextUtils.equals(year, mediaBeanList.get(i).getYear())) {
                    year = mediaBeanList.get(i).getYear();
                    totalHeight += DensityUtil.dp2px(getContext(), 80);
                }
                boolean isExists = false;
                // Groups items by month or by date, depending on
                // MediaFileConfig.SHOW_RESOURCE_BY_MONTH. Each item is checked against every group
                // found so far.
                for (int y = 0; y < mediaList.size(); y++) {
                    if (TextUtils.equals(MediaFileConfig.SHOW_RESOURCE_BY_MONTH ? mediaBeanList.get(i).getMonth() : mediaBeanList.get(i).getDate(), mediaList.get(y).getDate())) {
                        isExists = true;
                        mediaList.get(y).addMediaItemInfo(mediaBeanList.get(i));
                    }
                }
                if (!isExists) {
                    MediaBean mediaBean = new MediaBean();
                    if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                        mediaBean.setDate(mediaBeanList.get(i).getMonth());
                    } else {
                        mediaBean.setDate(mediaBeanList.get(i).getDate());
                    }
                    mediaBean.addMediaItemInfo(mediaBeanList.get(i));
                    mediaList.add(mediaBean);
                }
            }
            for (int i = 0; i < mediaList.size(); i++) {
                // Rows are rounded up, e.g. 7 items give 2 + 1 = 3 rows, each itemHeight +
                // itemSpaceHeight tall.
                int row = mediaList.get(i).getInfoList().size() / 3;
                if (mediaList.get(i).getInfoList().size() % 3 != 0) {
                    row++;
                }
                totalHeight += row * itemHeight + row * itemSpaceHeight;
            }
            // 100dp is added, then the list's own height is taken away, so the result is the
            // largest reachable offset. It is 0 or less when everything fits, and then no progress
            // is reported.
            totalHeight += DensityUtil.dp2px(GlobalConfig.context, 100);
            totalHeight -= getHeight();
            recordSize = ((MediaAdapter) getAdapter()).getMediaBeanListSize();
        }
        if (totalHeight > 0) {
            // Example: an offset of 500 with a total of 2000 reports 0.25. The value is clamped to
            // 0..1.
            float chanageHeight = (float) scrolledY / (float) totalHeight;
            if (chanageHeight > 1) {
                chanageHeight = 1;
            } else if (chanageHeight < 0) {
                chanageHeight = 0;
            }
            changedListener.onScrollBarChanged(chanageHeight);
        }
        if (scrollState == 0) {
            // The step is reduced by 4 px and compared with a 15dp threshold (45 px at density 3).
            // A step of 49 gives 45, so alpha is 1. A step of 24 gives 20, so alpha is about 0.44.
            // A step bigger than the smallest seen so far is ignored, so alpha only falls.
            dy = Math.abs(dy) - 4;
            if (dy >= scrolledThreshol) {
                changedListener.onScrollBarAlpha(1);
            } else {
                if (dy <= minDy) {
                    minDy = dy;
                } else {
                    return;
                }
                if (dy >= 0) {
                    changedListener.onScrollBarAlpha((float) dy / (float) scrolledThreshol);
                }
            }
        }
    }

    /**
     * Scrolls by the gap between the target offset and the current one. Example: total 2000,
     * progress 0.5 and a current offset of 300 give scrollBy(0, 700).
     */
    public void setScrollLocation(float progress) {
        isTouchScrollBar = true;
        scrollBy(0, (int) (progress * totalHeight) - scrolledY);
    }

    public void setScrollLocationEnd() {
        isTouchScrollBar = false;
    }

    public interface OnScrollBarChangedListener {
        void onScrollBarChanged(float progress);

        void onScrollBarAlpha(float alpha);

        void onScrollBarVisibility(int visibility);

        void onCancelAlphaAnimation();
    }
}
