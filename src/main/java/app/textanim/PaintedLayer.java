/*
 * Base for layers that own a fill Paint: construction creates it anti-aliased and dithered, then
 * calls setupPaint, which runs before subclass field initializers.
 */
package app.textanim;

import android.graphics.Paint;

import app.material.TextMaterial;

public abstract class PaintedLayer extends LayerBase {
    protected Paint fillPaint;

    public PaintedLayer(TextMaterial material) {
        super(material);
        initPaint();
    }

    private void initPaint() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        setupPaint();
    }

    public abstract void setupPaint();


    public abstract PaintedLayer copy(TextMaterial material);

}
