package mobi.alriro.ffplayerlib.core;
public class AudioTrack {}
