package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of a spotlight: where it shines (fractions of the frame) and how wide.
 */
public class SpotlightFilterPartMemento extends FilterPartMemento {
    public float centerX, centerY, radius;
}
