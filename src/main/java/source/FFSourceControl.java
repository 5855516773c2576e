package source;

/**
 * A media source decoding on its own thread: the player holds it while paused and lets it run on
 * play; a disabled source holds like a paused one.
 */
public interface FFSourceControl {

    void pause();

    void resume();

    void setEnabled(boolean enabled);

    int getRotation();
}
