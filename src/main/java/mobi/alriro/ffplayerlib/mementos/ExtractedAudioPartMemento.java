package mobi.alriro.ffplayerlib.mementos;
public class ExtractedAudioPartMemento extends AudioPartMemento {}
