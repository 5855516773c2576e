package mobi.alriro.ffplayerlib.part;

/**
 * Hears the player move from one video part to the next.
 */
public interface ChangePartListener {
    void onChange(VideoPart from, VideoPart to);
}
