package mobi.alriro.ffplayerlib.mementos;

/**
 * The saved state of an audio part that holds a sound effect.
 */
public class AudioEffectPartMemento extends AudioPartMemento {
}
