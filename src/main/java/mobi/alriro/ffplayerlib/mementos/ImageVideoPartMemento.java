package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of a still picture shown as a video part.
 */
public class ImageVideoPartMemento extends VideoPartMemento {
}
