package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoGrabberTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void redClipGivesItsLengthSizeRateAndRedFrames() throws Exception {
        File clip = TestMedia.make(tmp.newFile("red.mp4"), "color=c=red:s=64x48:r=25", "-t", "1", "-pix_fmt", "yuv420p");
        VideoGrabber grabber = new VideoGrabber(clip.getPath());
        grabber.start();
        assertEquals(1_000_000, grabber.getLengthInTime(), 20_000);
        assertEquals(25, grabber.getLengthInFrames());
        assertEquals(25.0, grabber.getFrameRate(), 0.01);
        assertEquals(64, grabber.getImageWidth());
        assertEquals(48, grabber.getImageHeight());
        assertEquals(0, grabber.getVideoRotate());

        // A thumbnail as the preview adapters read it: frame 10 as RGB 565, width * height * 2.
        byte[] rgb = new byte[64 * 48 * 2];
        grabber.setFrameNumber(10);
        grabber.readFrameToArray(rgb);
        assertEquals(400, grabber.getPlayPts());
        int px = (rgb[2 * (24 * 64 + 32) + 1] & 255) << 8 | rgb[2 * (24 * 64 + 32)] & 255;
        assertEquals(31, px >> 11);
        assertEquals(0, (px >> 5) & 63, 1);
        assertEquals(0, px & 31, 1);

        // The preview texture's planes as VideoSource allocates them: Y of red is 81, U 90, V 240.
        int lineSize = grabber.getLineSizeWidth();
        byte[][] yuv = {new byte[lineSize * 48], new byte[lineSize * 12], new byte[lineSize * 12]};
        grabber.setTimestamp(600);
        grabber.readFrameYuv(yuv);
        assertEquals(600, grabber.getPlayPts());
        assertEquals(81, yuv[0][24 * lineSize + 32] & 255, 2);
        assertEquals(90, yuv[1][12 * lineSize / 2 + 16] & 255, 2);
        assertEquals(240, yuv[2][12 * lineSize / 2 + 16] & 255, 2);
        grabber.release();
    }
}
