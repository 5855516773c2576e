package mobi.alriro.ffplayerlib.part;

import app.player.GlobalConfig;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * The filters of one video part, built into a group for the renderer.
 */
public class VideoPartFilters {

    private GPUFilterType filterType;
    private GPUImageFilterGroup videoFilter;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
        videoFilter = null;
    }

    /**
     * A fresh group: the part's filter, or none.
     */
    public void buildFilters() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (filterType != null && filterType != GPUFilterType.NOFILTER)
            group.addFilter(GPUFilterFactory.createFilterForType(GlobalConfig.context, filterType));
        videoFilter = group;
    }

    public GPUImageFilterGroup getVideoFilter() {
        if (videoFilter == null)
            buildFilters();
        return videoFilter;
    }
}
