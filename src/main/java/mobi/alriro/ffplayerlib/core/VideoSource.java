package mobi.alriro.ffplayerlib.core;
public abstract class VideoSource implements AudioDecoder {}
