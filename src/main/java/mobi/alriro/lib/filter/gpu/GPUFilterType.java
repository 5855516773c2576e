package mobi.alriro.lib.filter.gpu;

/**
 * The filters GPUFilterFactory makes. Names are stored in saved projects and animation configs.
 */
public enum GPUFilterType {
    NOFILTER,
    BRIGHTNESS,
    CONTRAST,
    EXPOSURE,
    SATURATION,
    SHARPEN,
    WHITE_BALANCE,
    VIGNETTE,
    VIGNETTE_WHITE,
    /**
     * The seven adjustments in one group: sharpen, brightness, contrast, white balance, exposure,
     * saturation, vignette.
     */
    ADJUST,
    GAUSSIAN_BLUR,
    BOX_BLUR,
    MOTION_BLUR,
    PIXELATION,
    CHROMA_KEY,
    SWIRL,
    SWIRL_BULGE,
    /**
     * Fades the colour out to grey.
     */
    MASK_FADE,
    /**
     * Two tones: dark parts blue, light parts pink.
     */
    VIDEO_DUOTONE,
    /**
     * Keeps the reds, greys every other hue.
     */
    HUE_SATURATION,
    ADD_MAT_BLEND,
    TRANSITION_FADE
}
