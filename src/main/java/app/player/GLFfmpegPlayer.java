package app.player;
public class GLFfmpegPlayer {}
