/*
 * Adds a mix colour and an alpha uniform to the base program. onInitLocations looks up both
 * handles and resets the values to transparent black and 1, and bindExtraTextures uploads them on
 * each draw. Subclasses call super before binding their own textures.
 */
package glfilter;

import android.opengl.GLES20;

/**
 * 颜色图层
 */
public abstract class ColorProgram extends GlProgram implements TextureProgram {

    protected int mixColorLoc;//颜色RGBA句柄信息
    protected float[] mixColor;//颜色RGBA值信息
    protected int alphaLoc;//透明度的句柄信息
    protected float alpha = 1.0f;//透明度

    @Override
    protected void bindExtraTextures(int textureId) {
        GLES20.glUniform4f(mixColorLoc, mixColor[0], mixColor[1], mixColor[2], mixColor[3]);
        GLES20.glUniform1f(alphaLoc, this.alpha);
    }

    @Override
    protected void onInitLocations() {
        mixColorLoc = GLES20.glGetUniformLocation(programId, "mixColor");
        alphaLoc = GLES20.glGetUniformLocation(programId, "alpha");
        mixColor = new float[]{0f, 0f, 0f, 0f};
        alpha = 1f;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * This writes into the array created by onInitLocations, so calling it before init throws a
     * NullPointerException.
     */
    public void setMixColor(float r, float g, float b, float a) {
        mixColor[0] = r;
        mixColor[1] = g;
        mixColor[2] = b;
        mixColor[3] = a;
    }


}
