/*
 * Holds one bitmap's crop scale, translation and rotation, which animators write through the *Crop
 * setters; applyMatrix turns them into a 4x4 matrix and copies it into the texture source's own
 * matrix array. setTextureSource has to be called before applyMatrix, which reads the source
 * without a null check.
 */
package app.animation;

import android.opengl.Matrix;

import app.gl.TextureSource;

/**
 * 显示在GL窗口里的一个位图，
 * 可通过程序或者动画的方式来控制
 * 位图的角度，坐标，缩放等。
 */
public class TransformState2 {

    private float scale = 1f;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float translateX;
    private float translateY;
    private float[] matrix = new float[16];
    private long duration;

    private TextureSource textureSource;

    public long getDuration() {
        return duration;
    }

    public float getRotation() {
        return rotation;
    }

    public void setDuration(long duration) {
        // Durations above 12000 are capped, so 20000 becomes 12000; zero or negative values pass
        // through unchanged and make applyDuration skip the animator setup.
        this.duration = duration > 12000 ? 12000 : duration;
    }

    public void setScaleCrop(float scale) {
        this.scale = scale;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setTextureSource(TextureSource textureSource) {
        this.textureSource = textureSource;
    }

    public void setTranslateXCrop(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateYCrop(float translateY) {
        this.translateY = translateY;
    }

    public void applyMatrix() {
        //取得纹理源的矩阵，计算结果写回其中
        float[] source = textureSource.getMatrix();
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, scale, scale, 1f);
        // With scale 0.85, 1/scale is about 1.176, so both axes shift by -(1 - 1.176)/2, about
        // +0.088, before the crop translation is added.
        Matrix.translateM(matrix, 0, -(1 - 1f / scale) / 2, -(1 - 1f / scale) / 2, 1f);

        Matrix.translateM(matrix, 0, translateX, translateY, 0f);

        Matrix.rotateM(matrix, 0, -rotationZ, 0f, 0f, 1f);
        Matrix.rotateM(matrix, 0, rotationY, 0f, 1f, 0f);
        Matrix.rotateM(matrix, 0, rotationX, 1f, 0f, 0f);
        System.arraycopy(matrix, 0, source, 0, matrix.length);
    }
}
