package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of a slideshow picture.
 */
public class PicPartMemento extends ObjectMemento {
    public String path;
    public long startTime, lengthInTime;
    public double frameWaitTime;
}
