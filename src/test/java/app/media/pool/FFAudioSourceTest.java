package app.media.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;
import mobi.alriro.ffplayerlib.core.TestMedia;
import project.DefaultProject;
import project.TestProjects;

@RunWith(RobolectricTestRunner.class)
public class FFAudioSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // ffmpeg's sine source plays at 1/8 of full scale: peak 4096, RMS 4096 / sqrt(2).
    private static final double TONE_RMS = 4096 / Math.sqrt(2);

    @Test
    public void projectMixTrackPublishesTheToneAtItsVolumeUpToEachAudioTime() throws Exception {
        File tone = TestMedia.make(tmp.newFile("tone.m4a"), "sine=frequency=440:sample_rate=48000:duration=2", "-c:a", "aac");
        DefaultProject project = TestProjects.ofPicture(TestProjects.redPicture(tmp.newFile("red.png"), 32, 24), 2000);
        // Music at half volume on the project.
        TestProjects.addMusic(project, tone, 0.5f, 2000);

        // As the player's audio read thread loads the music playing (it joins the mix) and steps the
        // audio time, 200 ms at a time.
        ((AudioSource) project.getRootMaterial().getChild(project.getRootMaterial().getChildSize() - 1).getMediaPart().getMediaSource()).load();
        List<byte[]> chunks = new CopyOnWriteArrayList<>();
        AudioDecodeExecutor.getAudioDecodeExecutor().setAudioWriteSubscriber((pcm, size) -> chunks.add(pcm));
        FFAudioSource track = FFAudioSource.getInstance();
        for (long t = 0; t <= 1000; t += 200) {
            project.getRootMaterial().updatePlayTime(new PlayOptions().setMode(PlayOptions.PlayMode.AUDIO).setPlayTime(t));
            assertTrue(track.getNowPlayTime() > t);
        }
        AudioDecodeExecutor.getAudioDecodeExecutor().setAudioWriteSubscriber(null);
        int frames = 0;
        for (byte[] chunk : chunks) frames += chunk.length / 2 / track.channels;
        assertEquals(track.getNowPlayTime() * track.getOutputSampleRate() / 1000, frames, 1024);
        byte[] middle = chunks.get(chunks.size() / 2);
        assertEquals(TONE_RMS / 2, TestMedia.rms(middle, middle.length), TONE_RMS * 0.05);
        TestProjects.destroy(project);
    }
}
