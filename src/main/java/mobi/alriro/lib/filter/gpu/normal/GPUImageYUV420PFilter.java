/*
 * Turns planar YUV 4:2:0 into RGB on the GPU. buildTextures, from any thread, stores the plane
 * buffers and sizes under a lock on textures. At the next draw, onDrawArraysPre makes three
 * textures once, uploads the planes if any are waiting, points each sampler at its unit, sets
 * cropX and drops the planes. The shader has no mixturePercent, so onDraw skips the mix. onDestroy
 * deletes the textures.
 */
package mobi.alriro.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws a YUV 4:2:0 frame given as three planes. The planes go to three luminance textures bound
 * on the units given; rows are stride bytes, of which width are picture.
 */
public class GPUImageYUV420PFilter extends GPUImageFilter {
    /**
     * Luma is expanded from its limited range by subtracting its floor and scaling; chroma is
     * centred on 0 by subtracting 0.5. cropX shrinks x so that only the first width bytes of each
     * stride-long row show.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D tex_y;\nuniform sampler2D tex_u;\nuniform sampler2D tex_v;\n"
            + "uniform float cropX;\n"
            + "void main() {\n"
            + "    vec2 at = vec2(textureCoordinate.x * cropX, textureCoordinate.y);\n"
            + "    float y = 1.164 * (texture2D(tex_y, at).r - 0.0625);\n"
            + "    float u = texture2D(tex_u, at).r - 0.5;\n"
            + "    float v = texture2D(tex_v, at).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.793 * v, y - 0.213 * u - 0.533 * v, y + 2.112 * u, 1.0);\n"
            + "}\n";

    /**
     * GL unit constants for glActiveTexture, such as GL_TEXTURE1, in Y, U, V order.
     */
    private final int[] units;
    /**
     * Unit indices written to the sampler uniforms; each must match its unit, such as 1 for
     * GL_TEXTURE1.
     */
    private final int[] samplers;
    /**
     * -1 until generated. The array is also the lock shared by buildTextures and the draw.
     */
    private final int[] textures = {-1, -1, -1};
    /**
     * Null while no new frame is waiting.
     */
    private ByteBuffer[] planes;
    private int stride;
    private int width;
    private int height;

    public GPUImageYUV420PFilter(int unitY, int unitU, int unitV, int samplerY, int samplerU, int samplerV) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
        units = new int[]{unitY, unitU, unitV};
        samplers = new int[]{samplerY, samplerU, samplerV};
    }

    /**
     * Keeps the planes; they are sent to GL at the next draw.
     */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, int width, int height) {
        // The lock keeps the draw from pairing new planes with an old stride or height.
        synchronized (textures) {
            planes = new ByteBuffer[]{y, u, v};
            this.stride = stride;
            this.width = width;
            this.height = height;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        synchronized (textures) {
            // Generated on the first draw and reused for every later frame.
            if (textures[0] == -1) {
                GLES20.glGenTextures(3, textures, 0);
            }
            String[] names = {"tex_y", "tex_u", "tex_v"};
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(units[i]);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                if (planes != null) {
                    // Chroma planes are half size each way: stride 640 and height 480 give Y
                    // 640x480, and U and V 320x240. Odd sizes round down.
                    int w = i == 0 ? stride : stride / 2;
                    int h = i == 0 ? height : height / 2;
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    // Alignment 1 because a row of single bytes can have any length; the default
                    // of 4 would misread rows whose length is not a multiple of 4.
                    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                    // The upload reads from the buffer's current position, so it is reset to 0.
                    planes[i].position(0);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
                }
                // With no new planes, the textures still hold the last frame, so redraws keep
                // showing it.
                GLES20.glUniform1i(uniform(names[i]), samplers[i]);
            }
            // Width 1280 with stride 1344 gives about 0.952, which drops the padding at each row's
            // end.
            GLES20.glUniform1f(uniform("cropX"), stride > 0 ? (float) width / stride : 1f);
            // Clearing the planes uploads each frame only once and lets go of its buffers.
            planes = null;
        }
    }

    @Override
    public void onDestroy() {
        if (textures[0] != -1) {
            GLES20.glDeleteTextures(3, textures, 0);
            // Reset to -1 so a later draw generates new textures.
            textures[0] = textures[1] = textures[2] = -1;
        }
    }
}
