package mobi.alriro.ffplayerlib.mementos;
public class MultipleFilterPartMemento extends FilterPartMemento {}
