package app.media.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import app.media.VideoMediaPart;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import gl.GlTexture;
import mobi.alriro.ffplayerlib.core.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void redClipGivesItsLengthSizeRateAndRedFramesAndDecodesFromThePlayTime() throws Exception {
        File clip = TestMedia.make(tmp.newFile("red.mp4"), "color=c=red:s=64x48:r=25", "-t", "1", "-pix_fmt", "yuv420p");
        // As the editor's loader makes a video clip: its length is the source's.
        VideoMediaPart part = new VideoMediaPart(new MediaPath(clip.getPath(), MediaPath.MediaType.VIDEO));
        VideoSource source = (VideoSource) part.getMediaSource();
        assertEquals(1000, source.getSourceTime(), 20);
        assertEquals(25, source.getDuration());
        assertEquals(25.0, source.getAlpha(), 0.01);
        assertEquals(40.0, source.getProgress(), 0.01);
        assertEquals(64, source.getWidth());
        assertEquals(48, source.getHeight());
        assertEquals(0, source.getRotation());

        // A frame in the planes the texture is given: Y of red is 81, U 90, V 240.
        int lineSize = source.getFrameCount();
        byte[][] yuv = {new byte[lineSize * 48], new byte[lineSize * 12], new byte[lineSize * 12]};
        source.readFrame(600, yuv);
        assertEquals(81, yuv[0][24 * lineSize + 32] & 255, 2);
        assertEquals(90, yuv[1][12 * lineSize / 2 + 16] & 255, 2);
        assertEquals(240, yuv[2][12 * lineSize / 2 + 16] & 255, 2);

        // As the playing player binds it: the decoder starts at the play time and stamps each frame it
        // decodes on the texture, holding the first one that is more than half a frame ahead.
        GlTexture texture = source.getGlTexture();
        AtomicLong first = new AtomicLong(-1);
        source.setCallback(() -> first.compareAndSet(-1, texture.getFrameTime()));
        part.setSourceTimes(0, source.getSourceTime());
        part.setStartTime(0);
        part.setEndTime(1000);
        part.updatePlayTime(new PlayOptions().setPlayTime(400).setReverse(true));
        Thread.sleep(300);
        assertEquals(400, first.get());
        assertEquals(440, texture.getFrameTime());
        part.updatePlayTime(new PlayOptions().setPlayTime(600).setReverse(true));
        Thread.sleep(300);
        assertEquals(640, texture.getFrameTime());
        part.release();
        MediaSourcePool.getInstance().releaseIdle();
        assertTrue(source.isReleased());
    }
}
