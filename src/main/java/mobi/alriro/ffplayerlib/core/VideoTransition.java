package mobi.alriro.ffplayerlib.core;
public class VideoTransition extends Transition {}
