/*
 * Sharpens by boosting a pixel against the average of its four direct neighbours, one texel away.
 * The texel size follows the output size.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds the difference between a pixel and its four neighbours, times the sharpness (-4 to 4;
 * below 0 softens).
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    public GPUImageSharpenFilter() {
        // The result is color × (1 + s) − average × s. On a flat area the neighbours equal the
        // pixel and the two terms cancel, so only edges change. The sharpness is never set here,
        // so it stays unset until setSharpness is called.
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform float sharpness;\nuniform vec2 texel;",
                "vec4 around = texture2D(inputImageTexture, textureCoordinate + vec2(texel.x, 0.0))\n"
                        + "        + texture2D(inputImageTexture, textureCoordinate - vec2(texel.x, 0.0))\n"
                        + "        + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texel.y))\n"
                        + "        + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texel.y));\n"
                        + "    result = vec4(clamp(color.rgb * (1.0 + sharpness) - around.rgb * sharpness * 0.25, 0.0, color.a), color.a);"));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel is one pixel in texture units: width 1000 gives 0.001. Math.max keeps the
        // value finite when a size of 0 arrives.
        setFloatVec2("texel", 1f / Math.max(1, width), 1f / Math.max(1, height));
    }

    public void setSharpness(float sharpness) {
        setFloat("sharpness", sharpness);
    }
}
