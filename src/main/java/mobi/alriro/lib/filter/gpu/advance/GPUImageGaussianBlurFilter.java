/*
 * Chains three box blurs into one group; repeating a box blur makes its falloff smoother with each
 * pass.
 */
package mobi.alriro.lib.filter.gpu.advance;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageBoxBlurFilter;

/**
 * Three box blurs in a row, which together fall off close to a Gaussian.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilterGroup {

    public GPUImageGaussianBlurFilter() {
        super(new ArrayList<GPUImageFilter>(Arrays.asList(
                new GPUImageBoxBlurFilter(), new GPUImageBoxBlurFilter(), new GPUImageBoxBlurFilter())));
    }

    /**
     * Every pass gets the same size. The cast relies on the group still holding only the three box
     * blurs from the constructor; any other member would throw ClassCastException.
     */
    public void setBlurSize(float blurSize) {
        for (GPUImageFilter filter : getFilters()) {
            ((GPUImageBoxBlurFilter) filter).setBlurSize(blurSize);
        }
    }
}
