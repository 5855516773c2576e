package recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.material.TextureMaterial;
import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import image.ImageRecycler;
import loader.ProjectLoaderBuilder;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.FakeMediaProvider;
import project.DefaultProject;
import project.TestProjects;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        FakeMediaProvider.install();
        GlobalConfig.filePath = "Recorder";
    }

    /** Starts an export as the share screen does, at 20 frames a second. */
    private VideoRecorder start(DefaultProject project) {
        VideoRecorder.RecorderConfig config = new VideoRecorder.RecorderConfig();
        config.resolution = FrameSize.DPI_320;
        config.bitRate = 1_000_000;
        config.frameRate = 20;
        VideoRecorder recorder = new VideoRecorder(project, config, new Handler(Looper.getMainLooper()));
        recorder.start2(new CodingListener() {
            public void start() { heard.add("start"); }
            public void codingProgress(int progress) { heard.add(String.valueOf(progress)); }
            public void stop() { heard.add("stop"); }
            public void onError() { heard.add("error"); }
        });
        return recorder;
    }

    private static Cursor row(Uri uri) {
        return GlobalConfig.context.getContentResolver().query(uri, new String[]{"width", "height", "is_pending"}, null, null, null);
    }

    @Test
    public void exportRunsAPictureClipFrameByFrameToTheEndAndCancelRemovesTheOutput() throws Exception {
        File picture = TestProjects.picture(tmp.newFile("red.png"), 32, 24, Color.RED);
        DefaultProject project = TestProjects.ofPicture(picture, 500);
        project.setAspectRatio(1.5f);

        // At 20 frames a second, half a second is 10 frames (0 to 450 ms) and 11 progress reports.
        VideoRecorder recorder = start(project);
        Uri out = recorder.getOutputUri();
        String path = ImageRecycler.getPathFromUri(GlobalConfig.context, out);
        AppStart.waitUntil(1000, () -> heard.contains("stop"));
        List<String> progress = new ArrayList<>(heard);
        progress.removeAll(List.of("start", "stop"));
        assertEquals(List.of("0", "100", "200", "300", "400", "500", "600", "700", "800", "900", "1000"), progress);
        assertEquals("stop", heard.get(heard.size() - 1));
        assertTrue(heard.contains("start"));
        assertTrue(new File(path).exists());
        try (Cursor c = row(out)) {
            assertTrue(c.moveToFirst());
            assertEquals(480, c.getInt(0));
            assertEquals(320, c.getInt(1));
            assertEquals(0, c.getInt(2));
        }
        // Every frame time, up to the end, reached the picture.
        TextureMaterial clip = (TextureMaterial) project.getMainTrack().getChild(0);
        assertEquals(500, clip.getTexturePart().getMediaSource().getGlTexture().getFrameTime());

        // Cancelled once running, the recording stops early, and its row and file are removed.
        heard.clear();
        VideoRecorder second = start(TestProjects.ofPicture(picture, 5000));
        Uri out2 = second.getOutputUri();
        String path2 = ImageRecycler.getPathFromUri(GlobalConfig.context, out2);
        AppStart.waitUntil(1000, () -> heard.contains("start") && heard.size() > 3);
        second.cancel();
        AppStart.waitUntil(1000, () -> {
            try (Cursor c = row(out2)) {
                return !c.moveToFirst();
            }
        });
        assertFalse(new File(path2).exists());
        Thread.sleep(200);
        assertFalse(heard.contains("stop") || heard.contains("1000"));
        TestProjects.destroy(project);
    }

    @Test
    public void exportWithMusicSendsItsSoundThroughTheEncoderToTheOutputWithProgressInRange() throws Exception {
        File tone = TestMedia.make(tmp.newFile("tone.m4a"), "sine=frequency=440:sample_rate=48000:duration=1", "-c:a", "aac");
        DefaultProject project = TestProjects.ofPicture(TestProjects.picture(tmp.newFile("red.png"), 32, 24, Color.RED), 1000);
        TestProjects.addMusic(project, tone, 1f, 1000);
        // Previewed first: the player's audio read thread stepped the sound to its end.
        for (long t = 200; t <= 1000; t += 200) {
            project.getRootMaterial().updatePlayTime(new PlayOptions().setMode(PlayOptions.PlayMode.AUDIO).setPlayTime(t));
        }

        VideoRecorder recorder = start(project);
        String path = ImageRecycler.getPathFromUri(GlobalConfig.context, recorder.getOutputUri());
        AppStart.waitUntil(1000, () -> heard.contains("stop"));
        // While the sound lags, the slower stream is reported, never below 0.
        List<Integer> progress = new ArrayList<>();
        for (String s : heard) if (s.matches("\\d+|-\\d+")) progress.add(Integer.valueOf(s));
        for (int i = 0; i < progress.size(); i++) {
            assertTrue(heard.toString(), progress.get(i) >= (i == 0 ? 0 : progress.get(i - 1)));
        }
        assertEquals(1000, (int) progress.get(progress.size() - 1));
        // The shadow encoder passes PCM through and the shadow muxer writes it out as it comes:
        // 16-bit stereo at 44100 Hz, for the whole second of the sound.
        long bytes = new File(path).length();
        assertTrue(String.valueOf(bytes), bytes % 4 == 0 && bytes > 44100 * 4 * 95 / 100 && bytes <= 44100 * 4 * 105 / 100);
        TestProjects.destroy(project);
    }

    @Test
    public void aVideoClipTrimmedToOneSecondOfAToneSoundsOnlyInThatSecondAndEachSoundFromItsClipsStart() throws Exception {
        // Two videos picked for the editor, in order: 3 s of a tone at 1/4 of full scale for its
        // first 200 ms and 1/8 after, then a second whose first 200 ms are the louder tone alone.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        String[] sounds = {"aevalsrc='(0.125+0.125*lt(t,0.2))*sin(2*PI*440*t)':s=44100", "aevalsrc='0.25*lt(t,0.2)*sin(2*PI*440*t)':s=44100"};
        PreferenceUtil.putInt(activity, "Tag", "gallery_video_info_number_key", 2);
        for (int i = 0; i < 2; i++) {
            File video = TestMedia.make(tmp.newFile(i + ".mp4"), "color=c=red:s=64x48:r=10", "-f", "lavfi", "-i", sounds[i],
                    "-t", String.valueOf(3 - 2 * i), "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
            PreferenceUtil.putString(activity, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(new VideoItemInfo(
                    i, "v", null, null, video.getName(), "video/mp4", video.getPath(), video.length(), 1000)));
        }
        DefaultProject project = (DefaultProject) new ProjectLoaderBuilder().withActivity(activity)
                .withIntent(new Intent().putExtra("project_type_key", 5)).prepare().build();
        // The tone's right edge pulled to 1 s, as the timeline trims it; the silent clip follows on.
        Material clip = project.getMainTrack().getChild(0);
        clip.setEndTime(1000);
        clip.getMediaPart().setSourceTimes(0, 1000);
        assertEquals(1001, project.getMainTrack().getChild(1).getStartTime());

        VideoRecorder recorder = start(project);
        String path = ImageRecycler.getPathFromUri(GlobalConfig.context, recorder.getOutputUri());
        AppStart.waitUntil(1000, () -> heard.contains("stop"));
        // 16-bit stereo at 44100 Hz: each sound from the start of its clip (the louder tone in the
        // first 100 ms, and again from the second clip's start at 1001 ms, the mix's 1024-sample
        // reads apart), the trimmed tone only up to the mix's last read in the first second.
        byte[] pcm = Files.readAllBytes(new File(path).toPath());
        int second = 44100 * 4;
        assertTrue(String.valueOf(pcm.length), pcm.length > second * 3 / 2);
        double loud = 8192 / Math.sqrt(2);
        byte[] start = Arrays.copyOfRange(pcm, 0, second / 10), tone = Arrays.copyOfRange(pcm, second * 3 / 10, second * 9 / 10);
        byte[] next = Arrays.copyOfRange(pcm, second * 103 / 100, second * 117 / 100), after = Arrays.copyOfRange(pcm, second * 5 / 4, pcm.length);
        assertEquals(loud, TestMedia.rms(start, start.length), loud * 0.05);
        assertEquals(loud / 2, TestMedia.rms(tone, tone.length), loud / 2 * 0.05);
        assertEquals(loud, TestMedia.rms(next, next.length), loud * 0.05);
        assertEquals(0, TestMedia.rms(after, after.length), 20);
        TestProjects.destroy(project);
    }

    @Test
    public void theOutputRowIsPendingWhileTheExportRuns() throws Exception {
        DefaultProject project = TestProjects.ofPicture(TestProjects.picture(tmp.newFile("red.png"), 32, 24, Color.RED), 500);
        VideoRecorder recorder = start(project);
        try (Cursor c = row(recorder.getOutputUri())) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(2));
        }
        AppStart.waitUntil(1000, () -> heard.contains("stop"));
        TestProjects.destroy(project);
    }
}
