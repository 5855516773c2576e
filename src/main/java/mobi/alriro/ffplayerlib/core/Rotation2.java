package mobi.alriro.ffplayerlib.core;
public enum Rotation2 { ROTATE_0 }
