package mobi.alriro.ffplayerlib.player;
public class OESPlayView extends android.opengl.GLSurfaceView { public OESPlayView(android.content.Context c){super(c);} }
