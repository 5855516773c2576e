/*
 * Creates its GPU filter from the type, lets the subclass pick out the effect via bindFilter, and
 * on setPlayTime sends the keyframed center to updateCenter. keyframes maps times to PointF values
 * in insertion order.
 */
package app.filter.swirl;

import android.graphics.PointF;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

import app.player.GlobalConfig;

public abstract class SwirlFilterPart extends FilterPart {
    protected LinkedHashMap keyframes = new LinkedHashMap();
    private GPUImageFilter filter;

    public SwirlFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
        filter = GPUFilterFactory.createFilterForType(GlobalConfig.context, type);
        // This runs while the subclass is still being constructed; its fields keep what bindFilter
        // assigned only because they have no initializers.
        bindFilter(filter);
    }

    protected abstract void bindFilter(GPUImageFilter filter);

    public GPUImageFilter getFilter() {
        return this.filter;
    }

    // First keyframe whose time is at or after pos; otherwise the last keyframe.
    public PointF pointAt(long pos) {
        PointF lastValue = null;
        PointF value = null;
        Iterator iterator = keyframes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // pos 0 or less never matches, so it gets the last keyframe; with keys 100 and 200,
            // pos 150 gives the 200 point, and so does pos 300.
            if (0 < pos && pos <= (long) entry.getKey()) {
                value = (PointF) entry.getValue();
                break;
            } else {
                lastValue = (PointF) entry.getValue();
            }
        }
        // An empty map leaves both null and returns null, which setPlayTime skips.
        if (value != null || lastValue == null) {
            return value;
        } else {
            return lastValue;
        }
    }

    @Override
    public void setPlayTime(long pos) {
        PointF pointF = pointAt(pos);
        if (pointF != null) {
            updateCenter(pos, pointF.x, pointF.y);
        }
    }

    protected abstract void updateCenter(long pos, float x, float y);

    public abstract void applyFlip(int i);
}
