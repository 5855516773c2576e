/*
 * Decorates a material with a ShapeStyle that supplies its size, shape, border and fill drawers
 * and rect points. Each size and shape getter uses the style when one is set and otherwise falls
 * back to the inherited value. When the target's main material is a TextMaterial, the decor
 * answers getTransform with its own MatrixTransform instead of the inherited one. The transform
 * and alpha are created in onIniMaterial; clones and mementos copy the transform as three 9-value
 * arrays and the style by copy or memento, and play time is forwarded to the style.
 */
package app.decor;

import animation.ScaleValue;

import app.material.TextMaterial;

import app.shape.MediaRect;
import app.shape.ShapeStyle;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecorator;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.ShapeDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;

import drawer.Drawer;

import java.util.List;

import geometry.MatrixTransform;
import geometry.Shape;

/**
 * 作用：形状效果装饰，用于形状绘制
 */
public class ShapeDecor extends MaterialDecorator {

    /**
     * Own transform, used by getTransform only when inMainMaterial is set; clone, memento and
     * restore all read or write it.
     */
    private MatrixTransform transform;

    protected ShapeStyle shapeStyle;

    /**
     * Only ever set to true here, so once a TextMaterial target is seen it stays true through
     * later target changes.
     */
    private boolean inMainMaterial;

    private ScaleValue alphaStyle;

    public ShapeDecor(Material target) {
        super(target);
    }

    public ShapeDecor() {
    }

    @Override
    protected void onTargetChanged(Material target) {
        if (target.getMainMaterial() instanceof TextMaterial) {
            inMainMaterial = true;
        }
    }

    @Override
    public ShapeDecor clone() {
        return (ShapeDecor) super.clone();
    }

    public ScaleValue getAlphaStyle() {
        return alphaStyle;
    }

    public float getAlpha() {
        // Needs onIniMaterial to have created alphaStyle; returns the scale value applied to 1.
        return alphaStyle.scaleBy(1f);
    }

    @Override
    public float getInteriorHeight() {
        // A style's size takes precedence over the target's.
        if (shapeStyle != null) {
            return shapeStyle.getHeight();
        }
        return super.getInteriorHeight();
    }

    @Override
    public float getInteriorWidth() {
        if (shapeStyle != null) {
            return shapeStyle.getWidth();
        }
        return super.getInteriorWidth();
    }

    @Override
    public Shape getShape() {
        if (shapeStyle != null) {
            return shapeStyle.getShape();
        }
        return super.getShape();
    }

    @Override
    public float getShapeHeight() {
        if (shapeStyle != null) {
            return shapeStyle.getShapeHeight();
        }
        return super.getShapeHeight();
    }

    @Override
    public float getShapeWidth() {
        if (shapeStyle != null) {
            return shapeStyle.getShapeWidth();
        }
        return super.getShapeWidth();
    }

    @Override
    public MatrixTransform getTransform() {
        if (inMainMaterial) {
            return transform;
        }
        return super.getTransform();
    }

    /**
     * Null when no style is set, as with the other style accessors below.
     */
    public Drawer getShapeBorder() {
        if (shapeStyle != null) {
            return shapeStyle.getStrokeLayer();
        }
        return null;
    }

    public Drawer getShapeFill() {
        if (shapeStyle != null) {
            return shapeStyle.getFillLayer();
        }
        return null;
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new ShapeDecor(target.clone());
    }

    public Shape getShapePath() {
        if (shapeStyle != null) {
            return shapeStyle.getBaseShape();
        }
        return null;
    }

    public ShapeStyle getShapeStyle() {
        return shapeStyle;
    }

    public List getShapePoints() {
        if (shapeStyle != null) {
            return shapeStyle.getRectList();
        }
        return null;
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new ShapeDecorMeo();
    }

    /**
     * The old style is released before being replaced; passing null clears the style.
     */
    public void replaceShapeStyle(ShapeStyle newShapeStyle) {
        if (shapeStyle != null) {
            shapeStyle.release();
        }
        shapeStyle = newShapeStyle;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        visitor.onShapeDecor(this);
    }

    @Override
    protected void onClone(Material target) {
        super.onClone(target);

        if (!(target instanceof ShapeDecor)) {
            return;
        }
        ShapeDecor surrogate = (ShapeDecor) target;
        // The copy's rect list is filled with clones of this style's rects, so the two styles
        // share no MediaRect objects.
        ShapeStyle otherStyle = (shapeStyle != null) ? shapeStyle.copy() : null;
        if (otherStyle != null) {
            // The copy is bound to the clone rather than to this decor.
            otherStyle.setMaterial(surrogate);
            List others = otherStyle.getRectList();
            for (MediaRect rect : (List<MediaRect>) shapeStyle.getRectList()) {
                others.add(rect.clone());
            }
            surrogate.replaceShapeStyle(otherStyle);
        }

        // Translation, scale and rotation are read as separate 9-value matrices and set together;
        // the clone's transform must already exist from its onIniMaterial.
        float[] xy = new float[9];
        float[] scale = new float[9];
        float[] rotation = new float[9];
        transform.getTransValues(xy);
        transform.getScaleValues(scale);
        transform.getRotateValues(rotation);
        surrogate.transform.setMatrixValues(xy, scale, rotation);
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof ShapeDecorMeo)) {
            return;
        }
        ShapeDecorMeo shapeDecorMeo = (ShapeDecorMeo) materialPartMeo;
        if (shapeStyle != null) {
            shapeDecorMeo.setShapeStyleMeo(shapeStyle.createMemento());
        }
        // 设置矩阵
        float[] xy = new float[9];
        float[] scale = new float[9];
        float[] rotation = new float[9];
        transform.getTransValues(xy);
        transform.getScaleValues(scale);
        transform.getRotateValues(rotation);
        // The matrices go on the base memento, where restore reads them back with the matching
        // getters.
        materialPartMeo.setTransform(xy, scale, rotation);
    }

    @Override
    protected void onIniMaterial() {
        transform = new MatrixTransform();
        alphaStyle = new ScaleValue();
    }

    @Override
    protected void onRelease() {
        if (shapeStyle != null) {
            shapeStyle.release();
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);

        if (!(materialPartMeo instanceof ShapeDecorMeo)) {
            return;
        }

        // A style is restored only if the memento carries one; when none exists yet it is built
        // from the memento and bound to this decor.
        BaseShapeStyleMeo meo = ((ShapeDecorMeo) materialPartMeo).getShapeStyleMeo();
        if (meo != null) {
            if (shapeStyle == null) {
                shapeStyle = meo.instanceShapeStyle();
                shapeStyle.setMaterial(this);
            }
            shapeStyle.restoreFromMemento(meo);
        }
        // The transform is restored whether or not a style was present.
        transform.setMatrixValues(materialPartMeo.getTransMatValues(), materialPartMeo.getScaleMatValues(), materialPartMeo.getRotateMatValues());
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {
        if (shapeStyle != null) {
            // With no style, play-time updates do nothing.
            shapeStyle.applyPlayTime(playOptions);
        }
    }

}
