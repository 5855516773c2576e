package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws the input unchanged.
 */
public class GPUImageNoFilter extends GPUImageFilter {
}
