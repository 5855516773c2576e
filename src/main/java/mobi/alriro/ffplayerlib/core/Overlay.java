package mobi.alriro.ffplayerlib.core;
public class Overlay {}
