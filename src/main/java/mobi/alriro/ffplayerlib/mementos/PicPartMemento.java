package mobi.alriro.ffplayerlib.mementos;
public class PicPartMemento extends ObjectMemento {}
