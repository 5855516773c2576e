/*
 * Frame source that backs a GLCanvas: it supplies an offscreen texture of its own size and accepts
 * only render textures, so the canvas can swap textures in and out of it.
 */
package canvas;

import gl.GlRenderTexture;
import gl.GlTexture;

import offscreen.GlOffscreenTexture;

import draw.FrameSource;

import geometry.Shape;

public class GLFrameSource extends FrameSource {

    // 默认的透明层
    private float alpha = 1f;

    public GLFrameSource(Shape shape, int width, int height) {
        super(shape, width, height);
    }

    @Override
    protected GlTexture createTexture(int width, int height) {
        // Keeps a texture already set, e.g. one swapped in through setTexture, and creates a
        // GlOffscreenTexture only when none is set.
        if (this.texture == null) {
            return new GlOffscreenTexture(width, height);
        } else {
            return this.texture;
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.alpha = 1f;
    }

    @Override
    public GlRenderTexture getTexture() {
        GlTexture primitive = super.getTexture();
        // Any other texture type yields null, which GLCanvas would then wrap in its frame buffer.
        if (primitive instanceof GlRenderTexture) {
            return (GlRenderTexture) primitive;
        }
        return null;
    }

    public void setTexture(GlTexture textureX){
        // Other texture types are silently ignored, leaving the current texture in place.
        if (textureX instanceof GlRenderTexture){
            this.texture = textureX;
        }
    }

}
