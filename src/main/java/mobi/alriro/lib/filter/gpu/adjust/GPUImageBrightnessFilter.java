/*
 * Adds the brightness uniform to each colour channel, scaled by alpha so a transparent pixel stays
 * unchanged.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds the brightness (-1 to 1) to each channel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    public GPUImageBrightnessFilter() {
        // Brightness 0.2 on an opaque 0.5 gives 0.7; at alpha 0.5 it adds only 0.1.
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform float brightness;",
                "result = vec4(color.rgb + vec3(brightness) * color.a, color.a);"));
    }

    public void setBrightness(float brightness) {
        setFloat("brightness", brightness);
    }
}
