package mobi.alriro.ffplayerlib.core;
public class ImageVideoSource extends VideoSource {}
