package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Shows the picture in square blocks a fraction of its width wide.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {
    private float fraction = 0.03f;

    public GPUImagePixelationFilter() {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec2 block;",
                "vec2 cell = block * (floor(textureCoordinate / block) + 0.5);\n"
                        + "    result = texture2D(inputImageTexture, cell);"));
        setFractionalWidthOfPixel(fraction);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFractionalWidthOfPixel(fraction);
    }

    /**
     * Blocks stay square: on a 1920x1080 picture, 0.05 gives blocks 0.05 wide and 0.089 high.
     */
    public void setFractionalWidthOfPixel(float fraction) {
        this.fraction = Math.max(fraction, 1f / 2048f);
        float aspect = outputWidth > 0 && outputHeight > 0 ? (float) outputWidth / outputHeight : 1f;
        setFloatVec2("block", this.fraction, this.fraction * aspect);
    }
}
