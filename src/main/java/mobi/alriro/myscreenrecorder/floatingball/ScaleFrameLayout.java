package mobi.alriro.myscreenrecorder.floatingball;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws its children shifted by xTran, scaled by scale about the centre and faded to alpha
 * (0 to 255), while useScale is on. With useScale off the children are drawn as they are.
 */
public class ScaleFrameLayout extends FrameLayout {
    private boolean useScale;
    private float xTran;
    private float scale = 1f;
    private int alpha = 255;

    public ScaleFrameLayout(Context context) {
        this(context, null);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setUseScale(boolean useScale) {
        this.useScale = useScale;
        invalidate();
    }

    public void setxTran(float xTran) {
        this.xTran = xTran;
        invalidate();
    }

    public float getxTran() {
        return xTran;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    /**
     * The fade of the drawn children, 0 to 255; unlike View.setAlpha(float) it only applies
     * while useScale is on.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!useScale) {
            super.dispatchDraw(canvas);
            return;
        }
        int count = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha);
        canvas.translate(xTran, 0);
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }
}
