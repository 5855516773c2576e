package mobi.alriro.lib.filter.gpu.vignette;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Darkens the picture towards its corners. The darkening starts at the vignette start (distance
 * from the centre, 0.75 leaves the picture almost untouched, 0 darkens from the centre) and is
 * full 0.5 further out.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

    public GPUImageVignetteFilter() {
        this(0f, 0f, 0f);
    }

    protected GPUImageVignetteFilter(float red, float green, float blue) {
        super(NO_FILTER_VERTEX_SHADER, buildFragment("uniform vec3 vignetteColor;\nuniform float vignetteStart;",
                "float d = distance(textureCoordinate, vec2(0.5));\n"
                        + "    float edge = smoothstep(vignetteStart, vignetteStart + 0.5, d);\n"
                        + "    result = vec4(mix(color.rgb, vignetteColor * color.a, edge), color.a);"));
        setFloatVec3("vignetteColor", red, green, blue);
        setVignetteStart(0.75f);
    }

    public void setVignetteStart(float vignetteStart) {
        setFloat("vignetteStart", vignetteStart);
    }
}
