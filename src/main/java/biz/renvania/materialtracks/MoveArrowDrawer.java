/*
 * Draws two arrow bitmaps centred on centerX. setY puts the down arrow 5 dp above the given y and
 * the up arrow 57 dp below the down arrow. draw stretches each bitmap into a 9.8 by 5.8 dp box at
 * those positions, using one shared paint whose alpha setAlpha controls. offset is only stored and
 * returned. setY and setCenterX need to be called before draw, since both positions start at zero.
 */
package biz.renvania.materialtracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import util.DensityUtil;

import image.ImageRecycler;

/**
 * 移动箭头
 */
public class MoveArrowDrawer {
    private float offset;
    private float centerX;
    private Context context = TrackResources.context;

    // 向下的箭头
    private Bitmap downArrow;
    // 向上的箭头
    private Bitmap upArrow;


    private float arrowWidth;
    private float arrowHeight;
    private float tempY;
    private float topY;
    private RectF bounds;
    private Paint paint;

    {
        this.downArrow = ImageRecycler.decodeResource(this.context.getResources(), R.mipmap.img_move_arrow_d);
        this.upArrow = ImageRecycler.decodeResource(this.context.getResources(), R.mipmap.img_move_arrow_u);
        this.arrowWidth = DensityUtil.dip2px(this.context, 9.8F);
        this.arrowHeight = DensityUtil.dip2px(this.context, 5.8F);

        this.bounds = new RectF();
        this.paint = new Paint();
    }

    /**
     * 绘制
     * @param canvas
     */
    public void draw(Canvas canvas) {
        float left = this.centerX - this.arrowWidth / 2.0F;
        this.bounds.set(left, this.tempY, left + this.arrowWidth, this.tempY + this.arrowHeight);
        // The source rect covers the whole bitmap, so the bitmap's pixel size does not matter; it
        // is stretched to the dp-sized box.
        canvas.drawBitmap(this.downArrow, new Rect(0, 0, this.downArrow.getWidth(), this.downArrow.getHeight()), this.bounds, this.paint);
        this.bounds.set(left, this.topY, left + this.arrowWidth, this.topY + this.arrowHeight);
        canvas.drawBitmap(this.upArrow, new Rect(0, 0, this.upArrow.getWidth(), this.upArrow.getHeight()), this.bounds, this.paint);
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getOffset() {
        return this.offset;
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setY(float y) {
        // Example with 2 px per dp and y 100: the down arrow's top is 100 - 10 = 90 and the up
        // arrow's top is 90 + 114 = 204.
        this.tempY = y - DensityUtil.dip2px(this.context, 5.0F);
        this.topY = this.tempY + DensityUtil.dip2px(this.context, 57.0F);

    }
}
