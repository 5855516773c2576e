package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter whose effect moves with the play time (ms).
 */
public interface FilterTimeChangeListener {
    void setTime(long time);
}
