package mobi.alriro.ffplayerlib.part;
public interface ChangePartListener { }
