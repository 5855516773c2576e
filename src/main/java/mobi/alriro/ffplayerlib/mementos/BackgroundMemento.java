package mobi.alriro.ffplayerlib.mementos;
public class BackgroundMemento extends ObjectMemento {}
