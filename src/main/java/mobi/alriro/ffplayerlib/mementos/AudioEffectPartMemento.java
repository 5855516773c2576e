package mobi.alriro.ffplayerlib.mementos;
public class AudioEffectPartMemento extends AudioPartMemento {}
