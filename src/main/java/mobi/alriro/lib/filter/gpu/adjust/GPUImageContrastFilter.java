package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Stretches each channel away from mid grey by the contrast (1 keeps the picture).
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    public GPUImageContrastFilter() {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform float contrast;",
                "result = vec4(((color.rgb - vec3(0.5 * color.a)) * contrast + vec3(0.5 * color.a)), color.a);"));
        setContrast(1f);
    }

    public void setContrast(float contrast) {
        setFloat("contrast", contrast);
    }
}
