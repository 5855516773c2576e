/*
 * Draws a rounded rectangle as two layers: an outline with the stroke paint and a filled body with
 * a fixed black paint, both inset by half the border width so the outline stays inside width ×
 * height. The three setters update the stroke paint and bump a revision counter. onPlayTimeUpdated
 * stamps both layers with that counter rather than with the play time, so the stamp moves only
 * when color, corner radius or border width changes. The shape comes from the material's target,
 * and copies and mementos carry just the three values.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.ColorShapeStyleMeo;

import app.material.TextMaterial;

import geometry.RectShape;
import geometry.Shape;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class ColorShapeStyle extends ShapeStyle {
    private Paint strokePaint;
    private Paint fillPaint;
    private int color;//颜色
    private int borderRound;//边圆角
    private int borderWidth;//边界线宽度
    /**
     * Incremented by every setter and used as both layers' timestamp.
     */
    private long revision;

    @Override
    protected void drawFillContent(Canvas canvas) {
        float w = width;
        float h = height;
        // Uses the same half-border inset as the stroke so the fill lines up under the outline.
        float halfBorder = borderWidth / 2f;
        canvas.drawRoundRect(halfBorder, halfBorder, w - halfBorder, h - halfBorder, borderRound, borderRound, fillPaint);
    }
    @Override
    protected void createPaints() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        // Only the stroke paint receives the style color in setColor; the fill paint stays black.
        fillPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onPlayTimeUpdated(PlayOptions playOptions) {
        if (strokeLayer != null) {
            strokeLayer.updateTimestamp(revision);
        }
        if (fillLayer != null) {
            fillLayer.updateTimestamp(revision);
        }
    }

    public int getColor() {
        return color;
    }

    public int getBorderRound() {
        return borderRound;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setColor(int color) {
        this.color = color;
        strokePaint.setColor(color);
        revision++;
    }

    public void setBorderRound(int borderRound) {
        this.borderRound = borderRound;
        revision++;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        strokePaint.setStrokeWidth(borderWidth);
        revision++;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public ShapeStyle copy() {
        ColorShapeStyle colorShapeStyle = new ColorShapeStyle();
        // Goes through the setters so the copy's stroke paint gets the color and width too; the
        // copy's revision is 3 after these three calls.
        colorShapeStyle.setColor(color);
        colorShapeStyle.setBorderRound(borderRound);
        colorShapeStyle.setBorderWidth(borderWidth);
        return colorShapeStyle;
    }

    @Override
    protected Shape createBaseShape() {
        // Text materials use a fixed 2000 x 2000 base shape instead of the target's shape.
        if (material.getMainMaterial() instanceof TextMaterial) {//当前素材属于文字素材
            return new RectShape(2000, 2000);
        }
        return material.getTarget().getShape();
    }

    @Override
    protected Shape createShape() {
        return material.getTarget().getShape();
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (!(memento instanceof ColorShapeStyleMeo shapeStyleMeo)) {
            return;
        }
        setBorderRound(shapeStyleMeo.getBorderRound());
        setColor(shapeStyleMeo.getBorderColor());
        setBorderWidth(shapeStyleMeo.getBorderWidth());
    }

    @Override
    protected BaseShapeStyleMeo newMemento() {
        ColorShapeStyleMeo colorShapeStyleMeo = new ColorShapeStyleMeo();
        colorShapeStyleMeo.setBorderColor(color);
        colorShapeStyleMeo.setBorderRound(borderRound);
        colorShapeStyleMeo.setBorderWidth(borderWidth);
        return colorShapeStyleMeo;
    }

    @Override
    protected void drawStrokeContent(Canvas canvas) {
        float w = width;
        float h = height;
        // A stroke is centred on its path, so insetting by half its width keeps it inside: with
        // borderWidth 10 and width 200 the rect spans 5 to 195 and the stroke's outer edges land
        // on 0 and 200.
        float halfBorder = borderWidth / 2f;
        canvas.drawRoundRect(halfBorder, halfBorder, w - halfBorder, h - halfBorder, borderRound, borderRound, strokePaint);
    }
}
