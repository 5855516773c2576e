package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved state of a filter part that applies several filters in a row.
 */
public class MultipleFilterPartMemento extends FilterPartMemento {
    public final List<String> filterTypes = new ArrayList<>();
}
