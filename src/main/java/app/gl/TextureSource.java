package app.gl;

/**
 * A texture shown in a GL window, placed by a 4x4 matrix that animations write into.
 */
public interface TextureSource {

    /**
     * The live matrix (16 floats); writes to it move the texture.
     */
    float[] getMatrix();
}
