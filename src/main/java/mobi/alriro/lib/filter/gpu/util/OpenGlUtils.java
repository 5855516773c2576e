/*
 * Helpers for OpenGL ES 2.0. They build a program from shader sources, upload a bitmap into a 2D
 * texture, and wrap float arrays in direct native-order buffers that glVertexAttribPointer can
 * read. loadProgram compiles through loadShader, and both report failure as 0, with GL's info log
 * written to the Android log.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OpenGlUtils {
    /**
     * Passed to loadTexture when no texture exists yet.
     */
    public static final int NO_TEXTURE = -1;
    /**
     * A quad over the whole target, in triangle-strip order.
     */
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The whole texture in the order of CUBE, as a framebuffer's texture is drawn.
     */
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Compiles and links the two shaders; 0 when either fails (the log says why).
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragment == 0) {
            // The vertex shader has already compiled, so it is deleted here before the early
            // return.
            GLES20.glDeleteShader(vertex);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after linking is allowed: attached shaders are only flagged and are freed along
        // with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A failed link deletes the program and returns 0, the same failure value as a failed
        // compile.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("OpenGlUtils", "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            Log.e("OpenGlUtils", "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Sends the bitmap into the texture given, or into a new one when that is NO_TEXTURE.
     */
    public static int loadTexture(Bitmap bitmap, int usedTextureId) {
        int[] textures = {usedTextureId};
        // A new texture gets linear filtering and edge clamping; in ES 2.0, clamping also lets
        // sizes that are not powers of two be sampled. texImage2D allocates storage sized to the
        // bitmap.
        if (usedTextureId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            // texSubImage2D writes into the existing storage from 0,0, so the bitmap must fit the
            // size the texture was created with. The texture keeps its earlier filter settings.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTextureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        // Either the newly generated name or the one passed in.
        return textures[0];
    }

    public static FloatBuffer toBuffer(float[] values) {
        // 4 bytes per float, so CUBE's 8 floats take 32 bytes. The buffer is direct and in native
        // order because GL reads its memory as is. Its position goes back to 0 after put, so it
        // can be read at once.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
