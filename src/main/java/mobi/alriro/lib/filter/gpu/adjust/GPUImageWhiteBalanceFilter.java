package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Warms or cools the picture for a light temperature in kelvin: 5000 keeps it, lower turns it
 * blue, higher turns it orange.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    public GPUImageWhiteBalanceFilter() {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform float warmth;",
                "vec3 shift = vec3(0.12, 0.04, -0.12) * warmth * color.a;\n"
                        + "    result = vec4(clamp(color.rgb + shift, 0.0, color.a), color.a);"));
    }

    /**
     * 2000 K gives full cool (-1), 10000 K full warm (1).
     */
    public void setTemperature(float temperature) {
        float warmth = temperature < 5000 ? (temperature - 5000f) / 3000f : (temperature - 5000f) / 5000f;
        setFloat("warmth", Math.max(-1f, Math.min(1f, warmth)));
    }
}
