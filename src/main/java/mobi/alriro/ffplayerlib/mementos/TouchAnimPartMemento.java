package mobi.alriro.ffplayerlib.mementos;
public class TouchAnimPartMemento extends ObjectMemento {}
