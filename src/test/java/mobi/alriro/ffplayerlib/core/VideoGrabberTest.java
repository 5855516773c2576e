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
    public void redClipGivesRedThumbnailsByFrameNumber() throws Exception {
        // Length, size, rate and the YUV planes are read through app.media.pool.VideoSource
        // (VideoSourceTest); the thumbnail readers that use this path do not compile yet.
        File clip = TestMedia.make(tmp.newFile("red.mp4"), "color=c=red:s=64x48:r=25", "-t", "1", "-pix_fmt", "yuv420p");
        VideoGrabber grabber = new VideoGrabber(clip.getPath());
        grabber.start();

        // A thumbnail as the preview adapters read it: frame 10 as RGB 565, width * height * 2.
        byte[] rgb = new byte[64 * 48 * 2];
        grabber.setFrameNumber(10);
        grabber.readFrameToArray(rgb);
        assertEquals(400, grabber.getPlayPts());
        int px = (rgb[2 * (24 * 64 + 32) + 1] & 255) << 8 | rgb[2 * (24 * 64 + 32)] & 255;
        assertEquals(31, px >> 11);
        assertEquals(0, (px >> 5) & 63, 1);
        assertEquals(0, px & 31, 1);

        grabber.release();
    }
}
