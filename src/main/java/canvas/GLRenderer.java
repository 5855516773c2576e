/*
 * Issues the GL draws for GLCanvas. Three texture programs are chosen by texture type, and blend
 * filters are created on demand, one per blend mode plus a shared mask filter. An optional
 * transform set by adjustAspectRatio is multiplied into every frame's projection in drawFrame.
 * drawFilter and drawTransition pass textures to the filter from a FilterSource, and drawBlended
 * combines two buffers through a BlendFilter. release frees the programs and the cached filters.
 */
package canvas;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import gl.FrameBuffer;
import gl.GlExternalTexture;
import gl.GlSizedTexture;
import gl.GlTexture;
import gl.GlVideoTexture;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import glfilter.BlendFilter;
import glfilter.GlProgram;
import glfilter.ReverseMaskFilter;
import glfilter.SamplerProgram;
import glfilter.TextureProgram;
import glfilter.YuvProgram;

import draw.DrawOptions;
import draw.FilterSource;
import draw.FrameSource;

import geometry.Shape;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * gl渲染器
 */
public class GLRenderer {

    /**
     * Stays identity and is passed as the texture matrix in drawBlended.
     */
    private float[] viewMatrix;
    /**
     * Null until adjustAspectRatio finds a ratio mismatch; once set, drawFrame applies it to every
     * projection.
     */
    private float[] transformMatrix;

    private SamplerProgram primaryProgram;
    private SamplerProgram secondaryProgram;
    private YuvProgram filterProgram;
    /**
     * Holds BlendFilter and ReverseMaskFilter instances; findOrCreateProgram locks on it.
     */
    private final List filters;

    public GLRenderer() {
        viewMatrix = new float[16];

        // Used for video and external textures; secondaryProgram takes the remaining non-YUV
        // textures.
        primaryProgram = new SamplerProgram(true);
        primaryProgram.init();

        secondaryProgram = new SamplerProgram(false);
        secondaryProgram.init();

        filterProgram = new YuvProgram();
        filterProgram.init();

        filters = new ArrayList();

        Matrix.setIdentityM(viewMatrix, 0);
    }

    private BlendFilter findOrCreateProgram(DrawOptions drawOptions) {

        // 获取融合模式
        GLBlendMode blendMode = drawOptions.getBlendMode();

        BlendFilter result = null;
        synchronized (filters) {
            // The instanceof check comes first, so a ReverseMaskFilter matches only in mask mode
            // and never by blend mode; other filters match only outside mask mode and with an
            // equal blend mode.
            for (Object object : filters) {
                BlendFilter filter = (BlendFilter) object;
                if (filter instanceof ReverseMaskFilter) {
                    if (drawOptions.isMaskMode()) {
                        result = filter;
                    }
                } else {
                    if (!drawOptions.isMaskMode() && filter.getBlendMode() == blendMode) {
                        result = filter;
                    }
                }

                if (result != null) {
                    break;
                }
            }

            // A released match is removed and rebuilt. New filters are added only when none
            // matches, so there is at most one filter per blend mode and one mask filter.
            if (result == null || result.isReleased()) {
                if (result != null) {
                    filters.remove(result);
                }
                if (drawOptions.isMaskMode()) {
                    result = new ReverseMaskFilter();
                } else {
                    result = new BlendFilter(blendMode);
                }
                result.init();
                filters.add(result);
            }

            // The one mask filter serves both reverse settings, so the flag is set again on every
            // lookup.
            if (result instanceof ReverseMaskFilter) {
                ((ReverseMaskFilter) result).setReverse(drawOptions.isMaskReverse());
            }
        }
        return result;
    }

    private void setTransform(float[] matrix) {
        transformMatrix = matrix;
    }

    public void release() {
        if (primaryProgram != null) {
            primaryProgram.release();
        }

        if (secondaryProgram != null) {
            secondaryProgram.release();
        }

        if (filterProgram != null) {
            filterProgram.release();
        }

        if (filters != null) {
            for (Object object : filters) {
                ((GlProgram) object).release();
            }
            filters.clear();
        }
    }

