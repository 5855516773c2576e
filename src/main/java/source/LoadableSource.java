package source;

/**
 * A media source whose decoder the player opens while its part is on screen or about to be, and
 * closes when the part leaves.
 */
public interface LoadableSource {

    void load();

    void unload();
}
