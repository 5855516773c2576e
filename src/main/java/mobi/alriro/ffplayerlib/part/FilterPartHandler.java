package mobi.alriro.ffplayerlib.part;
public class FilterPartHandler { public interface FilterHandlerListener{} }
