/*
 * Draws a teardrop bubble, a circle whose lower quarter becomes a point, with text centred inside.
 * Its size comes from the string passed to the constructor. setProgress only supplies the text
 * that onDraw paints and does not resize, so later strings use the first string's bubble.
 */
package mobi.alriro.myscreenrecorder.widgets.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CircleBubbleView extends View {

    private Context context;
    private float textSize;
    private int textColor;
    private int bubbleColor;

    private float bubbleWidth;
    private float bubbleHeight;
    private float textHeight;

    private Paint paint;
    private Path bubblePath;
    private String text;

    CircleBubbleView(Context context, float textSize, int textColor, int bubbleColor, String progress) {
        super(context, null, 0);
        this.context = context;
        this.textSize = textSize;
        this.textColor = textColor;
        this.bubbleColor = bubbleColor;

        layoutBubble(progress);
    }

    private void layoutBubble(String text) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Width is the text's measured width plus DpUtil.dp2px(context, 4), raised to at least
        // DpUtil.dp2px(context, 36); height is 1.2 times the width, and the extra 0.2 holds the
        // point.
        int padding = DpUtil.dp2px(context, 4);
        this.bubbleWidth = bounds.width() + padding;
        int minWidth = DpUtil.dp2px(context, 36);
        this.bubbleWidth = this.bubbleWidth < minWidth ? minWidth : this.bubbleWidth;

        this.textHeight = bounds.height();
        this.bubbleHeight = this.bubbleWidth * (1 + 0.2f);

        buildPath();
    }

    private void buildPath() {
        bubblePath = new Path();

        RectF rectF = new RectF(0, 0, bubbleWidth, bubbleWidth);
        // Starts at 135 degrees (bottom left on screen) and sweeps 270 degrees clockwise over the
        // top to bottom right; the line to the bottom centre and close then form the point.
        bubblePath.arcTo(rectF, 135, 270);
        bubblePath.lineTo(bubbleWidth / 2, bubbleHeight);
        bubblePath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(bubbleColor);
        canvas.drawPath(bubblePath, paint);

        paint.setColor(textColor);
        // The baseline sits a quarter of the text height below the middle: a 43.2 high bubble with
        // text 10 high puts it at 24.1.
        canvas.drawText(text, bubbleWidth / 2, bubbleHeight / 2 + textHeight / 4, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) bubbleWidth, (int) bubbleHeight);
    }

    void setProgress(String text) {
        this.text = text;
        invalidate();
    }
}
