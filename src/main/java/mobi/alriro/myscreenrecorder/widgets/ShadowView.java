/*
 * Paints one blurred, rounded rectangle that serves as a soft shadow. init sets up a filled,
 * anti-aliased paint with a blur mask filter, and onDraw insets the rectangle by the blur radius
 * so the fading edge stays within the view.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import util.ScreenUtil;

/**
 * 使用 BlurMaskFilter 绘制阴影
 */
public class ShadowView extends View {

    private Paint paint;
    private int blurRadius;
    private int cornerRadius;


    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        blurRadius = ScreenUtil.dpToPx(getContext(), 3);
        cornerRadius = ScreenUtil.dpToPx(getContext(), 2);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);

        paint.setMaskFilter(blurMaskFilter);
        paint.setColor(Color.parseColor("#01d4ce"));
        // The software layer makes the canvas render the paint's blur mask filter.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: in a 100x50 px view with a 9 px blur radius the rectangle spans 9..91 by 9..41,
        // leaving 9 px on each side for the blur to fade out.
        RectF rect = new RectF(blurRadius, blurRadius, getWidth() - blurRadius, getHeight() - blurRadius);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
