package glfilter;

import java.nio.FloatBuffer;

/**
 * A program that draws one texture with an alpha and a colour mixed under it.
 */
public interface TextureProgram {

    void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int vertexCount, float[] transformMatrix, float[] samplerMatrix);

    void setAlpha(float alpha);

    void setMixColor(float r, float g, float b, float a);
}
