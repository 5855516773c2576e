/*
 * Keeps an ordered list of filter types, and the first type added also becomes the part's single
 * filter type in FilterPart. getFilter builds a fresh GPUImageFilterGroup on every call, with one
 * new filter per type in list order. The memento stores the list as enum names, and restore
 * rebuilds the list from those names.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import app.player.GlobalConfig;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * A filter part that applies several filters one after the other.
 */
public class MultipleFilterPart extends FilterPart {

    private final List<GPUFilterType> filterTypes = new ArrayList<>();

    public void addFilterType(GPUFilterType type) {
        filterTypes.add(type);
        // Only the first addition sets the base type; later additions only extend the chain.
        if (filterTypes.size() == 1)
            setFilterType(type);
    }

    @Override
    public GPUImageFilter getFilter() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // An empty list gives a group with no filters in it.
        for (GPUFilterType type : filterTypes)
            group.addFilter(GPUFilterFactory.createFilterForType(GlobalConfig.context, type));
        return group;
    }

    @Override
    protected FilterPart instanceCopy() {
        return new MultipleFilterPart();
    }

    @Override
    protected FilterPartMemento instanceMemento() {
        MultipleFilterPartMemento m = new MultipleFilterPartMemento();
        for (GPUFilterType type : filterTypes)
            m.filterTypes.add(type.name());
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof MultipleFilterPartMemento) {
            // Runs after super restores the base fields; the list is cleared so that restoring
            // never appends to an older chain.
            filterTypes.clear();
            for (String name : ((MultipleFilterPartMemento) memento).filterTypes)
                filterTypes.add(GPUFilterType.valueOf(name));
        }
    }
}
