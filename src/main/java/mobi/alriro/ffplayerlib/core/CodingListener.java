package mobi.alriro.ffplayerlib.core;

/**
 * Hears an encoding run: start, progress in thousandths (0 to 1000), the end, or a failure.
 */
public interface CodingListener {

    void start();

    void codingProgress(int progress);

    void stop();

    void onError();
}
