/*
 * Places and draws a square add-video icon beside a track. layout computes a rectangle that ends
 * one gap left of the given right edge and is centred vertically between top and bottom, clamps it
 * against the screen midpoint, and copies it to the icon, so draw and contains both work from the
 * same bounds. layout has to run before draw or contains give useful results, because bounds
 * starts as an empty rectangle.
 */
package biz.renvania.materialtracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import util.DensityUtil;

/**
 * 添加视频按钮用于添加视频
 */
public class AddVideoButton {
    protected Context context = TrackResources.context;

    protected int width;
    protected int height;
    private float lastTop;
    private float lastBottom;

    private Drawable icon;

    private float gap;
    private Rect bounds;
    private int screenWidth;
    private int screenHeight;
    private int margin;

    {
        height = (int) (context.getResources().getDimension(R.dimen.track_add_video_size));
        // Width equals height, so the button is always square at the dimension resource size.
        width = (int) ((float)height * 1f);

        // 屏幕宽度
        screenWidth = DensityUtil.getScreenWidth(context);
        // 屏幕高度
        screenHeight = DensityUtil.getScreenHeight(context);

        // 与轨道左侧的间距
        gap = DensityUtil.dip2px(context, 8);

        bounds = new Rect();
        icon = context.getResources().getDrawable(R.mipmap.img_addvideo);
        // 最小间距
        margin = DensityUtil.dip2px(context, 3);
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        icon.draw(canvas);
    }

    /**
     * 判断是否在按钮范围内
     * @param x
     * @param y
     * @return
     */
    public boolean contains(float x, float y){
        // Coordinates are truncated to int before the test, and Rect.contains treats the right and
        // bottom edges as outside the button.
        return bounds.contains((int)x, (int)y);
    }


    /**
     * 设置透明度
     * @param alpha     透明度值（0~255）
     */
    public void setAlpha(int alpha){
        icon.setAlpha(alpha);
    }

    /**
     * 设置布局
     * @param maxLeft      父控件左侧边界
     * @param right         最大右边界
     * @param top           轨道的顶部边界
     * @param bottom        轨道项目的底部边界
     */
    public void layout(double maxLeft, float right, float top, float bottom){
        // left
        int left = (int) (right - width - gap);
        // top
        int topItem = (int)(top + (bottom - height) / 2);
        // 如果右边界超过屏幕中点，最小与中点间隔一个按钮间距
        if((float)screenWidth/2 - (maxLeft - left) < margin){
            // Example: with screenWidth 1080, maxLeft 1000 and margin 9, a left of 400 gives 540 -
            // 600 = -60, which is under 9, so left becomes 1000 - 540 + 9 = 469 and maxLeft - left
            // ends at half the screen minus the margin.
            left = (int)(maxLeft - (float)screenWidth / 2) + margin;
        }

        // 设置按钮坐标
        bounds.set(left, topItem, left + width, topItem + height);
        
        if(lastTop != top || lastBottom != bottom){
            lastTop = top;
            lastBottom = bottom;
        }

        // 设置图标坐标
        icon.setBounds(bounds);
    }
}
