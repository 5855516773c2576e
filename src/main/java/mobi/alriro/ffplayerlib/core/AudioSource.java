package mobi.alriro.ffplayerlib.core;
public class AudioSource implements AudioDecoder {}
