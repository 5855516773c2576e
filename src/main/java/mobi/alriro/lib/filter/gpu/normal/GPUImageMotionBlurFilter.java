/*
 * Blurs along x by averaging nine samples spaced step apart. setBlurSize turns blurSize pixels
 * into texture units using the output width, and it runs again on each size change.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Smears each pixel along the horizontal, over blurSize times 8 pixels.
 */
public class GPUImageMotionBlurFilter extends GPUImageFilter {
    /**
     * Pixels between samples, kept so a size change can recompute the step.
     */
    private float blurSize = 1f;

    public GPUImageMotionBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec2 step;",
                "vec4 sum = vec4(0.0);\n"
                        + "    for (int i = -4; i <= 4; i++) {\n"
                        + "        sum += texture2D(inputImageTexture, textureCoordinate + step * float(i));\n"
                        + "    }\n"
                        + "    result = sum / 9.0;"));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setBlurSize(blurSize);
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        // The y step of 0 keeps the smear horizontal. On a picture 1280 wide, blurSize 1 gives
        // 1/1280, so samples from -4 to 4 span 8 pixels.
        setFloatVec2("step", blurSize / Math.max(1, outputWidth), 0f);
    }
}
