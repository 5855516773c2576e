/*
 * Blends two textures on one quad. The fragment shader mixes the first picture's colour with the
 * second's by a progress weight, and the vertex shader places the quad with a 4x4 transform.
 * Callers set a duration and an elapsed time, and onDraw turns them into that weight. It then
 * binds the first texture to unit 0 and the second to unit 1, draws a four-vertex triangle strip
 * and undoes its attribute and texture bindings. The save state is only stored and returned here.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Passes from one picture to another over the duration: at time t the second shows with
 * t / duration of its strength. The transform places the quad. The save state says whether a
 * transition is running (1) or not (0).
 */
public class GPUImageTransitionFilter extends GPUImageFilter {
    /**
     * Each vertex carries two coordinate sets, so each picture is sampled with its own
     * coordinates. The position alone goes through transformMatrix.
     */
    private static final String VERTEX = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "attribute vec4 inputTextureCoordinate2;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "void main() {\n"
            + "    gl_Position = transformMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "}\n";
    /**
     * mix weights the second colour by progress and the first by 1 - progress, alpha included. At
     * progress 0.25 a pixel is 75% first picture and 25% second.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float progress;\n"
            + "void main() {\n"
            + "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n"
            + "            texture2D(inputImageTexture2, textureCoordinate2), progress);\n"
            + "}\n";

    /**
     * Measured in the same unit as time.
     */
    private long duration = 1000;
    private long time;
    private int saveState;
    /**
     * Starts as identity, so the quad is drawn untransformed until setTransform is called.
     */
    private final float[] transform = new float[16];

    public GPUImageTransitionFilter() {
        super(VERTEX, FRAGMENT);
        Matrix.setIdentityM(transform, 0);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Example: time 250 with duration 1000 gives 0.25, time 1500 is clamped to 1 and a negative
     * time to 0. A duration of 0 or less yields 1 and never reaches the division.
     */
    private float getProgress() {
        return duration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) time / duration));
    }

    /**
     * The values are copied, so later changes to the caller's array have no effect. An array
     * shorter than 16 throws. With transpose false, GL reads the values column by column.
     */
    public void setTransform(float[] matrix) {
        System.arraycopy(matrix, 0, transform, 0, 16);
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    public int getSaveState() {
        return saveState;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                       int textureId2, FloatBuffer textureBuffer2) {
        // The program is made current first, because glUniform calls apply to the current program.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        // This attribute's location is looked up by name on every draw.
        int coords2 = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate2");
        // Each buffer is rewound, because glVertexAttribPointer reads from the buffer's current
        // position.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        textureBuffer2.position(0);
        GLES20.glVertexAttribPointer(coords2, 2, GLES20.GL_FLOAT, false, 0, textureBuffer2);
        GLES20.glEnableVertexAttribArray(coords2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A sampler uniform takes a texture unit index, not a texture name: 0 here and 1 for the
        // second picture.
        GLES20.glUniform1i(glUniformTexture, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(uniform("inputImageTexture2"), 1);
        GLES20.glUniform1f(uniform("progress"), getProgress());
        GLES20.glUniformMatrix4fv(uniform("transformMatrix"), 1, false, transform, 0);
        // Four vertices of two floats each: every buffer needs at least 8 floats, such as
        // OpenGlUtils.CUBE.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(coords2);
        // Leaves unit 0 active with nothing bound on unit 1, so a later bind made without
        // glActiveTexture lands on unit 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
