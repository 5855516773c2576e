package mobi.alriro.ffplayerlib.mementos;
public class RecorderAudioPartMemento extends AudioPartMemento {}
