package app.mask;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 圆形遮罩：the oval inside the box of a rectangle mask.
 */
public class MaskRoundShape extends MaskRectShape {

    @Override
    protected void drawShape(Canvas canvas, RectF box) {
        canvas.drawOval(box, shapePaint);
    }

    @Override
    protected MaskRectShape newShape() {
        return new MaskRoundShape();
    }
}
