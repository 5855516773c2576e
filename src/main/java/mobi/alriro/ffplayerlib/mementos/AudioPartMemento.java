package mobi.alriro.ffplayerlib.mementos;
public class AudioPartMemento extends ObjectMemento {}
