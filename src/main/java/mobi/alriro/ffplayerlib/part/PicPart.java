package mobi.alriro.ffplayerlib.part;
public class PicPart {}
