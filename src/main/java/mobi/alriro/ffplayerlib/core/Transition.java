/*
 * Holds a filter type and a length, and builds its transition filter on the first request, caching
 * it for every later call.
 */
package mobi.alriro.ffplayerlib.core;

import app.player.GlobalConfig;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * A passage between two pictures lasting duration ms, drawn by a transition filter of its type.
 */
public class Transition {

    protected GPUFilterType type;
    protected long duration;
    private GPUImageTransitionFilter filter;

    public Transition(GPUFilterType type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public GPUFilterType getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Synchronized so that two threads asking at once share one filter.
     */
    public synchronized GPUImageTransitionFilter getTransitionFilter() {
        if (filter == null) {
            GPUImageFilter f = GPUFilterFactory.createFilterForType(GlobalConfig.context, type);
            // When the factory's filter for this type is not a transition filter, a plain
            // GPUImageTransitionFilter is used instead.
            filter = f instanceof GPUImageTransitionFilter ? (GPUImageTransitionFilter) f : new GPUImageTransitionFilter();
            // Duration reaches the filter only here, when the filter is created.
            filter.setDuration(duration);
        }
        return filter;
    }
}
