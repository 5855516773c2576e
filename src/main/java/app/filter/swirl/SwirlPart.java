/*
 * Same binding as SwirlBulgePart but for a GPUImageSwirlFilter: takes the first filter of the
 * created group and sends it keyframed centers and flip values, doing nothing when it is absent.
 */
package app.filter.swirl;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class SwirlPart extends SwirlFilterPart {

    GPUImageSwirlFilter swirlFilter;

    public SwirlPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
    }

    @Override
    protected void bindFilter(GPUImageFilter filter) {
        // A non-group filter, or a group whose first entry is another effect, leaves swirlFilter
        // null.
        if (filter instanceof GPUImageFilterGroup) {
            GPUImageFilter gimg = ((GPUImageFilterGroup) filter).getFilters().get(0);
            if (gimg instanceof GPUImageSwirlFilter) {
                swirlFilter = (GPUImageSwirlFilter) gimg;
            }
        }
    }

    @Override
    protected void updateCenter(long pos, float x, float y) {
        if (swirlFilter != null) {
            // pos is unused; the center comes from pointAt.
            swirlFilter.setCenter(new PointF(x, y));
        }
    }

    @Override
    public void applyFlip(int i) {
        if (swirlFilter != null) {
            swirlFilter.setFlip(i);
        }
    }
}
