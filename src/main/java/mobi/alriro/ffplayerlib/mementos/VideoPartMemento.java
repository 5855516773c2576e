package mobi.alriro.ffplayerlib.mementos;
public class VideoPartMemento extends ObjectMemento {}
