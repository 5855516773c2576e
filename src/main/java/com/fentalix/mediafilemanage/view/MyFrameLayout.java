/*
 * Clips its children to a rounded rectangle whose size can be animated. The clip path is set to
 * the full bounds when the size changes. When a scale is set, dispatchDraw rebuilds it each frame.
 * The scale setters turn raw scale values into 0..1 progress using the start scales, so
 * setStartScaleX/Y must be called before setmScaleX/Y.
 */
package com.fentalix.mediafilemanage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import util.DensityUtil;

import app.player.GlobalConfig;

public class MyFrameLayout extends FrameLayout {

    private Path path;
    private static int DEFAULT_BACKGROUND_COlOR = Color.parseColor("#ffffffff");
    /**
     * Given in dp and turned into pixels in initView.
     */
    private float roundRadius = 3;
    private RectF rectF = new RectF();
    float mScaleY = -1;
    float mScaleX = -1;
    float startScaleY = -1;
    float startScaleX = -1;

    public MyFrameLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        roundRadius = DensityUtil.dp2px(GlobalConfig.context, roundRadius);
        path = new Path();
        // Lets this FrameLayout draw itself even though it is a layout container.
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mScaleY != -1) {
            path.reset();
            float width = getMeasuredWidth();
            float height = getMeasuredHeight();
            // Blends between the view's own size (progress 1) and its size with width and height
            // swapped (progress 0). The blended width is used as the rect's height and the blended
            // height as its width. Example: a 400x200 view at progress 0.5 on both axes gives a
            // 300x300 rect centred in the view.
            width = width + (height - width) * mScaleY;
            height = height + (getMeasuredWidth() - getMeasuredHeight()) * mScaleX;

            rectF.set(getMeasuredWidth() / 2.0F - height / 2, getMeasuredHeight() / 2.0F - width / 2, getMeasuredWidth() / 2.0F + height / 2, getMeasuredHeight() / 2.0F + width / 2);
            path.addRoundRect(rectF, roundRadius, roundRadius, Path.Direction.CW);

        }
        // Saving and restoring around the clip stops it from affecting anything drawn after the
        // children.
        int roundSaveCount = canvas.save();
        // If clipping throws, the error is printed and the children are drawn without the clip.
        try {
            canvas.clipPath(path, Region.Op.INTERSECT); //方法就是判断是否裁剪或显示内容区域
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.dispatchDraw(canvas);
        canvas.restoreToCount(roundSaveCount);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        path.reset();
        // Because height is the measured height, the top offset is 0 and the rect covers the whole
        // view.
        float height = getMeasuredHeight();
        rectF.set(0, (getMeasuredHeight() - height) / 2, getMeasuredWidth(),
                (getMeasuredHeight() - height) / 2 + height);

        path.addRoundRect(rectF, roundRadius, roundRadius, Path.Direction.CW);
    }

    /**
     * The radius is in dp. The path is not rebuilt here, so a new radius shows only after the next
     * size change or scale-driven draw.
     */
    public void setRoundRadius(float radius) {
        roundRadius = DensityUtil.dp2px(GlobalConfig.context, radius);
    }

    public void setStartScaleX(float startScaleX) {
        this.startScaleX = startScaleX;
    }

    public void setStartScaleY(float startScaleY) {
        this.startScaleY = startScaleY;
    }

    public void setmScaleX(float mScaleX) {
        // Turns a raw scale into progress, which is 0 at the start scale and 1 at scale 1.
        // Example: start 0.5, value 0.75 gives 1 - 0.25/0.5 = 0.5. A start scale of 1 makes the
        // divisor zero.
        this.mScaleX = 1 - (1 - mScaleX) / (1 - startScaleX);
        invalidate();
    }

    public void setmScaleY(float mScaleY) {
        this.mScaleY = 1 - (1 - mScaleY) / (1 - startScaleY);
        invalidate();
    }
}
