package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of an audio part that holds a voice recording.
 */
public class RecorderAudioPartMemento extends AudioPartMemento {
}
