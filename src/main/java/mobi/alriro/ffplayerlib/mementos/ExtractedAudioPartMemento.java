package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of an audio part that holds sound taken out of a video.
 */
public class ExtractedAudioPartMemento extends AudioPartMemento {
}
