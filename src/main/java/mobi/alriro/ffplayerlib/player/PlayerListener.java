package mobi.alriro.ffplayerlib.player;
public class PlayerListener { public interface FilterListener{} }
