package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter whose effect is sized by the height (pixels) of the picture it draws.
 */
public interface FilterHeightChangeListener {
    void setHeight(int height);
}
