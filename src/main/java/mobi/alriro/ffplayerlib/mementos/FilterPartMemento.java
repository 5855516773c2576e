package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of a filter part: the filter and the time range it covers.
 */
public class FilterPartMemento extends ObjectMemento {
    public String filterType;
    public long startTime, endTime;
}
