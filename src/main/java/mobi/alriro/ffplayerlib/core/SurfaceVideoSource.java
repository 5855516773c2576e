package mobi.alriro.ffplayerlib.core;
public class SurfaceVideoSource extends VideoSource { public interface RenderCallback{} }
