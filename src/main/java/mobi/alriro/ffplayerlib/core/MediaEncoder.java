package mobi.alriro.ffplayerlib.core;
public interface MediaEncoder {}
