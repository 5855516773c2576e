package biz.renvania.materialtracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.decor.PlaySpeedDecor;
import app.material.TestClips;
import app.material.TextureMaterial;
import audio.AudioMediaPart;
import audio.BgAudioMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.materialtracks.tracks.AudioTrack;
import biz.renvania.materialtracks.tracks.ClipTrack;
import biz.renvania.materialtracks.tracks.ResourceTrack;
import mobi.alriro.ffplayerlib.core.TestMedia;
import track.overlay.PathTrackPainter;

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

    @Test
    public void growingAMusicTrackAtTwiceTheSpeedShowsTwiceTheTimelineLengthOfSource() throws Exception {
        File tone = TestMedia.make(tmp.newFile("tone.m4a"), "sine=frequency=440:sample_rate=48000:duration=4", "-c:a", "aac");
        // 0..2 s of a 4 s tone played at 2x: 0..1 s on the timeline, 0..100 px at 100 px per second.
        AudioMediaPart part = new AudioMediaPart(new MediaPath(tone.getPath(), MediaPath.MediaType.AUDIO));
        part.setSourceTimes(0, 2000);
        BgAudioMaterial music = new BgAudioMaterial();
        music.setMediaPart(part);
        music.setStartTime(0);
        music.setEndTime(2000);
        PlaySpeedDecor fast = new PlaySpeedDecor(music);
        fast.applySpeedMultiple(2);
        AudioTrack track = new AudioTrack();
        track.setPxTimeScale(100);
        track.setPart(fast);
        track.update();

        // Dragging the right edge out to 150 px makes 1.5 s on the timeline, which is 3 s of source.
        track.postRightThumb(50);
        Field end = PathTrackPainter.class.getDeclaredField("endTime");
        end.setAccessible(true);
        assertEquals(3000L, end.get(track.getWidgets().get(0)));
    }

    @Test
    public void growingAVideoClipAtTwiceTheSpeedTrimsTwiceTheTimelineLengthOfSourceUpToItsEnd() throws Exception {
        File video = TestMedia.make(tmp.newFile("clip.mp4"), "color=c=green:s=64x48:r=25", "-t", "4", "-pix_fmt", "yuv420p");
        // 0..2 s of a 4 s video played at 2x: 0..1 s on the timeline, 0..100 px at 100 px per second.
        TextureMaterial clip = TestClips.clip(video, MediaPath.MediaType.VIDEO, 2000);
        PlaySpeedDecor fast = new PlaySpeedDecor(clip);
        fast.applySpeedMultiple(2);
        ClipTrack track = new ClipTrack();
        track.setPxTimeScale(100);
        track.setPart(fast);
        track.update();

        // The 2 s of source after the trim end are 1 s, 100 px, at 2x. Dragging the right edge out
        // to that stop, 200 px, makes 2 s on the timeline: the whole 4 s of source.
        track.postRightThumb(100);
        Field trimEnd = ClipTrack.class.getDeclaredField("trimEnd");
        trimEnd.setAccessible(true);
        assertEquals(4000L, trimEnd.get(track));
        // One pixel past the stop is refused and the trim end stays at the end of the source.
        track.postRightThumb(1);
        assertEquals(4000L, trimEnd.get(track));
        clip.release();
    }
}
