/*
 * Adds a picture over the input, channel by channel. The picture is kept on the Java side and
 * uploaded lazily on the GL thread at the next draw into texture unit 3. After destroy, the kept
 * bitmap is flagged again, so a filter re-initialised in another context uploads it once more.
 */
package mobi.alriro.lib.filter.gpu.blend;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * Adds a picture (a matte of light: sparkles, leaks) over the input, stretched over it.
 */
public class GPUImageAddMatBlendFilter extends GPUImageFilter {
    /**
     * The matte is read with its y flipped relative to the input's coordinates. The sum is capped
     * at 1 (0.7 + 0.5 gives 1.0), and alpha takes the larger of the two.
     */
    private static final String FRAGMENT = buildFragment("uniform sampler2D inputImageTexture2;",
            "vec4 mat = texture2D(inputImageTexture2, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n"
                    + "    result = vec4(min(color.rgb + mat.rgb, vec3(1.0)), max(color.a, mat.a));");

    private Bitmap bitmap;
    private boolean bitmapChanged;
    private int texture2 = OpenGlUtils.NO_TEXTURE;

    public GPUImageAddMatBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    /**
     * The picture goes to GL at the next draw; null keeps the last one.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        // Passing the same bitmap object again does not set the flag, so pixels changed in place
        // are not uploaded again.
        if (bitmap != null && bitmap != this.bitmap) {
            this.bitmap = bitmap;
            bitmapChanged = true;
        }
    }

    @Override
    protected synchronized void onDrawArraysPre() {
        // A recycled bitmap is skipped, leaving the previous texture in use and the flag set.
        if (bitmapChanged && bitmap != null && !bitmap.isRecycled()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            // The old texture is deleted before its replacement is loaded, so each change leaves
            // one texture.
            if (texture2 != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
            }
            texture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE);
            bitmapChanged = false;
        }
        // The bind and sampler uniform run on every draw, including when no texture was ever
        // loaded and NO_TEXTURE is bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glUniform1i(uniform("inputImageTexture2"), 3);
    }

    @Override
    public void onDestroy() {
        if (texture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
            texture2 = OpenGlUtils.NO_TEXTURE;
        }
        // GL texture ids belong to the context just torn down; the flag makes the next draw upload
        // the kept bitmap.
        bitmapChanged = bitmap != null;
    }
}
