package mobi.alriro.ffplayerlib.core;
public class ArgbVideoSource extends VideoSource {}
