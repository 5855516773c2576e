package mobi.alriro.lib.filter.gpu.vignette;

/**
 * A vignette that lightens towards the corners.
 */
public class GPUImageVignetteWhiteFilter extends GPUImageVignetteFilter {

    public GPUImageVignetteWhiteFilter() {
        super(1f, 1f, 1f);
    }
}
