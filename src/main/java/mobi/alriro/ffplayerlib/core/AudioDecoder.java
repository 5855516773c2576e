package mobi.alriro.ffplayerlib.core;
public interface AudioDecoder {}
