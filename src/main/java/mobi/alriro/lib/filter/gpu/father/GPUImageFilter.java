/*
 * Owns one GL program that draws a full quad from an input texture. The constructor only stores
 * the shader sources; init, on the GL thread, compiles them and looks up locations, then calls
 * onInitialized. Uniform setters queue runnables that onDraw runs right after glUseProgram, so
 * they may be called from other threads. onDraw binds the quad and texture coordinates, the input
 * on unit 0 and the mix, and calls onDrawArraysPre and onDrawArraysAfter around the draw.
 * Subclasses hook in through onInit, onDestroy, onOutputSizeChanged and those two hooks.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * A shader pass over one texture. init() compiles it on the GL thread; uniform setters run at
 * the next draw. The mix is how much of the result replaces the input: fragment shaders built
 * with buildFragment blend the two with the mixturePercent uniform.
 */
public class GPUImageFilter {
    /**
     * Passes positions through unchanged and hands the first two texture coordinates to the
     * fragment shader.
     */
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    /**
     * The body copies the input, so the output equals the input at any mix.
     */
    public static final String NO_FILTER_FRAGMENT_SHADER = buildFragment("", "result = color;");

    /**
     * Pending GL calls in first-in, first-out order, guarded by locking the list itself, since
     * callers on other threads add while the GL thread drains.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    /**
     * -1, GL's value for a uniform it cannot find, makes onDraw skip the mix. That happens before
     * init and with shaders lacking mixturePercent.
     */
    private int glUniformMix = -1;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;
    /**
     * 1 shows only the result, 0 only the input; 0.5 averages the two.
     */
    protected float mix = 1f;
    /**
     * Coordinates from setRotation; while null, onDraw uses the buffer passed in.
     */
    private FloatBuffer ownTextureBuffer;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * A fragment shader reading the input as color; the body sets result from it.
     */
    public static String buildFragment(String uniforms, String body) {
        // result starts undefined, so the body must assign it. The final mix gives color * (1 -
        // mixturePercent) + result * mixturePercent.
        return "precision mediump float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform float mixturePercent;\n"
                + uniforms + "\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec4 result;\n"
                + "    " + body + "\n"
                + "    gl_FragColor = mix(color, result, mixturePercent);\n"
                + "}\n";
    }

    public final void init() {
        // initialized is set between the two hooks, so onInitialized already sees isInitialized()
        // return true.
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
        // All locations are looked up once here and reused on every draw.
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        glUniformMix = GLES20.glGetUniformLocation(glProgId, "mixturePercent");
    }

    /**
     * Runs after init; subclasses send their starting uniform values here.
     */
    public void onInitialized() {
    }

    public final void destroy() {
        // Cleared before the program is deleted, so later onDraw calls return before binding any
        // attributes.
        initialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    /**
     * Draws with its own texture coordinates for this turn instead of those passed to onDraw; a
     * null rotation goes back to the passed ones.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // The buffer is built once here and reused on every draw until replaced.
        ownTextureBuffer = rotation == null ? null
                : OpenGlUtils.toBuffer(rotation.getTextureCoords(flipHorizontal, flipVertical));
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program must be current before the queued tasks run, because glUniform calls write
        // to the current program.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        // The queue is emptied even before init; in that case nothing is drawn.
        if (!initialized) {
            return;
        }
        FloatBuffer coords = ownTextureBuffer != null ? ownTextureBuffer : textureBuffer;
        // The buffers may be shared and already read, and GL reads from the current position, so
        // it is reset to 0.
        cubeBuffer.position(0);
        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        coords.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // NO_TEXTURE leaves whatever texture is already bound in place.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        if (glUniformMix != -1) {
            GLES20.glUniform1f(glUniformMix, mix);
        }
        onDrawArraysPre();
        // Four vertices as a strip cover the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        onDrawArraysAfter();
        // Unbinding leaves no texture bound for the next filter.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Binds extra textures and uniforms just before the draw call.
     */
    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysAfter() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return glProgId;
    }

    /**
     * Runs in the order queued, so a later write to the same uniform wins.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * The location is looked up at the draw, so values set before init() still arrive.
     */
    protected int uniform(String name) {
        // Looked up again on every queued write: one GL query per uniform per draw.
        return GLES20.glGetUniformLocation(glProgId, name);
    }

    protected void setFloat(final String name, final float value) {
        // The name and value are captured now; the write goes to the program made current in
        // onDraw.
        runOnDraw(() -> GLES20.glUniform1f(uniform(name), value));
    }

    protected void setInteger(final String name, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(uniform(name), value));
    }

    protected void setFloatVec2(final String name, final float x, final float y) {
        runOnDraw(() -> GLES20.glUniform2f(uniform(name), x, y));
    }

    protected void setFloatVec3(final String name, final float x, final float y, final float z) {
        runOnDraw(() -> GLES20.glUniform3f(uniform(name), x, y, z));
    }

    protected void setUniformMatrix4f(final String name, final float[] matrix) {
        // The lambda holds the array itself, so changes made to it before the next draw are what
        // get sent.
        runOnDraw(() -> GLES20.glUniformMatrix4fv(uniform(name), 1, false, matrix, 0));
    }
}
