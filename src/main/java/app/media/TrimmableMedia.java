package app.media;

/**
 * A media source whose frames can be cut to a part of the source time.
 */
public interface TrimmableMedia {
    void setCropStart(long cropStart);

    void setCropEnd(long cropEnd);

    /**
     * Takes the start and end set since the last call into use.
     */
    void applyCrop();
}
