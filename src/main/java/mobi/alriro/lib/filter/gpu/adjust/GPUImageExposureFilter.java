package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Scales the light by 2 to the power of the exposure (in stops).
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    public GPUImageExposureFilter() {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform float exposure;",
                "result = vec4(min(color.rgb * pow(2.0, exposure), vec3(color.a)), color.a);"));
    }

    public void setExposure(float exposure) {
        setFloat("exposure", exposure);
    }
}
