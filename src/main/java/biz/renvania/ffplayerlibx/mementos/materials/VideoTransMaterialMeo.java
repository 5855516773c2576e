/*
 * Adds a transition's filter type and its minimum and maximum duration to the common material
 * memento. instanceMaterialObject passes the stored filter type to the new transition, so that
 * type must be set before the material is created from this memento.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import app.material.VideoTransitionMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Saved state of a transition: its filter and the range its duration may take.
 */
public class VideoTransMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to NOFILTER, so a memento whose type was never set restores a transition with no
     * filter.
     */
    private GPUFilterType filterType = GPUFilterType.NOFILTER;

    /**
     * Both bounds default to 0; nothing here checks that the minimum stays at or below the
     * maximum.
     */
    private long minDuration;

    private long maxDuration;

    @Override
    public Material instanceMaterialObject() {
        // Reads filterType at call time, so a later setFilterType changes what the next call
        // creates.
        return new VideoTransitionMaterial(filterType);
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }
}
