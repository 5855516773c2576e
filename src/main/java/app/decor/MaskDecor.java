/*
 * Masks a material by drawing a MaskStyle onto a canvas supplied by a ScreenDrawer. The drawer is
 * rebuilt on each target change and calls drawMask, which first wipes the canvas with a CLEAR-mode
 * paint and then lets the style draw. replaceMaskStyle swaps styles while carrying over mark, line
 * center, angle and radius from the old one. Play-time updates go to the style's render, and the
 * memento holds a brush memento plus a style memento when a style is set.
 */
package app.decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import animation.ScaleValue;

import app.mask.MaskBrush;
import app.mask.MaskStyle;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecorator;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaskDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;

import drawer.Drawer;

import render.ScreenDrawer;

/**
 * 作用：遮罩装饰器
 */
public class MaskDecor extends MaterialDecorator {

    private ScreenDrawer maskDrawer;

    private MaskStyle maskStyle;

    private MaskBrush maskBrush;

    /**
     * CLEAR mode sets every pixel it touches to transparent, which drawMask uses to reset the
     * whole canvas.
     */
    private Paint clearPaint = new Paint();

    /**
     * Created in onIniMaterial; getAlpha needs it to exist.
     */
    private ScaleValue alphaStyle;

    public MaskDecor(Material target) {
        super(target);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskBrush = new MaskBrush();
    }

    public MaskDecor() {
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskBrush = new MaskBrush();
    }

    /**
     * Returns the preview size from PreviewSizeManager; it is passed to ScreenDrawer as a method
     * reference so the drawer can query it.
     */
    private static Point screenCenterPoint() {
        Point size = PreviewSizeManager.getInstance().getSize();
        return size;
    }

    @Override
    protected void onTargetChanged(Material target) {
        // A new drawer is made for each target, with its draw callback routed to drawMask.
        maskDrawer = new ScreenDrawer(MaskDecor::screenCenterPoint);
        maskDrawer.setDrawCallback(new Drawer.Callback() {
            @Override
            public void onDraw(Canvas canvas) {
                drawMask(canvas);
            }
        });
    }

    @Override
    public MaskDecor clone() {
        return (MaskDecor) super.clone();
    }

    public void drawMask(Canvas canvas) {
        // Clearing first removes the previous mask; with no style the result is a fully
        // transparent canvas.
        canvas.drawPaint(clearPaint);
        if (maskStyle == null) {
            return;
        }
        maskStyle.draw(canvas);
    }

    public ScaleValue getAlphaStyle() {
        return alphaStyle;
    }

    public float getAlpha() {
        // The alpha is the scale value applied to 1.
        return alphaStyle.scaleBy(1f);
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new MaskDecor(target.clone());
    }

    public ScreenDrawer getMaskDrawer() {
        return maskDrawer;
    }

    public MaskBrush getMaskBrush() {
        return maskBrush;
    }

    public MaskStyle getMaskStyle() {
        return maskStyle;
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new MaskDecorMeo();
    }

    /**
     * Geometry is carried over only when both the old and new styles exist; otherwise the new
     * value, which may be null, is simply stored.
     */
    public void replaceMaskStyle(MaskStyle maskStyle) {
        if (this.maskStyle != null && maskStyle != null) {
            maskStyle.setMark(this.maskStyle.getMark());
            PointF l = this.maskStyle.getLineCenter();
            if (l != null) {
                maskStyle.setLineCenter(l.x, l.y);
            }
            maskStyle.setAngle(this.maskStyle.getAngle());
            maskStyle.setRadius(this.maskStyle.getRadius());
            // The old style is released only after its geometry has been read.
            this.maskStyle.release();
        }
        this.maskStyle = maskStyle;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        visitor.onMaskDecor(this);
    }

    @Override
    protected void onClone(Material target) {
        super.onClone(target);

        if (!(target instanceof MaskDecor)) {
            return;
        }
        MaskDecor surrogate = (MaskDecor) target;
        // With a style set, the copy is bound to the clone and given this style's
        // geometry before replaceMaskStyle, which copies geometry again from the clone's current
        // style if it has one.
        if (maskStyle != null) {
            // The copy is bound to the clone and given this style's geometry; replaceMaskStyle may
            // then overwrite that geometry from the clone's current style if the clone has one.
            MaskStyle otherStyle = maskStyle.copy();

            otherStyle.setTarget(surrogate);
            otherStyle.setRadius(maskStyle.getRadius());
            otherStyle.setAngle(maskStyle.getAngle());
            PointF l = maskStyle.getLineCenter();
            if (l != null) {
                otherStyle.setLineCenter(l.x, l.y);
            }
            surrogate.replaceMaskStyle(otherStyle);
        }

        // Cloning the brush keeps the two decors from sharing brush state.
        surrogate.maskBrush = maskBrush.clone();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if (!(materialPartMeo instanceof MaskDecorMeo)) {
            return;
        }

        MaskDecorMeo maskDecorMeo = (MaskDecorMeo) materialPartMeo;
        // The brush memento is always written; the style memento only when a style is set.
        maskDecorMeo.setMaskBrushMeo(maskBrush.createMemento());
        if (maskStyle != null) {
            maskDecorMeo.setMaskStyleMeo(maskStyle.createMemento());
        }
    }

    @Override
    protected void onIniMaterial() {
        alphaStyle = new ScaleValue();
    }

    @Override
    protected void onRelease() {
        if (maskStyle != null) {
            maskStyle.release();
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);

        if (!(materialPartMeo instanceof MaskDecorMeo)) {
            return;
        }
        MaskDecorMeo maskDecorMeo = (MaskDecorMeo) materialPartMeo;
        // With no style yet, one is built from the style memento if the memento carries one. The new
        // style is bound to this decor.
        if (maskStyle == null && maskDecorMeo.getMaskStyleMeo() != null) {
            maskStyle = maskDecorMeo.getMaskStyleMeo().instanceMaskStyle();
            maskStyle.setTarget(this);
        }
        // An existing style is restored in place rather than rebuilt.
        if (maskStyle != null) {
            maskStyle.restoreFromMemento(maskDecorMeo.getMaskStyleMeo());
        }

        // Both constructors create a brush, so a new one is built from the memento only if it is
        // missing.
        if (maskBrush == null) {
            maskBrush = maskDecorMeo.getMaskBrushMeo().instanceMaskBrush();
        }
        maskBrush.restoreFromMemento(maskDecorMeo.getMaskBrushMeo());
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {
        // With no style, play-time updates do nothing.
        if (maskStyle != null) {
            maskStyle.render(playOptions);
        }
    }

}
