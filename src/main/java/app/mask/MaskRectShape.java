/*
 * Draws a filled black box, turned by the angle about lineCenter, whose half-sides are width and
 * height times their scales over two; drawShape is the one drawing step, which MaskRoundShape
 * swaps for an oval. prepare gives an unsized box its default size before drawing, the radius
 * becomes a blur on the paint, and each setter calls markDirty. Size and scales travel through
 * MaskShapeMeo and through copy().
 */
package app.mask;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MaskShapeMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 矩形遮罩：a box of width x height (interior units) times the scale, centred on the mask centre
 * and turned by the angle. The radius blurs its edge.
 */
public class MaskRectShape extends MaskStyle {

    protected float width;
    protected float height;
    protected float scaleDx = 1;
    protected float scaleDy = 1;
    /**
     * Protected so the oval subclass fills with the same anti-aliased black paint.
     */
    protected final Paint shapePaint;
    private BlurMaskFilter blurFilter;

    public MaskRectShape() {
        super();
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(Color.BLACK);
    }

    @Override
    protected void applyRadius(float radius) {
        // A radius of 0 or less removes the blur. Positive values are scaled by 170, as for the
        // puzzle mask.
        blurFilter = radius > 0 ? new BlurMaskFilter(radius * 170, BlurMaskFilter.Blur.NORMAL) : null;
    }

    /**
     * A box not sized yet starts as a square of half the shorter interior side.
     */
    @Override
    protected void prepare(PlayOptions playOptions) {
        if (width <= 0 || height <= 0) {
            // Both sides get the same value: with lastWidth 1080 and lastHeight 1920 the box
            // becomes 540 by 540.
            width = height = Math.min(lastWidth, lastHeight) / 2f;
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Half-extents. Width 400 with scaleDx 1.5 gives w = 300, so the box spans 300 either side
        // of the centre.
        float w = width * scaleDx / 2f;
        float h = height * scaleDy / 2f;
        // Set on every draw, so a radius changed since the last frame, or removed (null), takes
        // effect now.
        shapePaint.setMaskFilter(blurFilter);
        // The rotation is undone by restore, so later drawing on this canvas is not turned.
        canvas.save();
        canvas.rotate(angle, lineCenter.x, lineCenter.y);
        drawShape(canvas, new RectF(lineCenter.x - w, lineCenter.y - h, lineCenter.x + w, lineCenter.y + h));
        canvas.restore();
    }

    protected void drawShape(Canvas canvas, RectF box) {
        canvas.drawRect(box, shapePaint);
    }

    @Override
    protected BaseMaskStyleMeo newMemento() {
        MaskShapeMeo meo = new MaskShapeMeo();
        // The round flag comes from the runtime class, so the oval subclass writes the same
        // memento kind with the flag set.
        meo.setRound(this instanceof MaskRoundShape);
        meo.setWidth(width);
        meo.setHeight(height);
        meo.setScaleDx(scaleDx);
        meo.setScaleDy(scaleDy);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Base state is restored first; a memento of another kind leaves size and scales as they
        // were.
        super.restoreFromMemento(memento);
        if (!(memento instanceof MaskShapeMeo)) {
            return;
        }
        MaskShapeMeo meo = (MaskShapeMeo) memento;
        width = meo.getWidth();
        height = meo.getHeight();
        scaleDx = meo.getScaleDx();
        scaleDy = meo.getScaleDy();
    }

    @Override
    public MaskRectShape copy() {
        // newShape keeps the copy the same subclass; only size and scales are copied here.
        MaskRectShape copy = newShape();
        copy.width = width;
        copy.height = height;
        copy.scaleDx = scaleDx;
        copy.scaleDy = scaleDy;
        return copy;
    }

    protected MaskRectShape newShape() {
        return new MaskRectShape();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        markDirty();
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        markDirty();
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public void setScale(float scaleDx, float scaleDy) {
        this.scaleDx = scaleDx;
        this.scaleDy = scaleDy;
        markDirty();
    }
}
