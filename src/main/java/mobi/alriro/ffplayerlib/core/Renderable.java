package mobi.alriro.ffplayerlib.core;
public interface Renderable {}
