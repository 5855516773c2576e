package mobi.alriro.ffplayerlib.core;

/**
 * A video whose frames are decoded on the CPU by the VideoGrabber and handed out as YUV planes.
 */
public class ArgbVideoSource extends VideoSource {

    @Override
    public void seekVideoFrame(int frame) {
        if (videoGrabber != null)
            videoGrabber.setFrameNumber(frame);
    }

    @Override
    public void readYuvFrame(byte[][] yuv) {
        if (videoGrabber != null)
            videoGrabber.readFrameYuv(yuv);
    }
}
