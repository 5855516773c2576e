package mobi.alriro.ffplayerlib.core;
public class Transition {}
