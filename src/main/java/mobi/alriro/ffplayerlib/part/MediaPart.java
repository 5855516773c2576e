package mobi.alriro.ffplayerlib.part;
public abstract class MediaPart implements mobi.alriro.ffplayerlib.core.MaterialCopy {}
