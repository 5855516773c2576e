package mobi.alriro.ffplayerlib.core;
public class FfmpegVideoSource extends ArgbVideoSource {}
