package mobi.alriro.ffplayerlib.part;

import android.content.Context;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * Follows the play time over a project's filter parts: it knows the part playing now and its
 * filter, tells the listener when that changes, and keeps time- and height-driven filters
 * current.
 */
public class FilterPartHandler {

    public interface FilterHandlerListener {
        void onChangeFilter(GPUImageFilter filter);
    }

    private final VideoProject project;
    private FilterHandlerListener listener;
    private int canvasHeight;
    private FilterPart nowPart;
    private GPUImageFilter nowFilter;
    private long playTime;

    public FilterPartHandler(VideoProject project, Context context) {
        this.project = project;
    }

    public void setFilterHandlerListener(FilterHandlerListener listener) {
        this.listener = listener;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public FilterPart getNowFilterPart() {
        return nowPart;
    }

    public GPUImageFilter getNowFilter() {
        return nowFilter;
    }

    public void playTime(long time) {
        playTime = time;
        FilterPart found = null;
        List parts = project.getFilterParts();
        synchronized (parts) {
            for (Object o : parts) {
                if (((FilterPart) o).contains(time))
                    found = (FilterPart) o;
            }
        }
        if (found != nowPart)
            select(found);
        if (nowPart != null) {
            nowPart.setPlayTime(time);
            update(nowFilter, time - nowPart.getStartTime());
        }
    }

    private void update(GPUImageFilter filter, long time) {
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getFilters())
                update(f, time);
        }
        if (filter instanceof FilterTimeChangeListener)
            ((FilterTimeChangeListener) filter).setTime(time);
        if (filter instanceof FilterHeightChangeListener)
            ((FilterHeightChangeListener) filter).setHeight(canvasHeight);
    }

    private void select(FilterPart part) {
        nowPart = part;
        nowFilter = part != null ? part.getFilter() : null;
        if (listener != null)
            listener.onChangeFilter(nowFilter != null ? nowFilter : new GPUImageNoFilter());
    }

    /**
     * The given part becomes the one playing, and the listener gets its filter.
     */
    public void changeFilterPart(FilterPart part) {
        select(part);
    }

    /**
     * A new part of the given filter from st to et, added to the project.
     */
    public FilterPart createFilterPart(GPUFilterType type, long st, long et) {
        FilterPart part = new FilterPart(type, st, et - st);
        project.addFilterPart(part);
        project.refreshFollowParts(part);
        if (part.contains(playTime))
            select(part);
        return part;
    }

    /**
     * The part playing now takes the filter.
     */
    public void setFilterType(GPUFilterType type) {
        if (nowPart != null) {
            nowPart.setFilterType(type);
            select(nowPart);
        }
    }
}
