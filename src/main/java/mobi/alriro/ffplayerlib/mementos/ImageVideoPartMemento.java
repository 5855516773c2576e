package mobi.alriro.ffplayerlib.mementos;
public class ImageVideoPartMemento extends VideoPartMemento {}
