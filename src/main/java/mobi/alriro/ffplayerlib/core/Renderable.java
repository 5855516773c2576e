package mobi.alriro.ffplayerlib.core;

/**
 * An encoding job of the older engine: it writes the project out, telling the listener how far
 * it has got, until it ends or is cancelled.
 */
public interface Renderable {

    void startCoding(CodingListener listener);

    /**
     * Stops the job; what it had written is deleted.
     */
    void cancelCoding();
}
