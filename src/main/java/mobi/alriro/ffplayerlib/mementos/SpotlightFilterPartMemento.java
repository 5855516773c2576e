package mobi.alriro.ffplayerlib.mementos;
public class SpotlightFilterPartMemento extends FilterPartMemento {}
