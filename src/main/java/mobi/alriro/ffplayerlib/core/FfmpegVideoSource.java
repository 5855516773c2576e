package mobi.alriro.ffplayerlib.core;

/**
 * A video file decoded by FFmpeg. A clone opens the same file again, so two parts can read it at
 * different places (during a transition).
 */
public class FfmpegVideoSource extends ArgbVideoSource {

    @Override
    public FfmpegVideoSource clone() {
        FfmpegVideoSource source = new FfmpegVideoSource();
        source.setHighResolution(highResolution);
        source.setPath(path);
        source.setPlaySpeed(playSpeed);
        return source;
    }
}
