/*
 * Draws a fixed-size triangle pointing down, its flat edge along the top and its tip at the bottom
 * centre, filled in the paint's colour. The path is built once in the constructor. onMeasure
 * reports the arrow's own size whatever the parent asks, and setColor is the shown way to change
 * its look.
 */
package mobi.alriro.myscreenrecorder.widgets.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {

    private final int arrowWidth;
    private final int arrowHeight;
    private final Path path;
    private final Paint paint;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化宽度
        arrowWidth = DpUtil.dp2px(context, 12);
        arrowHeight = DpUtil.dp2px(context, 7);

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(arrowWidth, 0);
        path.lineTo(arrowWidth / 2f, arrowHeight);
        path.close();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(arrowWidth, arrowHeight);
    }

    /**
     * 设置画笔颜色
     */
    void setColor(int color) {
        // The paint keeps its default colour until this is called; invalidate makes the new colour
        // show on the next draw.
        paint.setColor(color);
        invalidate();
    }
}
