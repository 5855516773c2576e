package mobi.alriro.ffplayerlib.player;
public class BitmpBgView extends android.view.View { public BitmpBgView(android.content.Context c){super(c);} }
