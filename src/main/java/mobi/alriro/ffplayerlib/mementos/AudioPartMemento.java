package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of an audio part: the file, its place on the timeline and in the file, and how
 * it sounds.
 */
public class AudioPartMemento extends ObjectMemento {
    public String audioPath;
    public long startTime, endTime, startSourceTime, endSourceTime;
    public float volume = 1f, speed = 1f, fadeInTime, fadeOutTime;

    public String getAuidoPath() {
        return audioPath;
    }
}
