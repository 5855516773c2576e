package mobi.alriro.ffplayerlib.core;

/**
 * Output sizes by their short side in pixels, smallest first (callers walk them in this order),
 * each with the bit rate an export starts from.
 */
public enum FrameSize {
    DPI_320(320, 1_000_000),
    DPI_480(480, 2_000_000),
    DPI_560(560, 2_500_000),
    DPI_640(640, 3_000_000),
    DPI_720(720, 4_000_000),
    DPI_960(960, 6_000_000),
    DPI_1080(1080, 8_000_000),
    DPI_1440(1440, 16_000_000),
    DPI_2160(2160, 35_000_000);

    public final int shortSide;
    public final int bitrate;

    FrameSize(int shortSide, int bitrate) {
        this.shortSide = shortSide;
        this.bitrate = bitrate;
    }
}
