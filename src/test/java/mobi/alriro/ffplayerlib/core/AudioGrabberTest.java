package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioGrabberTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // ffmpeg's sine source plays at 1/8 of full scale: peak 4096, RMS 4096 / sqrt(2).
    private static final double TONE_RMS = 4096 / Math.sqrt(2);

    @Test
    public void toneGivesPcmAtItsLevelAlsoThroughTheMixTrack() throws Exception {
        File tone = TestMedia.make(tmp.newFile("tone.m4a"), "sine=frequency=440:sample_rate=48000:duration=1", "-c:a", "aac");

        // As the waveform cache reads a source: chunks of PCM until the end.
        AudioGrabber grabber = new AudioGrabber(tone.getPath());
        grabber.start();
        assertEquals(48000, grabber.getOriSampleRate());
        assertEquals(1024, grabber.getFrameSize());
        assertEquals(1_000_000, grabber.getLengthInTime(), 30_000);
        grabber.configureFilters();
        ByteArrayOutputStream pcmOut = new ByteArrayOutputStream();
        for (byte[] chunk; (chunk = grabber.readSample()) != null; ) {
            pcmOut.write(chunk);
        }
        byte[] all = pcmOut.toByteArray();
        int channels = grabber.getChannels();
        assertEquals(44100, all.length / 2 / channels, 1100);
        assertEquals(1000, grabber.getNowPlayTime(), 25);
        assertEquals(TONE_RMS, TestMedia.rms(all, all.length), TONE_RMS * 0.05);

        // As FFAudioSource plays: the track mixes its grabbers, here one at half volume.
        grabber.setTimestamp(0);
        grabber.setVolume(0.5f);
        AudioGrabber track = new AudioGrabber("track");
        track.start();
        track.clearMixGrabber();
        track.addMixGrabber(grabber);
        track.configureFilters();
        track.resetSysReadSamplesTime();
        byte[] pcm = null;
        for (int i = 0; i < 10; i++)
            pcm = track.readSampleFromFifo(1024);
        assertEquals(1024, track.getReadFifoSampleSize());
        assertEquals(1024 * 2 * channels, pcm.length);
        assertEquals(10 * 1024 * 1000.0 / track.getSampleRate(), track.getNowPlayTime(), 0.01);
        assertEquals(TONE_RMS / 2, TestMedia.rms(pcm, pcm.length), TONE_RMS * 0.05);

        track.clearMixGrabber();
        assertNull(track.readSampleFromFifo(1024));
        track.release();
        grabber.release();
    }
}
