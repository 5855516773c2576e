package mobi.alriro.ffplayerlib.core;
public class VideoEncoder implements Renderable {}
