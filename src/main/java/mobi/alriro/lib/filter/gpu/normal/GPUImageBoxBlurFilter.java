/*
 * Blurs by averaging nine samples in a 3x3 grid. updateStep turns blurSize pixels into texture
 * units and resends them whenever the blur size or the output size changes.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Averages the 3x3 pixels around each pixel, spaced blurSize pixels apart.
 */
public class GPUImageBoxBlurFilter extends GPUImageFilter {
    /**
     * Distance in pixels between neighbouring samples.
     */
    private float blurSize = 1f;

    public GPUImageBoxBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec2 step;",
                "vec4 sum = vec4(0.0);\n"
                        + "    for (int x = -1; x <= 1; x++) {\n"
                        + "        for (int y = -1; y <= 1; y++) {\n"
                        + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * step);\n"
                        + "        }\n"
                        + "    }\n"
                        + "    result = sum / 9.0;"));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateStep();
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        updateStep();
    }

    private void updateStep() {
        // Math.max(1, …) avoids dividing by zero before a size is known; until then, step equals
        // blurSize in texture units. blurSize 2 on a picture 1920 wide gives 2/1920, about
        // 0.00104.
        setFloatVec2("step", blurSize / Math.max(1, outputWidth), blurSize / Math.max(1, outputHeight));
    }
}
