/*
 * Turns a GPUFilterType into a freshly built filter, so each caller can init, configure and
 * destroy its own instance. Most types map to a filter class of their own. ADJUST and the two
 * swirls come wrapped in a GPUImageFilterGroup, and three colour effects are plain GPUImageFilter
 * objects built from a fragment body. NOFILTER, a null type and any type without a case all give
 * GPUImageNoFilter. Nothing here touches GL, so the factory can be called off the GL thread;
 * initialisation happens wherever the filter is later drawn.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageBoxBlurFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageChromaKeyFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageMotionBlurFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImagePixelationFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

public class GPUFilterFactory {

    /**
     * A new, not yet initialised filter for the type; a null type gives the no-op filter. The
     * swirls come in a group of their own, as their parts expect.
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        // A null type is handled before the switch, since switching on a null enum would throw a
        // NullPointerException.
        if (type == null) {
            return new GPUImageNoFilter();
        }
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case EXPOSURE:
                return new GPUImageExposureFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case VIGNETTE_WHITE:
                return new GPUImageVignetteWhiteFilter();
            case ADJUST:
                // Members are listed in the same order as ADJUST's description in GPUFilterType.
                // Contrast and saturation set themselves to 1 in their constructors, while the
                // other members leave their uniforms unset. Callers reach a member through the
                // group's filter list to set its value.
                return group(new GPUImageSharpenFilter(), new GPUImageBrightnessFilter(), new GPUImageContrastFilter(),
                        new GPUImageWhiteBalanceFilter(), new GPUImageExposureFilter(), new GPUImageSaturationFilter(),
                        new GPUImageVignetteFilter());
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case BOX_BLUR:
                return new GPUImageBoxBlurFilter();
            case MOTION_BLUR:
                return new GPUImageMotionBlurFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case CHROMA_KEY:
                return new GPUImageChromaKeyFilter();
            case SWIRL:
                // Even a single swirl is returned as a group, so callers of SWIRL and SWIRL_BULGE
                // get a GPUImageFilterGroup just as with ADJUST.
                return group(new GPUImageSwirlFilter());
            case SWIRL_BULGE:
                return group(new GPUImageSwirlBulgeFilter());
            case MASK_FADE:
                // The empty first argument means the fragment declares no uniforms. Each pixel
                // becomes its weighted grey with alpha kept: pure red (1, 0, 0, 1) gives 0.299 in
                // all three channels.
                return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.buildFragment("",
                        "result = vec4(vec3(dot(color.rgb, vec3(0.299, 0.587, 0.114))), color.a);"));
            case VIDEO_DUOTONE:
                // The grey picks a point between the dark and light tone, then that point is
                // scaled by alpha like the adjust filters do. Grey 0 gives (0.11, 0.15, 0.55),
                // grey 1 gives (1.0, 0.45, 0.62), and grey 0.5 lands halfway between them.
                return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.buildFragment("",
                        "float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                                + "    result = vec4(mix(vec3(0.11, 0.15, 0.55), vec3(1.0, 0.45, 0.62), grey) * color.a, color.a);"));
            case HUE_SATURATION:
                // The red weight is how far red beats the larger of green and blue, eased between
                // 0.05 and 0.25. For (0.8, 0.3, 0.2) the lead is 0.5, the weight is 1 and the
                // colour stays. For (0.5, 0.45, 0.4) the lead is 0.05, the weight is 0 and the
                // pixel turns grey.
                return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GPUImageFilter.buildFragment("",
                        "float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                                + "    float red = smoothstep(0.05, 0.25, color.r - max(color.g, color.b));\n"
                                + "    result = vec4(mix(vec3(grey), color.rgb, red), color.a);"));
            case ADD_MAT_BLEND:
                return new GPUImageAddMatBlendFilter();
            case TRANSITION_FADE:
                return new GPUImageTransitionFilter();
            // Reached by NOFILTER and by any type that has no case above.
            default:
                return new GPUImageNoFilter();
        }
    }

    /**
     * The varargs are copied into a resizable ArrayList rather than handing the group the
     * fixed-size Arrays.asList view.
     */
    private static GPUImageFilterGroup group(GPUImageFilter... filters) {
        return new GPUImageFilterGroup(new ArrayList<>(Arrays.asList(filters)));
    }
}
