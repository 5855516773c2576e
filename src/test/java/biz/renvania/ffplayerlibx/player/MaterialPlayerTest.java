/*
 * Each test binds a project to a MaterialPlayView and watches it through the play-time callback,
 * which appends every reported time to a list. The player works on its own threads, so the test
 * thread polls that list with await and last instead of calling into the player. The first test
 * covers play, pause, a seek past the end, and the end of playback both without and with looping.
 * The second captures the PCM that the shadow audio track receives and checks its length and level
 * against the time played. The third loads two video clips through the project loader and, while
 * they play, checks how far each decoded frame runs ahead of its play cursor.
 */
package biz.renvania.ffplayerlibx.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.material.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.view.MaterialCollector;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import gl.GlTexture;
import loader.ProjectLoaderBuilder;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import project.BaseProject;
import project.DefaultProject;
import project.TestProjects;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MaterialPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copies out and empties the buffer while holding the same lock the audio listener writes
     * under. A buffer that arrives at the same moment therefore lands whole in either this read or
     * the next one, never split between them.
     */
    private static byte[] take(ByteArrayOutputStream out) {
        synchronized (out) {
            byte[] bytes = out.toByteArray();
            out.reset();
            return bytes;
        }
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds in all. It then asserts the condition
     * once more, so a timeout fails the test instead of returning quietly.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Throws on an empty list, so callers check isEmpty until the first time has arrived.
     */
    private static long last(List<Long> times) {
        return times.get(times.size() - 1);
    }

    @Test
    public void projectPlaysPausesSeeksAndStopsOrLoopsAtTheEnd() throws Exception {
        // The picture lasts 600 ms, which makes 599 the last playable millisecond that the seek
        // below is expected to land on.
        DefaultProject project = TestProjects.ofPicture(TestProjects.picture(tmp.newFile("red.png"), 32, 24, Color.RED), 600);
        // The texture of the first main-track child; it is read after the pause to compare the
        // frame it holds with the paused time.
        GlTexture texture = ((TextureMaterial) project.getMainTrack().getChild(0)).getTexturePart().getMediaSource().getGlTexture();
        // As VideoPlayViewX binds the project to its play view.
        List<Long> times = new CopyOnWriteArrayList<>();
        // Copy-on-write lists, because the listener adds from the player's threads while this
        // thread reads.
        List<String> events = new CopyOnWriteArrayList<>();
        MaterialPlayView view = new MaterialPlayView(RuntimeEnvironment.getApplication());
        view.bindProject(project, new MaterialCollector(), t -> times.add(t.getPlayTime()));
        view.setLoopPlay(false);
        view.setPlayListener(new MaterialPlayer.PlayListener() {
            public void onPause() { events.add("pause"); }
            public void onPlay() { events.add("play"); }
            public void onPlayBack() { events.add("back"); }
        });
        MaterialPlayer player = view.getPlayer();

        view.play();
        await(() -> !times.isEmpty() && last(times) >= 200);
        view.pause();
        // The pause runs on the player's action thread.
        await(() -> !player.isPlay());
        // paused < 400 shows the pause took effect soon after 200 ms was passed. More than five
        // times shows the clock ticked several times before that.
        long paused = last(times);
        assertTrue(times.toString(), paused < 400 && times.size() > 5);
        // The frame held by the texture is within 100 ms of the last reported time.
        assertEquals(paused, texture.getFrameTime(), 100);
        // After 200 ms more with no new time, the clock is shown to be stopped.
        Thread.sleep(200);
        assertEquals(paused, last(times));

        // A seek past the end lands on the last millisecond; played on, the end goes back to 0 and,
        // not looping, reports the playback done.
        view.seekTo(5000);
        await(() -> last(times) == 599);
        view.play();
        await(() -> events.get(events.size() - 1).equals("back"));
        // The seek to 0 that pauses the clock runs on the player's action thread.
        await(() -> !player.isPlay() && last(times) == 0);

        // Looping, it plays on from the start.
        view.setLoopPlay(true);
        // The index where this run's times begin; the condition below looks only at the sublist
        // after it.
        int mark = times.size();
        view.seekTo(500);
        view.play();
        // Times at or after mark are this run's only. Seeing 0 there and then a time past 100
        // means playback wrapped and went on.
        await(() -> {
            List<Long> now = times.subList(mark, times.size());
            return now.contains(0L) && last(now) > 100;
        });
        assertTrue(player.isPlay());
        // The first time after the seek is at least 500, so the seek applied before play began.
        assertTrue(times.get(mark) >= 500);
        // The looping wrap adds no second "back" event; only the earlier, non-looping end reported
        // one.
        assertEquals(1, Collections.frequency(events, "back"));
        view.stop();
        TestProjects.destroy(project);
    }

    @Test
    public void musicOfAPlayingProjectReachesTheAudioDeviceAtItsLevel() throws Exception {
        File tone = TestMedia.make(tmp.newFile("tone.m4a"), "sine=frequency=440:sample_rate=48000:duration=2", "-c:a", "aac");
        DefaultProject project = TestProjects.ofPicture(TestProjects.picture(tmp.newFile("red.png"), 32, 24, Color.RED), 2000);
        TestProjects.addMusic(project, tone, 0.5f, 2000);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Robolectric hands each buffer written to an AudioTrack to this listener. It writes under
        // the same lock take uses.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        // As VideoPlayViewX binds and plays it.
        List<Long> times = new CopyOnWriteArrayList<>();
        MaterialPlayView view = new MaterialPlayView(RuntimeEnvironment.getApplication());
        view.bindProject(project, new MaterialCollector(), t -> times.add(t.getPlayTime()));
        view.play();
        await(() -> !times.isEmpty() && last(times) >= 800);
        view.pause();
        Thread.sleep(100);
        // As long as it played, 16-bit stereo at 44100 Hz, at the tone's level (1/8 of full scale)
        // times the music's volume.
        byte[] pcm = take(played);
        // Four bytes per 16-bit stereo frame. For example, 900 ms gives 900 * 44100 * 4 / 1000 =
        // 158760 bytes expected, within 0.2 s worth, which is 35280 bytes.
        assertEquals(last(times) * 44100 * 4 / 1000.0, pcm.length, 0.2 * 44100 * 4);
        // A sine with peak 4096 has an RMS of 4096 / sqrt(2), about 2896. At volume 0.5 that
        // becomes about 1448, and the check allows 5%.
        assertEquals(4096 / Math.sqrt(2) / 2, TestMedia.rms(pcm, pcm.length), 4096 / Math.sqrt(2) / 2 * 0.05);

        // Played again from the start, it sounds again from the start.
        view.seekTo(0);
        view.play();
        // The earlier run reached at least 800, so a time between 500 and 800 can only come from
        // the restart at 0.
        await(() -> last(times) < 800 && last(times) >= 500);
        view.stop();
        Thread.sleep(100);
        pcm = take(played);
        // take emptied the buffer before this run, so the PCM here must match this run's length
        // alone; audio carried on from the old position would not fit.
        assertEquals(last(times) * 44100 * 4 / 1000.0, pcm.length, 0.2 * 44100 * 4);
        TestProjects.destroy(project);
    }
    /**
     * Serialises one picked video as the JSON stored below under the indexed preference keys. The
     * picker test checks that same key layout.
     */
    private static String json(File video) {
        return new Gson().toJson(new VideoItemInfo(1, "v", null, null, video.getName(), "video/mp4", video.getPath(), video.length(), 1000));
    }

    @Test
    public void whilePlayingEachVideoClipShowsTheFrameAtThePlayTime() throws Exception {
        // Two 25 fps clips from the picker's hand-off, as the editor loads them: the second is
        // preloaded while the first plays.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The count goes first, then one JSON entry per index: 0 and 1.
        PreferenceUtil.putInt(activity, "Tag", "gallery_video_info_number_key", 2);
        for (int i = 0; i < 2; i++) {
            // Each clip is one second of red at 25 fps.
            File clip = TestMedia.make(tmp.newFile(i + ".mp4"), "color=c=red:s=64x48:r=25", "-t", "1", "-pix_fmt", "yuv420p");
            PreferenceUtil.putString(activity, "Tag", "gallery_select_video_info_key" + i, json(clip));
        }
        // Project type 5 is the value the picker's Next button puts in its intent, as the last
        // picker test asserts.
        BaseProject project = new ProjectLoaderBuilder().withActivity(activity)
                .withIntent(new Intent().putExtra("project_type_key", 5)).prepare().build();
        List<Long> times = new CopyOnWriteArrayList<>();
        MaterialPlayView view = new MaterialPlayView(RuntimeEnvironment.getApplication());
        view.bindProject(project, new MaterialCollector(), t -> times.add(t.getPlayTime()));
        view.setLoopPlay(false);
        view.play();
        List<String> ahead = new ArrayList<>();
        // A bit mask: bit i is set once clip i was seen holding a decoded frame while it contains
        // the play time. 3 means both clips were seen.
        int seen = 0;
        // Runs until the play time reaches 1900 of the two clips' combined length.
        while (times.isEmpty() || last(times) < 1900) {
            Thread.sleep(5);
            long now = times.isEmpty() ? -1 : last(times);
            for (int i = 0; i < 2; i++) {
                Material clip = project.getMainTrack().getChild(i);
                GlMediaSource source = ((TextureMaterial) clip).getTexturePart().getMediaSource();
                // -1 stands for no cursor, which the check below treats as not yet playing.
                long cursor = source.getPlayCursor() == null ? -1 : source.getPlayCursor().getPlayTime();
                long frame = source.getGlTexture().getFrameTime();
                // Beside the frame at the play time, the decoder holds at most the next one.
                if (clip.contains(now) && cursor > 0 && frame >= 0) {
                    seen |= 1 << i;
                    // The limit is the cursor plus two progress steps. With the cursor at 400 and
                    // a step s, any frame above 400 + 2s is recorded as running ahead.
                    if (frame > cursor + 2 * source.getProgress()) ahead.add(i + ": " + frame + " at " + cursor);
                }
            }
        }
        view.stop();
        assertEquals(3, seen);
        assertEquals(List.of(), ahead);
        TestProjects.destroy(project);
    }
}
