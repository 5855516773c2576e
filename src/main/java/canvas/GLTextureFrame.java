/*
 * Frame source wrapping an existing texture and sized from it; createTexture always returns that
 * texture and never makes a new one.
 */
package canvas;

import gl.GlTexture;

import geometry.Shape;

import draw.FrameSource;

public class GLTextureFrame extends FrameSource {

    private GlTexture frame;

    public GLTextureFrame(Shape shape, GlTexture texture) {
        // texture must be non-null, since its size is read before it is stored.
        super(shape, texture.getWidth(), texture.getHeight());
        frame = texture;
    }

    @Override
    protected GlTexture createTexture(int width, int height) {
        return frame;
    }


}
