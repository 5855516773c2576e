package mobi.alriro.ffplayerlib.mementos;
public class ProjectMemento extends ObjectMemento {}
