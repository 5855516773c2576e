package draw;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

/**
 * How a frame is drawn onto a canvas: alpha, blend mode, the colour filled under it, the scissor
 * box (left, bottom, right, top in pixels) and the mask mode. Setters return this for chaining.
 */
public class DrawOptions {
    protected float alpha = 1f;
    private GLBlendMode blendMode = GLBlendMode.NORMAL;
    private float[] mixColor;
    private int[] viewport;
    private boolean maskMode;
    private boolean maskReverse;

    public float getAlpha() {
        return alpha;
    }

    public DrawOptions setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * A null mode is drawn as NORMAL.
     */
    public DrawOptions setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode == null ? GLBlendMode.NORMAL : blendMode;
        return this;
    }

    public float[] getMixColor() {
        return mixColor;
    }

    public DrawOptions setMixColor(float r, float g, float b, float a) {
        this.mixColor = new float[]{r, g, b, a};
        return this;
    }

    public int[] getViewport() {
        return viewport;
    }

    public DrawOptions setViewport(int[] viewport) {
        this.viewport = viewport;
        return this;
    }

    public boolean isMaskMode() {
        return maskMode;
    }

    public DrawOptions setMaskMode(boolean maskMode) {
        this.maskMode = maskMode;
        return this;
    }

    public boolean isMaskReverse() {
        return maskReverse;
    }

    public DrawOptions setMaskReverse(boolean maskReverse) {
        this.maskReverse = maskReverse;
        return this;
    }
}