    public void clear(float r, float g, float b, float a) {
        GLES20.glClearColor(r, g, b, a);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    public void drawFrame(FrameSource frameSource, DrawOptions drawOptions) {
        GlTexture frame = frameSource.getTexture();
        FloatBuffer vb = frameSource.getVertexBuffer();
        FloatBuffer tb = frameSource.getTextureBuffer();
        int vc = frameSource.getVertexCount();
        float[] projectionMatrix = frameSource.getProjectionMatrix();
        float[] textureMatrix = frameSource.getTextureMatrix();

        // The product transform × projection is written back into the array returned by
        // getProjectionMatrix, so the transform acts after the frame's own projection.
        if (transformMatrix != null) {
            float[] transformed = new float[16];
            Matrix.multiplyMM(transformed, 0, transformMatrix, 0, projectionMatrix, 0);
            System.arraycopy(transformed, 0, projectionMatrix, 0, 16);
        }

        // A GlSizedTexture is drawn from its three plane textures, and its fix matrix is
        // multiplied in front of the projection.
        boolean isYUV = frame instanceof GlSizedTexture;
        if (isYUV) {
            GlSizedTexture yuvPrimitive = (GlSizedTexture) frame;
            filterProgram.setPlaneTextures(yuvPrimitive.getFirstPlaneTexture(), yuvPrimitive.getSecondPlaneTexture(), yuvPrimitive.getThirdPlaneTexture());
            float[] fixMatrix = yuvPrimitive.getFixMatrix();
            float[] fixed = new float[16];
            Matrix.multiplyMM(fixed, 0, fixMatrix, 0, projectionMatrix, 0);
            System.arraycopy(fixed, 0, projectionMatrix, 0, 16);
        }

        TextureProgram program;
        // Video and external textures are checked first, so filterProgram is used only for other
        // GlSizedTexture types.
        if (frame instanceof GlVideoTexture || frame instanceof GlExternalTexture) {
            program = primaryProgram;
        } else {
            if (isYUV) {
                program = filterProgram;
            } else {
                program = secondaryProgram;
            }
        }

        int[] viewport = (drawOptions != null ? drawOptions.getViewport() : null);

        float[] mixColor = (drawOptions != null ? drawOptions.getMixColor() : null);
        // viewport holds left, bottom, right, top: {100,50,500,350} scissors a 400x300 area at
        // (100,50).
        if (viewport != null && viewport.length == 4) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(viewport[0], viewport[1], viewport[2] - viewport[0], viewport[3] - viewport[1]);
        }

        // The mix color first fills the scissored area, or the whole target, and is then given to
        // the program.
        if (mixColor != null) {
            GLES20.glClearColor(mixColor[0], mixColor[1], mixColor[2], mixColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            program.setMixColor(mixColor[0], mixColor[1], mixColor[2], mixColor[3]);
        }
        if (drawOptions != null) {
            // Without options the program keeps whatever alpha it was last given.
            program.setAlpha(drawOptions.getAlpha());
        }

        program.draw(frame.getTextureId(), vb, tb, vc, projectionMatrix, textureMatrix);

        if (viewport != null) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        if (mixColor != null) {
            // The programs are shared across draws, so the mix color is zeroed to keep it from
            // carrying over.
            program.setMixColor(0.f, 0.f, 0.f, 0.f);
        }
    }

    public void drawTransition(FrameSource frameSource1,
                               FrameSource frameSource2,
                               FilterSource filterSource) {
        GlTexture frame0 = frameSource1.getTexture();
        GlTexture frame1 = frameSource2.getTexture();
        FloatBuffer vertexBuffer = frameSource1.getVertexBuffer();
        FloatBuffer textureBuffer0 = frameSource1.getTextureBuffer();
        FloatBuffer textureBuffer1 = frameSource2.getTextureBuffer();

        GPUImageFilter filter = filterSource.getFilter();
        // Filters that are not transition filters draw nothing here.
        if (filter instanceof GPUImageTransitionFilter) {
            GPUImageTransitionFilter transitionFilter = (GPUImageTransitionFilter) filter;

            float []matrix = frameSource1.getProjectionMatrix();
            // Matrix.scaleM changes the first source's projection array in place, flipping its Y
            // axis.
            Matrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f);
            transitionFilter.setTransform(matrix);

            // The first source's vertex buffer is used for both textures.
            transitionFilter.onDraw(frame0.getTextureId(), vertexBuffer, textureBuffer0, frame1.getTextureId(), textureBuffer1);
        }
    }

    public void drawFilter(FrameBuffer frameBuffer,
                           FilterSource filterSource,
                           DrawOptions drawOptions) {
        GPUImageFilter imageFilter = filterSource.getFilter();
        if (imageFilter != null) {
            GlTexture frame = frameBuffer.getTexture();
            // The options' alpha becomes the filter's mix amount, and the output size matches the
            // buffer texture before drawing.
            imageFilter.setMix(drawOptions.getAlpha());
            imageFilter.onOutputSizeChanged(frame.getWidth(), frame.getHeight());
            imageFilter.onDraw(frame.getTextureId(), frameBuffer.getVertexBuffer(), frameBuffer.getTextureBuffer());
        }
    }

    public void drawBlended(FrameBuffer lowerBuffer,
                            FrameBuffer upperBuffer,
                            DrawOptions drawOptions) {

        GlTexture frame0 = lowerBuffer.getTexture();
        GlTexture frame1 = upperBuffer.getTexture();

        // The upper buffer's texture is the second input and alpha the mix percent; the lower
        // buffer is drawn as a 4-vertex quad.
        BlendFilter program = findOrCreateProgram(drawOptions);
        program.setTextureId(frame1.getTextureId());
        program.setMixturePercent(drawOptions.getAlpha());
        program.draw(frame0.getTextureId(),
                lowerBuffer.getVertexBuffer(),
                lowerBuffer.getTextureBuffer(),
                4,
                lowerBuffer.getMatrix(),
                viewMatrix);
    }

    public void adjustAspectRatio(Shape shape, int viewportWidth, int viewportHeight) {
        float viewRatio = viewportWidth / (float) viewportHeight;
        float shapeRatio = shape.getAspectRatio();

        // The 0.001 tolerance skips tiny float differences; when the ratios match, transformMatrix
        // keeps its previous value.
        if (Math.abs(shapeRatio - viewRatio) > 0.001) {
            PointF shapeSize = Shape.fitRatio(shape.getWidth(), shape.getHeight());
            PointF viewSize = Shape.fitRatio(viewportWidth, viewportHeight);

            float scaleX = 1;
            float scaleY = 1;
            float scaleZ = 1;
            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            // A shape wider than the view is scaled only in Y, any other shape only in X, using
            // sizes from Shape.fitRatio.
            if (shapeRatio > viewRatio) {
                scaleY =  viewSize.y / shapeSize.y;
                Matrix.scaleM(matrix, 0, scaleX, scaleY, scaleZ);
            } else {
                scaleX = viewSize.x / shapeSize.x;
                Matrix.scaleM(matrix, 0, scaleX, scaleY, scaleZ);
            }
            setTransform(matrix);
        }
    }
}
