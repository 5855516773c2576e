package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Makes the pixels close to the key colour transparent. Closeness is measured on the colour
 * (chroma) alone, so shading of the key colour goes too; pixels within the threshold vanish, and
 * the smoothing band above it fades.
 */
public class GPUImageChromaKeyFilter extends GPUImageFilter {
    private static final String RGB_TO_CHROMA = "vec2 chroma(vec3 c) {\n"
            + "    return vec2(-0.169 * c.r - 0.331 * c.g + 0.5 * c.b, 0.5 * c.r - 0.419 * c.g - 0.081 * c.b);\n"
            + "}";

    public GPUImageChromaKeyFilter() {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec3 colorToReplace;\n"
                        + "uniform float thresholdSensitivity;\nuniform float smoothing;\n" + RGB_TO_CHROMA,
                "float distance = length(chroma(color.rgb) - chroma(colorToReplace));\n"
                        + "    float keep = smoothstep(thresholdSensitivity, thresholdSensitivity + smoothing, distance);\n"
                        + "    result = color * keep;"));
        setColorToReplace(0f, 1f, 0f);
        setThresholdSensitivity(0.4f);
        setFloat("smoothing", 0.1f);
    }

    public void setColorToReplace(float red, float green, float blue) {
        setFloatVec3("colorToReplace", red, green, blue);
    }

    public void setThresholdSensitivity(float thresholdSensitivity) {
        setFloat("thresholdSensitivity", thresholdSensitivity);
    }
}
