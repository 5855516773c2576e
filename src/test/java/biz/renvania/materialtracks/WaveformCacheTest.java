package biz.renvania.materialtracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.material.TestClips;
import app.material.TextureMaterial;
import audio.AudioMediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.materialtracks.tracks.ResourceTrack;
import mobi.alriro.ffplayerlib.core.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class WaveformCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void toneGivesAWaveformAtItsLevelAlongItsLength() throws Exception {
        File tone = TestMedia.make(tmp.newFile("tone.m4a"), "sine=frequency=440:sample_rate=48000:duration=1", "-c:a", "aac");
        AudioMediaPart part = new AudioMediaPart(new MediaPath(tone.getPath(), MediaPath.MediaType.AUDIO));
        // As the audio track's painter asks for the waveform of its part's source.
        CountDownLatch done = new CountDownLatch(1);
        WaveformCache cache = WaveformCache.getInstance();
        cache.requestWaveform(part.getMediaSource(), path -> done.countDown());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(cache.isReady(tone.getPath()));

        // ffmpeg's sine plays at 1/8 of full scale: a mean magnitude of 4096 * 2 / pi, 68.3 dB.
        WaveformCache.Entry entry = cache.findEntry(tone.getPath());
        List<WaveformCache.Sample> samples = entry.getSamples();
        assertEquals(68.3, entry.getMax(), 1);
        assertEquals(68.3, samples.get(samples.size() / 2).level, 1);
        assertEquals(1000, samples.get(samples.size() - 1).time, 60);
        assertTrue(samples.size() > 15);
    }

    @Test
    public void aClipFromTheLeftEdgeOfTheViewToPastItsRightIsVisible() throws Exception {
        // 0..20 s at 100 px per second: 0..2000 px, seen from scroll 0 on a 720 px view.
        ResourceTrack track = new ResourceTrack();
        track.setPxTimeScale(100);
        track.setPart(TestClips.clip(TestClips.png(tmp.newFile("a.png")), 20000));
        track.update();
        track.setVisibleRange(0, 720);
        assertTrue(track.isVisible());
    }

    @Test
    public void draggingTheLeftEdgePastTheRightKeepsTheShortestPartInOrder() throws Exception {
        TextureMaterial clip = TestClips.clip(TestClips.png(tmp.newFile("a.png")), 5000);
        ResourceTrack track = new ResourceTrack();
        track.setPart(clip);
        track.changeStartTime(6000);
        assertEquals(4500, clip.getStartTime());
        assertEquals(5000, clip.getEndTime());
    }
}
