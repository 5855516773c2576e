/*
 * A time span on the timeline that carries one GPU filter type and builds the filter object only
 * when first asked for it. It covers startTime up to, but not including, endTime, and splitting at
 * a time cuts this part there and returns a clone for the rest. Copies and restores go through
 * mementos that store the type by its enum name. Each clone takes a fresh mark from the counter
 * that MediaPart also draws on.
 */
package mobi.alriro.ffplayerlib.part;

import app.player.GlobalConfig;
import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * A filter laid over the timeline from startTime to endTime, whatever video plays there.
 */
public class FilterPart implements MaterialCopy, ObjectOriginator {

    protected GPUFilterType filterType = GPUFilterType.NOFILTER;
    protected long startTime;
    protected long endTime;
    /**
     * Drawn from the same counter as media parts, so a freshly made mark is unique among both
     * kinds of part.
     */
    protected long mark = MediaPart.newMark();
    private GPUImageFilter filter;

    public FilterPart() {
    }

    /**
     * endTime is startTime plus the duration; a start of 2000 and a duration of 1500 give the span
     * 2000 to 3500.
     */
    public FilterPart(GPUFilterType type, long startTime, long duration) {
        this.filterType = type;
        this.startTime = startTime;
        this.endTime = startTime + duration;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
        // Drops the built filter so that the next getFilter makes one of the new type.
        filter = null;
    }

    /**
     * The filter this part draws with, made from its type the first time.
     */
    public GPUImageFilter getFilter() {
        if (filter == null)
            filter = GPUFilterFactory.createFilterForType(GlobalConfig.context, filterType);
        return filter;
    }

    /**
     * Tells the part the play time; a plain filter does not change with it.
     */
    public void setPlayTime(long time) {
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean contains(long time) {
        // The end is excluded, so two parts that meet at a time do not both contain it.
        return startTime <= time && time < endTime;
    }

    @Override
    public FilterPart splitCopyByTime(long time) {
        // A cut at the start would leave this part empty, so it returns null. For a part from 1000
        // to 4000, a cut at 2500 leaves this part at 1000–2500 and returns a new part at
        // 2500–4000.
        if (!contains(time) || time == startTime)
            return null;
        FilterPart second = cloneCopy();
        second.startTime = time;
        endTime = time;
        return second;
    }

    @Override
    public FilterPart cloneCopy() {
        FilterPart copy = instanceCopy();
        // The copy takes the whole state from a memento, mark included; the mark is then replaced
        // so the two parts stay distinct.
        copy.restoreFromMemento(createMemento());
        copy.mark = MediaPart.newMark();
        return copy;
    }

    protected FilterPart instanceCopy() {
        return new FilterPart();
    }

    protected FilterPartMemento instanceMemento() {
        return new FilterPartMemento();
    }

    @Override
    public FilterPartMemento createMemento() {
        FilterPartMemento m = instanceMemento();
        m.setOriginatorMark(mark);
        m.filterType = filterType != null ? filterType.name() : null;
        m.startTime = startTime;
        m.endTime = endTime;
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof FilterPartMemento))
            return;
        FilterPartMemento m = (FilterPartMemento) memento;
        mark = m.getOriginatorMark();
        // Going through setFilterType drops any filter built for the old type. A null name falls
        // back to NOFILTER, and valueOf throws on a name that is not in the enum.
        setFilterType(m.filterType != null ? GPUFilterType.valueOf(m.filterType) : GPUFilterType.NOFILTER);
        startTime = m.startTime;
        endTime = m.endTime;
    }

    @Override
    public long getOriginatorMark() {
        return mark;
    }
}
