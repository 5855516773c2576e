/*
 * Draws frames, filters and transitions onto the offscreen texture owned by a GLFrameSource, using
 * a FrameBuffer wrapped around that texture and a GLRenderer that issues the GL draws. A frame
 * with normal blending and no mask is blended straight into the current target. Every other draw
 * renders into a same-size buffer borrowed from FboPool. swapFrameBuffer then exchanges textures,
 * so the result becomes the frame's texture and the old texture goes back to the pool with the
 * borrowed buffer. Each draw first sets the viewport to the canvas size, and destroy releases the
 * frame buffer and the renderer.
 */
package canvas;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import gl.FboPool;
import gl.FrameBuffer;
import gl.GlExternalTexture;
import gl.GlRenderTexture;

import draw.ClipFilter;
import draw.DrawOptions;
import draw.FilterSource;
import draw.FrameSource;

import geometry.Shape;

/**
 * OpenGL 画布
 */
public class GLCanvas implements ClipFilter {
    protected String name;
    protected GLFrameSource frame;
    protected GLRenderer renderer;
    protected FrameBuffer frameBuffer;
    protected int width;
    protected int height;
    protected float aspectRatio;
    private final FboPool fboPool;

    public GLCanvas(GLFrameSource frame) {
        this.frame = frame;
        width = frame.getWidth();
        height = frame.getHeight();
        // Float division, e.g. 1920x1080 gives about 1.778; a zero height gives infinity or NaN
        // rather than an exception.
        aspectRatio = (float) width / height;

        GlRenderTexture frameTexture = frame.getTexture();
        // The frame buffer starts on the frame's current texture, and swapFrameBuffer keeps the
        // two on the same texture afterwards.
        frameBuffer = new FrameBuffer(frameTexture);
        renderer = new GLRenderer();
        // Needs both renderer and frame to be assigned, so it must come after them.
        updateProjection();
        fboPool = FboPool.getInstance();
    }

    public GLCanvas(GLFrameSource frame, String name) {
        this(frame);
        this.name = name;
    }

    @Override
    public void clear(float red, float green, float blue, float alpha) {
        frameBuffer.bind();
        GLES20.glDisable(GLES20.GL_BLEND);
        // Clears the frame's current texture through frameBuffer; blending stays disabled
        // afterwards.
        renderer.clear(red, green, blue, alpha);
    }

    @Override
    public void drawFrame(FrameSource frameSource) {
        // Default options decide the path: their blend mode and mask flag pick between direct
        // blending and the pooled-buffer path.
        drawFrame(frameSource, new DrawOptions());
    }

    @Override
    public void drawFilter(FilterSource filterSource, DrawOptions drawOptions) {
        GLES20.glViewport(0, 0, width, height);
        // The filter samples the canvas texture, so it writes into a separate pooled buffer rather
        // than into the texture it reads from.
        FrameBuffer dstBuffer = fboPool.obtain(width, height);
        dstBuffer.bind();
        renderer.drawFilter(frameBuffer, filterSource, drawOptions);
        swapFrameBuffer(dstBuffer);
        // After the swap, dstBuffer holds the canvas's previous texture, so that texture is what
        // returns to the pool.
        fboPool.recycle(dstBuffer);
    }

    @Override
    public void drawFilter(FilterSource filterSource) {
        drawFilter(filterSource, new DrawOptions());
    }

    @Override
    public void destroy(){
        if (frameBuffer != null){
            frameBuffer.release();
        }
        if (renderer != null){
            renderer.release();
        }
    }


    @Override
    public void drawFrame(FrameSource frameSource, DrawOptions drawOptions) {
        GLES20.glViewport(0, 0, width, height);

        // 更新纹理矩阵使之与画布一致
        frameSource.setCanvasRatio(aspectRatio);
        frameSource.updateMatrices();

        // 如果混合模式为默认，并且不是使用蒙版反向模式
        if (drawOptions.getBlendMode() == GLBlendMode.NORMAL && !drawOptions.isMaskMode()) {
            // This path draws over the existing contents with GL blending and borrows no pooled
            // buffer.
            frameBuffer.bindForBlending();
            GLES20.glEnable(GLES20.GL_BLEND);
            if (!frameSource.isPremultiplied() && frameSource.getTexture() instanceof GlExternalTexture) {
                // 外部纹理未预乘时使用普通 alpha 混合
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                // Blend for colors already multiplied by alpha: src (0.5,0,0,0.5) over opaque
                // white gives 0.5 + 1×0.5 = 1 red, 0 + 0.5 green and blue, and alpha 1.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            renderer.drawFrame(frameSource, drawOptions);
            // Turned off again so the pooled-buffer paths, which never enable it, render without
            // blending.
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            // Other blend modes and mask mode must read both layers in a shader. The frame is
            // drawn alone into srcBuffer, then drawBlended combines the canvas (lower) and
            // srcBuffer (upper) into dstBuffer.
            FrameBuffer srcBuffer = fboPool.obtain(width, height);
            srcBuffer.bind();
            renderer.drawFrame(frameSource, drawOptions);

            FrameBuffer dstBuffer = fboPool.obtain(width, height);
            dstBuffer.bind();
            renderer.drawBlended(frameBuffer, srcBuffer, drawOptions);
            swapFrameBuffer(dstBuffer);

            // Only dstBuffer changed texture in the swap; srcBuffer goes back with the texture it
            // was obtained with.
            fboPool.recycle(srcBuffer);
            fboPool.recycle(dstBuffer);
        }
    }
    @Override
    public void drawTransition(FrameSource frameSource1,
                               FrameSource frameSource2,
                               FilterSource filterSource) {
        GLES20.glViewport(0, 0, width, height);
        // Both sources take the canvas ratio before the renderer reads their matrices.
        frameSource1.setCanvasRatio(aspectRatio);
        frameSource2.setCanvasRatio(aspectRatio);

        FrameBuffer dstBuffer = fboPool.obtain(width, height);
        dstBuffer.bind();
        renderer.drawTransition(frameSource1, frameSource2, filterSource);
        swapFrameBuffer(dstBuffer);
        fboPool.recycle(dstBuffer);
    }

    /**
     * Three-way exchange with no texture created or lost: if the canvas is on T1 and dstBuffer on
     * T2, the frame and frameBuffer end on T2 and dstBuffer on T1.
     */
    protected synchronized void swapFrameBuffer(FrameBuffer dstBuffer) {
        // 交换渲染图像资源
        GlRenderTexture srcTexture = frame.getTexture();
        GlRenderTexture dstPrimitive = dstBuffer.getTexture();
        frame.setTexture(dstPrimitive);
        frameBuffer.setTexture(dstPrimitive);
        dstBuffer.setTexture(srcTexture);
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * The renderer builds a scaling transform only when the shape's ratio differs from the canvas
     * ratio.
     */
    public void updateProjection() {
        Shape shape = frame.getShape();
        renderer.adjustAspectRatio(shape, width, height);
    }

    @Override
    public String toString() {
        // srcFrame shows frameBuffer's texture and fboPrimitive shows the frame's; after a swap
        // both name the same texture.
        String str = " \n" +
                "GLCanvasX \n" +
                "srcFrame " + this.frameBuffer.getTexture().getTextureId() + " " + this.frameBuffer.getTexture().getWidth() + "x" + this.frameBuffer.getTexture().getHeight() + "\n" +
                "fboPrimitive " + this.frame.getTexture().getTextureId() + " " + this.frame.getTexture().getWidth() + "x" + this.frame.getTexture().getHeight() + "\n";
        return str;
    }
}
