package mobi.alriro.ffplayerlib.mementos;
public class FilterPartMemento extends ObjectMemento {}
