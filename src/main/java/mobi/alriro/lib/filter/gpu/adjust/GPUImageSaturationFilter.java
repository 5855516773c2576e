/*
 * Mixes each pixel between its weighted grey and its own colour by the saturation uniform; values
 * above 1 push past the colour.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Moves each pixel between its grey (0) and twice its colour (2); 1 keeps it.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    public GPUImageSaturationFilter() {
        // Saturation 2 on (0.8, 0.2, 0.2) gives grey 0.379, so red becomes 1.221, clamped to alpha
        // 1, and green becomes 0.021.
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform float saturation;",
                "float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                        + "    result = vec4(clamp(mix(vec3(grey), color.rgb, saturation), 0.0, color.a), color.a);"));
        setSaturation(1f);
    }

    public void setSaturation(float saturation) {
        setFloat("saturation", saturation);
    }
}
