/*
 * Base for OpenGL ES 2.0 shader programs, whose calls all need a current GL context. init builds
 * the program from the subclass shader sources, looks up the shared attribute and uniform handles,
 * and then calls onInitLocations for subclass handles. draw sets up the position and
 * texture-coordinate arrays and both 4x4 matrices, and lets the subclass bind extras through
 * bindExtraTextures. It then draws a triangle strip and undoes the array and 2D texture bindings.
 * release deletes the program and calls onReset, after which draw does nothing.
 */
package glfilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

public abstract class GlProgram {
    protected int programId;
    protected int positionLoc;
    protected int textureLoc;
    protected int texCoordLoc;
    protected int transformLoc;
    protected int textureMatrixLoc;

    private boolean released;



    public void release() {
        released = true;
        GLES20.glDeleteProgram(programId);
        programId = 0;
        onReset();
    }

    protected abstract String getFragmentShader();
    protected abstract String getVertexShader();
    protected abstract void onReset();

    /**
     * Both buffers hold two floats per vertex, so a full quad passes vertexCount 4.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int vertexCount,float[] transformMatrix,float[] samplerMatrix){
        if(released){
            return;
        }
        useProgram();

        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        GLES20.glUniformMatrix4fv(transformLoc, 1, false, transformMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLoc, 1, false, samplerMatrix, 0);


        // This runs after useProgram because glUniform calls target the program in use.
        bindExtraTextures(textureId);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected abstract void bindExtraTextures(int textureId);

    public int getProgram(){
        return programId;
    }

    public boolean isReleased() {
        return released;
    }



    /**
     * Shared handles are looked up before onInitLocations, so subclasses can rely on getProgram.
     * The released flag is not cleared here.
     */
    public final void init(){
        programId = OpenGlUtils.loadProgram(getVertexShader(),getFragmentShader());
        positionLoc = GLES20.glGetAttribLocation(programId, "position");
        textureLoc = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        texCoordLoc = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        transformLoc = GLES20.glGetUniformLocation(programId, "transformMatrix");
        textureMatrixLoc = GLES20.glGetUniformLocation(programId, "textureMatrix");
        onInitLocations();
    }

    protected abstract void onInitLocations();

    public void useProgram() {
        GLES20.glUseProgram(programId);
    }
}
