package mobi.alriro.ffplayerlib.mementos;
public class AddMusicPartMemento extends ObjectMemento {}
