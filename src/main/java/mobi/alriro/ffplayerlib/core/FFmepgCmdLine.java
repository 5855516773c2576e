package mobi.alriro.ffplayerlib.core;

/**
 * Runs an ffmpeg command line ("ffmpeg -i in ... out") in the native library, on the caller's
 * thread, until it ends. Returns ffmpeg's exit code: 0 when it succeeded.
 */
public class FFmepgCmdLine {
    static {
        // Same load order as the grabbers: the FFmpeg libraries first, ffplayer last.
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("ffplayer");
    }

    public static native int runCommand(String command);
}
