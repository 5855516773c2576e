package mobi.alriro.ffplayerlib.resource;
public class BlurBackgroundRes extends BackgroundRes {}
