package mobi.alriro.ffplayerlib.mementos;
public class VideoStickerMemento extends ObjectMemento {}
