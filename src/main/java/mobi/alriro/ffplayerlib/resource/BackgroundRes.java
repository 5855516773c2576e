package mobi.alriro.ffplayerlib.resource;
public class BackgroundRes extends mobi.alriro.lib.resource.WBImageRes {}
