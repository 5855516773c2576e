/*
 * Draws a rounded-rectangle background behind a text material: filled or outlined, solid or
 * bitmap-textured, optionally dashed, and skewed like the text. setupPaint creates the rectangle
 * and dash effect that applyPaint reuses, so it must run before draw. draw rebuilds the paint and
 * bounds from the material on every call and paints only while the background is enabled.
 */
package app.textanim;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import app.material.TextMaterial;

public class RoundRectRenderer extends PaintedLayer {
    /**
     * Reused on every frame; applyPaint overwrites it from the material's size before each draw.
     */
    private RectF boundsRect;
    private DashPathEffect dashEffect;

    @Override
    public void writeAnimType(TextMaterialMeo textMaterialMeo) {

    }

    @Override
    public void updateTiming() {

    }

    @Override
    public void loadAnimType(TextMaterialMeo textMaterialMeo) {

    }

    @Override
    public void changeEndTime(long l) {

    }

    @Override
    public void changeStartTime(long l) {

    }

    @Override
    public void applyAlpha(PlayOptions playOptions) {

    }

    @Override
    public void refreshCharStyles() {

    }

    public RoundRectRenderer(TextMaterial target) {
        super(target);
    }

    private void applyPaint() {
        Bitmap labelBitmap = material.getLabelBitmap();
        // Clearing the shader first keeps a texture from an earlier frame from surviving once the
        // label bitmap is gone.
        fillPaint.setShader(null);

        if (labelBitmap != null) {
            Shader shader = new BitmapShader(labelBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            fillPaint.setShader(shader);
        } else {
            fillPaint.setColor(material.getBgColor());
        }


        // Alpha is the background alpha scaled by opacity, e.g. 200 × 0.5 gives 100; with colour 0
        // and no bitmap the paint stays transparent from setColor(0).
        if (material.getBgColor() != 0 || labelBitmap != null) {
            fillPaint.setAlpha((int) (material.getBgAlpha() * material.getOpacity()));
        }

        // A non-zero stroke width turns the shape into an outline of that width.
        if (material.getBgStrokeWidth() != 0) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(material.getBgStrokeWidth());
        } else {
            fillPaint.setStyle(Paint.Style.FILL);
        }
        if (material.isBgDash()) {
            fillPaint.setPathEffect(dashEffect);
        } else {
            fillPaint.setPathEffect(null);
        }

        // The rectangle reaches one density value past the material on each side, e.g. width 100,
        // height 40, density 3 gives (-3, -3, 103, 43).
        boundsRect.set(-material.getDensityValue(), -material.getDensityValue(), material.getWidth() + material.getDensityValue(), material.getHeight() + material.getDensityValue());
    }

    @Override
    public void draw(Canvas canvas) {
        if (material.isBgEnabled()) {
            canvas.save();
            // Skew sits inside save/restore so it changes only this background.
            canvas.skew(material.getSkew(), 0);
            applyPaint();
            canvas.drawRoundRect(boundsRect, material.getBgRound(), material.getBgRound(),  fillPaint);
            canvas.restore();
        }
    }

    @Override
    public void setupPaint() {
        // Dash pattern: 30 px drawn, 20 px gap, phase 0.
        boundsRect = new RectF();
        dashEffect = new DashPathEffect(new float[]{30, 20}, 0);
    }

    @Override
    public RoundRectRenderer copy(TextMaterial textMaterial) {
        return new RoundRectRenderer(textMaterial);
    }
}
