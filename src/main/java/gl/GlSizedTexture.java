package gl;

/**
 * A frame kept in three planes (Y, U, V) whose rows are wider than the picture; the fix matrix
 * crops the padding away.
 */
public interface GlSizedTexture {
    int getFirstPlaneTexture();

    int getSecondPlaneTexture();

    int getThirdPlaneTexture();

    float[] getFixMatrix();
}
