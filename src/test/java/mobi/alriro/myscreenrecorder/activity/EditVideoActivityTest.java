/*
 * Drives EditVideoActivity through Robolectric the way a user would, and follows its hand-off to
 * ShareActivityX when exporting. Helpers write real media into a per-test temporary folder, build
 * the intent each entry point sends, open the editor and poll until its project and timeline are
 * loaded. Views are then reached by id, and synthetic MotionEvents are dispatched to them. Time
 * moves forward only through run, which sleeps real threads and advances the paused main looper
 * together in 10 ms steps. After each test the share and editor screens still alive are torn down,
 * and the static project hand-off is cleared.
 */
package mobi.alriro.myscreenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.materialtracks.tracks.TrackItem;
import com.fentalix.mediafilemanage.player.TextureVideoPlayer;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.ffplayerlib.core.ImageItemInfo;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.FakeMediaProvider;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.view.MyTracksView;
import mobi.alriro.myscreenrecorder.view.VideoPlayViewX;
import mobi.alriro.myscreenrecorder.view.materialtouch.MainTransformPanel;
import mobi.alriro.myscreenrecorder.view.materialtouch.MyMaterialTouchView;
import mobi.alriro.myscreenrecorder.widgets.seekbar.IndicatorSeekBar;
import project.BaseProject;
import project.TestProjects;
import recorder.VideoRecorder;
import util.DensityUtil;
import util.PreferenceUtil;

/**
 * The editor as a user meets it: opened from the Videos tab or from the Edit tab's picker, on a
 * video made with ffmpeg (a red picture and a 440 Hz tone) and a blue picture written here.
 */
@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; newFile refuses a name it
     * has already made, so each test may create only one file per name.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application context, used to build intents, write the picker's preferences and convert
     * dp to pixels.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by leaveEditor and export; it stays null in a test that never opened
     * the editor.
     */
    private ActivityController<EditVideoActivity> editor;
    /**
     * Set only by export, so leaveEditor destroys a share screen only when one was started.
     */
    private ActivityController<ShareActivityX> share;

    /**
     * Runs after every test, including failed ones, so an editor or share screen left open does
     * not hold its project into the next test.
     */
    @After
    public void leaveEditor() throws Exception {
        // The field is static and outlives the activity, so it is nulled here rather than relying
        // on destruction.
        ShareActivityX.inputProjectX = null;
        // A screen the test already finished, such as a cancelled export, is skipped; only live
        // screens are driven through pause, stop and destroy.
        if (share != null && !share.get().isFinishing()) {
            share.pause().stop().destroy();
        }
        if (editor != null && !editor.get().isFinishing()) {
            // The project is fetched before destroy because it is reached through the editor's
            // views.
            ProjectX project = project(editor.get());
            List<ProjectX.ProjectEvent> events = new ArrayList<>();
            // The listener goes on before destroy, so a RESOURCE_DESTROYED event sent during
            // destroy is recorded rather than missed.
            project.addProjectEventListener((p, e) -> events.add(e));
            editor.pause().stop().destroy();
            // Release may finish on another thread, so this polls for up to about 15 s and fails
            // the teardown if the project never reports it.
            await(() -> events.contains(ProjectX.ProjectEvent.RESOURCE_DESTROYED));
        }
    }

    // ---- media and hand-offs

    /** A red 160x120 video with a 440 Hz tone, seconds long. */
    private File video(int seconds, String size, int fps) throws Exception {
        // Uses ffmpeg's lavfi color source for the picture and a 44.1 kHz sine source for the
        // sound, cut to the given seconds with -shortest. The file is named by its length, e.g.
        // red2.mp4 for video(2), so one test can hold videos of different lengths but not two of
        // the same length.
        return TestMedia.make(tmp.newFile("red" + seconds + ".mp4"), "color=c=red:s=" + size + ":r=" + fps, "-f", "lavfi",
                "-i", "sine=frequency=440:sample_rate=44100", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest");
    }

    /**
     * The 160x120 size is what the 4:3 preview and "Original" ratio checks rely on.
     */
    private File video(int seconds) throws Exception {
        return video(seconds, "160x120", 10);
    }

    private File bluePicture() throws Exception {
        // The picture is always named blue.png, so it can be made once per test; its size and
        // colour come from the arguments passed here.
        return TestProjects.picture(tmp.newFile("blue.png"), 64, 48, Color.BLUE);
    }

    /**
     * The duration is taken from the caller, not measured, so callers pass the length they asked
     * ffmpeg for (2000 for video(2)). The size in bytes is read from the file as written.
     */
    private static VideoItemInfo info(File video, long duration) {
        return new VideoItemInfo(1, "red", null, null, video.getName(), "video/mp4", video.getPath(), video.length(), duration);
    }

    /** What VideosFragment sends for a row's "edit". */
    private Intent fromVideosTab(File video, long duration) {
        // The item is serialised with Gson under the same key the Edit tab path uses with a
        // numeric suffix.
        return new Intent(app, EditVideoActivity.class)
                .putExtra("gallery_select_video_info_key", new Gson().toJson(info(video, duration)));
    }

    /** What VideoManageActivity leaves after the Edit tab's picker: the selection in preferences "Tag". */
    private Intent fromEditTab(File video, long duration, File picture) {
        // The count must match the suffixed keys that follow: a count of 2 covers key0 and key1,
        // so the video is first and the picture second on the main track.
        PreferenceUtil.putInt(app, "Tag", "gallery_video_info_number_key", 2);
        PreferenceUtil.putString(app, "Tag", "gallery_select_video_info_key0", new Gson().toJson(info(video, duration)));
        PreferenceUtil.putString(app, "Tag", "gallery_select_video_info_key1",
                new Gson().toJson(new ImageItemInfo(2, "blue", picture.getName(), "image/png", picture.getPath(), picture.length())));
        // Here the intent carries only the project type; the items themselves are read from
        // preferences.
        return new Intent(app, EditVideoActivity.class).putExtra("project_type_key", 5);
    }

    private EditVideoActivity open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume, and the controller is kept so
        // teardown and export can move it through later lifecycle states.
        editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        EditVideoActivity activity = editor.get();
        // The project loads asynchronously: project() returns null until the preview has one, and
        // the timeline's total time stays 0 until the clips are on it.
        await(() -> project(activity) != null && tracks(activity).getVideoTotalTime() > 0);
        // Lets pending looper and background work run a little longer before the test starts
        // checking.
        run(300);
        return activity;
    }

    /** The export screen needs an H.264 encoder in the codec list. */
    private static void addAvcEncoder() {
        // Declares one encoder for video/avc with High profile at level 5.1, taking surface input,
        // so the export panel finds an H.264 encoder. It must be called before the panel is
        // opened.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
    }

    // ---- views

    private static MyTracksView tracks(EditVideoActivity a) {
        // R.id.duration_view is the timeline view, cast through findViewById's generic return
        // type.
        return a.findViewById(R.id.duration_view);
    }

    private static MyMaterialTouchView preview(EditVideoActivity a) {
        // The preview's touch layer, which also holds the project.
        return a.findViewById(R.id.touch_view);
    }

    private static BaseProject project(EditVideoActivity a) {
        // Returns null until the editor has set a project, which open polls for.
        return (BaseProject) preview(a).getProjectX();
    }

    private static String text(android.app.Activity a, int id) {
        // Reads a TextView's current text, used for the time labels and the export panel values.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(android.app.Activity a, int id) {
        // Gives the resource id the ImageView's drawable was created from, so icon state can be
        // compared with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int dp(float dp) {
        // Pixels for a dp value at the app's screen density, truncated to an int by DensityUtil.
        return DensityUtil.dpToPx(app, dp);
    }

    /** The touch x on the timeline over a project time (30 dp a second, the playhead mid-view). */
    private float timelineX(MyTracksView t, long ms) {
        // Maps project time to a touch x: 1000 ms is dp(30) px into the content, then the
        // timeline's scroll is subtracted and its start offset added. With no scroll, 2000 ms
        // lands dp(60) px right of the start location.
        return (float) (ms * dp(30) / 1000.0 - t.getXScroll() + t.getStartLocation());
    }

    /** The touch point in the middle of the given edge handle of the selected clip's track. */
    private float[] handle(MyTracksView t, boolean left) {
        // The handles belong to the selected clip, so the clip must be tapped first.
        TrackItem track = t.getSelectStreamer();
        // Probes at the vertical middle of the track row.
        float y = track.getTopValue() + track.getTrackHeight() / 2;
        float from = Float.NaN, to = Float.NaN;
        float edge = left ? track.getLeftValue() : track.getRightValue();
        // Hit-tests every whole pixel within 40 dp either side of the edge, in the track's own
        // coordinates, to find the span that grabs the handle.
        for (float x = edge - dp(40); x < edge + dp(40); x++) {
            if (left ? track.selectLeftThumb(x, y) : track.selectRightThumb(x, y)) {
                // from keeps the first hit and to the last. If nothing hits, both stay NaN and the
                // returned x is NaN.
                if (Float.isNaN(from)) from = x;
                to = x;
            }
        }
        // The middle of the hit span is converted to view coordinates the same way timelineX does,
        // so a drag starting there grabs the handle and not the clip body.
        return new float[]{(float) ((from + to) / 2 - t.getXScroll() + t.getStartLocation()), y};
    }

    private static int pixel(View view, float x, float y) {
        // Draws the whole view into a fresh ARGB bitmap, so the result reflects whatever the view
        // paints right now, thumbnails included.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The coordinates are truncated to whole pixels; a point outside the view makes getPixel
        // throw.
        return bitmap.getPixel((int) x, (int) y);
    }

    // ---- time and touch

    /** Lets background threads and the main looper (with its clock) run for about ms. */
    private static void run(long ms) throws InterruptedException {
        // Runs ms / 10 whole steps: 15 ms gives one step, and under 10 ms nothing runs.
        for (long i = 0; i < ms / 10; i++) {
            // Real sleep gives decoder, audio and export threads time to work.
            Thread.sleep(10);
            // Advances the paused main looper's clock by the same 10 ms and runs every task that
            // comes due, so handlers, animations and timeouts move in step with the threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 times, 10 ms each (about 15 s), stopping at the first true result.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            run(10);
        }
        // The condition is evaluated once more for the assertion, so a condition with side
        // effects, like the export progress recorder, runs one extra time.
        assertTrue(condition.getAsBoolean());
    }

    private static MotionEvent event(long down, int action, float[]... points) {
        // Builds one event carrying every given point; pointer ids run 0, 1, … in argument order,
        // so the same finger keeps its id across a gesture.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            // Non-zero pressure and size make each pointer look like a real finger contact.
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event of a gesture shares the caller's down time while the event time is taken
        // now. Meta state, buttons, device, edge flags, source and flags are all 0, and both
        // precisions are 1.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View view, float x, float y) throws InterruptedException {
        // Down and up share one down time, so the view sees a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{x, y}));
        // The finger is held only 50 ms, well below the 700 ms lift() waits to start a long press,
        // so this stays a tap.
        run(50);
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{x, y}));
        // Leaves 500 ms for the resulting selection or panel change to settle.
        run(500);
    }

    /** One finger, slowly (no fling), held still before it lifts. */
    private static void drag(View view, float x0, float y0, float x1, float y1) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{x0, y0}));
        // Ten moves, 50 ms apart, each a tenth of the way along the line: a drag of 60 dp moves 6
        // dp per step.
        for (int i = 1; i <= 10; i++) {
            run(50);
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10}));
        }
        // After the last step the finger is held for 200 ms.
        run(200);
        // Repeating the end point after the hold makes the latest move show no motion, so the lift
        // reads as a stop rather than a fling.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{x1, y1}));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{x1, y1}));
        // Leaves 600 ms for seeks and trims triggered by the release to finish.
        run(600);
    }

    /** Two fingers about (cx, cy): their offset from the centre goes from (dx0, dy0) to (dx1, dy1). */
    private static void twoFingers(View view, float cx, float cy, float dx0, float dy0, float dx1, float dy1) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone, as on a real screen; pointer 0 sits opposite pointer 1
        // across the centre.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{cx - dx0, cy - dy0}));
        // The pointer index 1 is shifted into the action so the view knows which pointer went
        // down.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new float[]{cx - dx0, cy - dy0}, new float[]{cx + dx0, cy + dy0}));
        // dx and dy keep the last offset, so the lift events below use the fingers' final
        // positions.
        float dx = dx0, dy = dy0;
        for (int i = 1; i <= 6; i++) {
            run(30);
            // Linear steps mean the spacing, and so the scale, changes gradually. The two fingers
            // mirror each other, so their middle stays at (cx, cy) and the gesture scales and
            // turns without moving. For example, (60, 40) to (120, 80) doubles the spacing, and
            // (40, 0) to (40 cos 30°, 40 sin 30°) turns it 30°.
            dx = dx0 + (dx1 - dx0) * i / 6;
            dy = dy0 + (dy1 - dy0) * i / 6;
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{cx - dx, cy - dy}, new float[]{cx + dx, cy + dy}));
        }
        // The second finger lifts before the first, the same order in which they went down.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new float[]{cx - dx, cy - dy}, new float[]{cx + dx, cy + dy}));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{cx - dx, cy - dy}));
        // Leaves 300 ms for the transform change to be applied.
        run(300);
    }

    private static boolean near(int color, int expected) {
        // Allows a difference below 40 in each channel, for colour loss through encoding and
        // scaling, but needs full opacity so an empty transparent area never counts. For
        // Color.RED, red must be above 215 and green and blue below 40.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40 && Color.alpha(color) == 255;
    }

    // ---- jobs

    @Test
    public void openingAVideoFromTheVideosTabShowsItOnTheTimelineWithItsThumbnailAndLength() throws Exception {
        // The duration passed in, 2000 ms, matches the 2 s file.
        EditVideoActivity a = open(fromVideosTab(video(2), 2000));
        assertEquals(1, project(a).getMainTrack().getChildSize());
        assertEquals("00:02", text(a, R.id.total_time));
        assertEquals("00:00", text(a, R.id.current_time));
        // The clip's thumbnails are drawn on its track: the video's first frame, red.
        MyTracksView t = tracks(a);
        // 1000 ms is mid-clip, and dp(27) is the y these tests use for the main track's row. The
        // check is polled because thumbnails may be drawn after open returns.
        await(() -> near(pixel(t, timelineX(t, 1000), dp(27)), Color.RED));
        // The preview is fitted to the video's 4:3 within the space above the timeline.
        View picture = ((VideoPlayViewX) a.findViewById(R.id.play_view)).getMaterialPlayView();
        // The tolerance covers rounding of the view's size to whole pixels.
        assertEquals(4 / 3f, picture.getWidth() / (float) picture.getHeight(), 0.02f);
    }

    @Test
    public void openingTheEditTabSelectionPutsEachItemOnTheMainTrackInOrder() throws Exception {
        // The picker's two preference entries become two clips.
        EditVideoActivity a = open(fromEditTab(video(2), 2000, bluePicture()));
        List<Material> clips = new ArrayList<>();
        // Clips are read by index, which is their order on the main track.
        for (int i = 0; i < project(a).getMainTrack().getChildSize(); i++) clips.add(project(a).getMainTrack().getChild(i));
        assertEquals(2, clips.size());
        assertTrue(clips.get(0).getMediaPart().getMediaPath().getPath().endsWith(".mp4"));
        assertTrue(clips.get(1).getMediaPart().getMediaPath().getPath().endsWith("blue.png"));
        // A picture lasts 3 s after the 2 s video.
        assertEquals(2001, clips.get(1).getStartTime());
        // 2 s of video plus 3 s of picture gives a total of 5 s.
        assertEquals("00:05", text(a, R.id.total_time));
        MyTracksView t = tracks(a);
        // 1000 ms falls inside the video and 3500 ms inside the picture, which runs from 2001 ms
        // on.
        await(() -> near(pixel(t, timelineX(t, 1000), dp(27)), Color.RED) && near(pixel(t, timelineX(t, 3500), dp(27)), Color.BLUE));
    }

    @Test
    public void playRunsTheClockAndTheClipsSoundAndPauseStopsBoth() throws Exception {
        // Collects every PCM byte written to any shadow AudioTrack during the test.
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> heard.write(data, 0, data.length);
        // Audio data listeners are registered statically and stay after the test, hence the
        // removal in finally.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            EditVideoActivity a = open(fromVideosTab(video(3), 3000));
            VideoPlayViewX player = a.findViewById(R.id.play_view);
            a.findViewById(R.id.stop_or_play).performClick();
            // Play is started through the same button the user presses. Waiting for the label to
            // read 00:01 proves the clock has run at least a second.
            await(() -> text(a, R.id.current_time).equals("00:01"));
            assertEquals(R.mipmap.pause, icon(a, R.id.stop_button));
            assertTrue(tracks(a).isPlaying());
            // The video's tone reached the audio device.
            byte[] pcm = heard.toByteArray();
            // These two thresholds show that real sound was written, not just silence or a few
            // buffers.
            assertTrue(pcm.length > 44100);
            assertTrue(TestMedia.rms(pcm, pcm.length) > 1000);

            a.findViewById(R.id.stop_or_play).performClick();
            run(300);
            assertEquals(R.mipmap.play, icon(a, R.id.stop_button));
            // The play time is sampled after pause and again 500 ms later; equal values mean the
            // clock stopped and is not just slow.
            long paused = player.getPlayTime().getPlayTime();
            run(500);
            assertEquals(paused, player.getPlayTime().getPlayTime());
            assertFalse(tracks(a).isPlaying());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void draggingTheTimelineSeeksThePreview() throws Exception {
        EditVideoActivity a = open(fromVideosTab(video(4), 4000));
        MyTracksView t = tracks(a);
        VideoPlayViewX player = a.findViewById(R.id.play_view);
        // 60 dp to the left is two seconds on.
        drag(t, timelineX(t, 2000), dp(27), timelineX(t, 2000) - dp(60), dp(27));
        // The seek completes asynchronously, so this polls until the preview's time is within 100
        // ms of 2000.
        await(() -> Math.abs(player.getPlayTime().getPlayTime() - 2000) < 100);
        // The timeline's time and the preview's play time must then be exactly equal.
        assertEquals(t.getNowTime(), player.getPlayTime().getPlayTime());
        assertEquals("00:02", text(a, R.id.current_time));
    }

    @Test
    public void aClipIsSelectedOnTheTimelineOnThePreviewAndFollowsThePlayhead() throws Exception {
        EditVideoActivity a = open(fromEditTab(video(2), 2000, bluePicture()));
        MyTracksView t = tracks(a);
        Material video = project(a).getMainTrack().getChild(0), picture = project(a).getMainTrack().getChild(1);
        // Tapping the picture on the timeline selects it there.
        tap(t, timelineX(t, 3500), dp(27));
        assertSame(picture, t.getSelectMaterial());
        // Scrubbing back into the video moves the selection to it, on the timeline and the preview.
        float from = t.getWidth() - dp(50);
        // Dragging right by the current scroll less 15 dp leaves the scroll at about dp(15), i.e.
        // 500 ms, which is inside the video's 0–2000 ms.
        drag(t, from, dp(27), from + (float) t.getXScroll() - dp(15), dp(27));
        // Polled because the selection follows the playhead only after the seek has landed.
        await(() -> t.getSelectMaterial() == video && preview(a).getNowPanel() instanceof MainTransformPanel);
        assertSame(video, preview(a).getNowPanel().getSelectMaterial());
        // Tapping the preview outside the picture goes back to choosing; tapping on it selects it again.
        MyMaterialTouchView touch = preview(a);
        Rect shown = touch.getPlayLocationRect();
        // 5 px left of the shown picture lies outside every clip, so the preview returns to its
        // material chooser.
        tap(touch, shown.left - 5, shown.centerY());
        assertSame(touch.getMaterialChooser(), touch.getNowPanel());
        // The centre of the shown picture hits the video, the only clip at the current time.
        tap(touch, shown.exactCenterX(), shown.exactCenterY());
        await(() -> touch.getNowPanel() instanceof MainTransformPanel);
        assertSame(video, touch.getNowPanel().getSelectMaterial());
    }

    @Test
    public void theSelectedClipIsMovedScaledAndTurnedOnThePreview() throws Exception {
        EditVideoActivity a = open(fromVideosTab(video(2), 2000));
        MyMaterialTouchView touch = preview(a);
        Rect shown = touch.getPlayLocationRect();
        float cx = shown.exactCenterX(), cy = shown.exactCenterY();
        // The clip must be selected on the preview before move, scale and rotation gestures apply
        // to it.
        tap(touch, cx, cy);
        await(() -> touch.getNowPanel() instanceof MainTransformPanel);
        // The same Material instance is read after each gesture, so the checks see its transform
        // change in place.
        Material clip = touch.getNowPanel().getSelectMaterial();

        // A 50 px drag on a 248 px wide picture is 50 * 2000 / 248 transform units.
        drag(touch, cx, cy, cx + 50, cy);
        // The drag is horizontal, so only x changes; the expected value is scaled by the width of
        // the picture as actually shown, within 1 unit.
        assertEquals(50 * 2000f / shown.width(), clip.getTransform().getTranslation()[0], 1f);
        assertEquals(0, clip.getTransform().getTranslation()[1], 0.01f);
        // Fingers spread apart: larger, the same both ways.
        twoFingers(touch, cx, cy, 60, 40, 120, 80);
        // Doubling the finger spacing is only required to give more than 1.3.
        float scale = clip.getTransform().getScale()[0];
        assertTrue(String.valueOf(scale), scale > 1.3f);
        // The y scale must equal the x scale, so the scaling is uniform.
        assertEquals(scale, clip.getTransform().getScale()[1], 0.001f);
        // Fingers turned by 30 degrees about their middle.
        twoFingers(touch, cx, cy, 40, 0, (float) (40 * Math.cos(Math.PI / 6)), (float) (40 * Math.sin(Math.PI / 6)));
        assertEquals(30, clip.getTransform().getRotation(), 1f);
        // Turned on to just short of 90 degrees, then nudged slowly: the clip snaps onto the mark.
        double a0 = Math.toRadians(clip.getTransform().getRotation()), a1 = Math.toRadians(89.3), a2 = Math.toRadians(89.6);
        twoFingers(touch, cx, cy, (float) (40 * Math.cos(a0)), (float) (40 * Math.sin(a0)), (float) (40 * Math.cos(a1)), (float) (40 * Math.sin(a1)));
        twoFingers(touch, cx, cy, (float) (40 * Math.cos(a1)), (float) (40 * Math.sin(a1)), (float) (40 * Math.cos(a2)), (float) (40 * Math.sin(a2)));
        // An exact 90 within 0.01 can come only from snapping, since the fingers themselves stop
        // at 89.6°.
        assertEquals(90, clip.getTransform().getRotation(), 0.01f);
    }

    @Test
    public void draggingAClipsEdgesTrimsItsEndAndItsStartWithItsSound() throws Exception {
        // With a 3 s video and a 3 s picture the total starts at 6 s.
        EditVideoActivity a = open(fromEditTab(video(3), 3000, bluePicture()));
        MyTracksView t = tracks(a);
        Material video = project(a).getMainTrack().getChild(0), picture = project(a).getMainTrack().getChild(1);
        // The picture's right edge pulled 30 dp (one second) to the left.
        tap(t, timelineX(t, 4500), dp(27));
        assertSame(picture, t.getSelectMaterial());
        float[] right = handle(t, false);
        // 30 dp to the left is one second at 30 dp a second.
        drag(t, right[0], right[1], right[0] - dp(30), right[1]);
        // The allowance of 70 ms covers the handle and the drag landing on whole pixels.
        assertEquals(2000, picture.getDuration(), 70);
        // 3 s of video plus the 2 s left of the picture gives 5 s.
        assertEquals("00:05", text(a, R.id.total_time));

        // The video's left edge pushed one second to the right: its first second is cut, picture and sound alike.
        tap(t, timelineX(t, 1500), dp(27));
        assertSame(video, t.getSelectMaterial());
        float[] left = handle(t, true);
        drag(t, left[0], left[1], left[0] + dp(30), left[1]);
        // The trim is applied after the drag ends, so this polls until the duration drops from
        // 3000.
        await(() -> video.getDuration() < 2100);
        // The clip stays at the head of the track; only its source window moves.
        assertEquals(0, video.getStartTime());
        assertEquals(2000, video.getDuration(), 70);
        MediaPart2 part = video.getMediaPart(), sound = part.getChild(0);
        // The kept source runs from about 1000 ms to the untouched end of 3000 ms.
        assertEquals(1000, part.getStartSourceTime(), 70);
        assertEquals(3000, part.getEndSourceTime());
        // The sound child must carry the same window, so picture and sound stay in sync.
        assertEquals(part.getStartSourceTime(), sound.getStartSourceTime());
        assertEquals(part.getEndTime(), sound.getEndTime());
        // The picture follows on at once.
        assertEquals(video.getEndTime() + 1, picture.getStartTime());
    }

    /** A long press on the timeline at x0 lifts that clip (with a short buzz); it is dropped at x1. */
    private void lift(MyTracksView t, float x0, float x1, float y) throws InterruptedException {
        // Every event of the lift shares this down time, so the timeline sees one long gesture.
        long down = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[]{x0, y}));
        // Holding still for 700 ms lets the long press fire and lift the clip.
        run(700);
        // The lifted part must exist before moving, or the moves would only scroll the timeline.
        assertNotNull(t.getMoveVideoTrackPart());
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 50 ms apart, carry the lifted part to x1.
            t.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[]{x0 + (x1 - x0) * i / 10, y}));
            run(50);
        }
        // Unlike drag, the finger lifts without a pause, and nothing is waited for after it, so
        // callers poll for the result.
        t.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[]{x1, y}));
    }

    @Test
    public void aLongPressedClipIsDraggedToAnotherPlaceAndBackAgain() throws Exception {
        EditVideoActivity a = open(fromEditTab(video(2), 2000, bluePicture()));
        MyTracksView t = tracks(a);
        Material video = project(a).getMainTrack().getChild(0), picture = project(a).getMainTrack().getChild(1);
        float y = dp(27);
        // The video, lifted at 1000 ms, is dropped 10 px from the timeline's right edge, beyond
        // the picture.
        lift(t, timelineX(t, 1000), t.getWidth() - 10, y);
        // The shadow vibrator records the length of the last buzz, 100 ms.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        await(() -> project(a).getMainTrack().getChildSize() == 2);
        assertSame(picture, project(a).getMainTrack().getChild(0));
        assertSame(video, project(a).getMainTrack().getChild(1));
        // After the swap the picture starts at 0 and the video 1 ms after the picture ends; the
        // total is unchanged.
        assertEquals(0, picture.getStartTime());
        assertEquals(picture.getEndTime() + 1, video.getStartTime());
        assertEquals("00:05", text(a, R.id.total_time));
        // Lets pending work from the drop run before the next long press starts.
        run(500);

        // The moved clip is on the timeline again, so it can be lifted once more.
        lift(t, timelineX(t, video.getStartTime() + 1000), 10, y);
        await(() -> project(a).getMainTrack().getChildSize() == 2 && project(a).getMainTrack().getChild(0) == video);
        assertSame(picture, project(a).getMainTrack().getChild(1));
    }

    /** Taps the ratio panel's item with that name. */
    private static void ratio(EditVideoActivity a, String name) throws InterruptedException {
        // The ratio items are rows of the panel's list, each with a name label from the media
        // library's layout.
        ViewGroup list = a.findViewById(R.id.ratio_layout).findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Every item whose label matches is clicked; with no match nothing is clicked and the
            // caller's checks fail.
            if (name.contentEquals(((TextView) item.findViewById(com.fentalix.mediafilemanage.R.id.name)).getText())) {
                item.performClick();
            }
        }
        // Leaves 500 ms for the project and preview to take the new ratio.
        run(500);
    }

    @Test
    public void theRatioPanelSetsTheProjectsAspectRatioAndTheRatioOfThePreview() throws Exception {
        EditVideoActivity a = open(fromVideosTab(video(2), 2000));
        // Opening the panel switches the save button's icon to ratio_right.
        a.findViewById(R.id.ratio_btn).performClick();
        run(300);
        assertEquals(R.mipmap.ratio_right, icon(a, R.id.save_ratio));
        ratio(a, "1:1");
        assertEquals(1f, project(a).getAspectRatio(), 0);
        View picture = ((VideoPlayViewX) a.findViewById(R.id.play_view)).getMaterialPlayView();
        // At 1:1 the preview's picture becomes square.
        assertEquals(picture.getWidth(), picture.getHeight());
        ratio(a, "16:9");
        assertEquals(16 / 9f, project(a).getAspectRatio(), 0.001);
        // Original is the 160x120 clip's own 4:3.
        ratio(a, "Original");
        // "Original" follows the 160x120 clip, so it returns to 4:3.
        assertEquals(4 / 3f, project(a).getAspectRatio(), 0.001);
        // A second press closes the panel: its layout is emptied and the save icon reverts to
        // R.mipmap.right.
        a.findViewById(R.id.ratio_btn).performClick();
        run(300);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ratio_layout)).getChildCount());
        assertEquals(R.mipmap.right, icon(a, R.id.save_ratio));
    }

    @Test
    public void afterSaveClosedTheRatioPanelOnePressOpensItAgain() throws Exception {
        EditVideoActivity a = open(fromVideosTab(video(2), 2000));
        // Opens the ratio panel, then save opens the export panel, and export_back leaves it.
        a.findViewById(R.id.ratio_btn).performClick();
        run(300);
        a.findViewById(R.id.save).performClick();
        run(300);
        a.findViewById(R.id.export_back).performClick();
        run(300);
        a.findViewById(R.id.ratio_btn).performClick();
        run(300);
        // After that round trip, a single press must show the ratio panel again and not toggle it
        // closed.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ratio_layout)).getChildCount());
        assertEquals(R.mipmap.ratio_right, icon(a, R.id.save_ratio));
    }

    /** Opens the export panel and waits until its options are set. */
    private ViewGroup exportPanel(EditVideoActivity a) throws Exception {
        // The panel is added to export_layout asynchronously, and its fields are filled in later
        // still.
        a.findViewById(R.id.save).performClick();
        ViewGroup layout = a.findViewById(R.id.export_layout);
        // An empty size label means the options are not computed yet, so the wait also requires
        // text there.
        await(() -> layout.getChildCount() == 1 && ((TextView) layout.findViewById(R.id.size_value)).getText().length() > 0);
        run(200);
        // The inflated panel is the layout's single child.
        return (ViewGroup) layout.getChildAt(0);
    }

    private static void slide(IndicatorSeekBar bar, float fraction) throws InterruptedException {
        // The target x is that fraction of the bar between its paddings. With six sizes, 0.6 of
        // the way lands on the fourth stop, 1080P, and 1 lands on the last.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // The drag starts at the bar's middle, so the thumb moves by dragging rather than by a
        // tap.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    @Test
    public void theExportPanelOffersTheEncodersSizesFrameRatesAndBitratesWithTheEstimatedSize() throws Exception {
        // The encoder must be listed before the editor opens, because the panel reads the codec
        // list when it is built.
        addAvcEncoder();
        // A 960x720, 25 fps video, so the chosen defaults can be traced to the source.
        EditVideoActivity a = open(fromVideosTab(video(2, "960x720", 25), 2000));
        ViewGroup panel = exportPanel(a);
        List<String> labels = new ArrayList<>();
        ViewGroup resolutions = panel.findViewById(R.id.resolution_layout);
        for (int i = 0; i < resolutions.getChildCount(); i++) labels.add(((TextView) resolutions.getChildAt(i)).getText().toString());
        // The six largest sizes the encoder takes; the video's 720 lines, its 25 fps, and the
        // lowest bitrate that is not below the 720P default are chosen.
        assertEquals(List.of("640P", "720P", "960P", "1080P", "2K", "4K"), labels);
        assertEquals("5.0", ((TextView) panel.findViewById(R.id.bitrate_value)).getText().toString());
        // 5 Mbps for 2 s is 10 Mbit, which is 1.25 MB.
        assertEquals("1.25MB", ((TextView) panel.findViewById(R.id.size_value)).getText().toString());

        // The user takes 1080P, 60 fps and the top bitrate: 45 Mbps for 2 s is 11.25 MB.
        slide(panel.findViewById(R.id.resolution_seekBar), 0.6f);
        slide(panel.findViewById(R.id.frame_rate_seekBar), 1f);
        slide(panel.findViewById(R.id.bitrate_seekBar), 1f);
        assertEquals("45", ((TextView) panel.findViewById(R.id.bitrate_value)).getText().toString());
        assertEquals("11.25MB", ((TextView) panel.findViewById(R.id.size_value)).getText().toString());
        // Done starts the share screen rather than encoding in the editor.
        panel.findViewById(R.id.setting_done).performClick();
        run(300);
        Intent share = shadowOf(a).getNextStartedActivity();
        // The chosen settings travel to it as a serialized RecorderConfig in the intent.
        VideoRecorder.RecorderConfig config = (VideoRecorder.RecorderConfig) share.getSerializableExtra("OutputConfig");
        assertEquals(FrameSize.DPI_1080, config.resolution);
        assertEquals(60, config.frameRate, 0);
        // The bitrate is in bits per second: 45 Mbps is 45,000,000.
        assertEquals(45_000_000, config.bitRate);
        // The project itself is handed over through the static field, not the intent, as the same
        // instance.
        assertSame(project(a), ShareActivityX.inputProjectX);
    }

    @Test
    public void withoutAnH264EncoderTheExportPanelOffersItsOwnSizesAndBitrates() throws Exception {
        // No encoder is added here, so the panel has no encoder sizes to offer.
        EditVideoActivity a = open(fromVideosTab(video(2), 2000));
        ViewGroup resolutions = exportPanel(a).findViewById(R.id.resolution_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < resolutions.getChildCount(); i++) labels.add(((TextView) resolutions.getChildAt(i)).getText().toString());
        // Without one, only its own four sizes, up to 720P, are listed.
        assertEquals(List.of("480P", "560P", "640P", "720P"), labels);
    }

    /** From the editor's export button to the share screen, running. */
    private ActivityController<ShareActivityX> export(EditVideoActivity a) throws Exception {
        // Both must be in place before the share screen starts, since it encodes with the codec
        // list and writes its output through the "media" provider.
        addAvcEncoder();
        FakeMediaProvider.install();
        // Pressing done with the panel's defaults gives the intent that starts the share screen.
        exportPanel(a).findViewById(R.id.setting_done).performClick();
        run(300);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The editor is paused and stopped but not destroyed, as when another screen covers it;
        // teardown destroys it later.
        editor.pause().stop();
        // Kept in the share field so teardown can destroy it if the test leaves it running.
        share = Robolectric.buildActivity(ShareActivityX.class, intent).setup();
        return share;
    }

    @Test
    public void exportRunsToTheEndShowingProgressThenPlaysTheVideoAndSharesIt() throws Exception {
        EditVideoActivity a = open(fromVideosTab(video(2), 2000));
        ShareActivityX s = export(a).get();
        View play = s.findViewById(R.id.play);
        List<String> shown = new ArrayList<>();
        // Every poll records the progress text, so the history shows what was on screen while the
        // export ran.
        await(() -> {
            shown.add(text(s, R.id.saveProText));
            return play.getVisibility() == View.VISIBLE;
        });
        // The pattern takes values from 1.00 % to 100.00 % but not 0.00 %, so at least one poll
        // saw real progress.
        assertTrue(shown.toString(), shown.stream().anyMatch(p -> p.matches("(100|[1-9]\\d?)\\.\\d\\d %")));
        assertEquals("Save Done!", text(s, R.id.saveDoneText));
        assertEquals(1f, s.findViewById(R.id.shareContent).getAlpha(), 0);
        // The output is in the media store; the shadow encoders pass the sound through to it.
        Uri out = Uri.parse("content://media/external_primary/video/media/1");
        byte[] pcm;
        try (Cursor c = s.getContentResolver().query(out, new String[]{"_data", "width", "height"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The row records the exported frame size, 640x480.
            assertEquals(640, c.getInt(1));
            assertEquals(480, c.getInt(2));
            pcm = Files.readAllBytes(new File(c.getString(0)).toPath());
        }
        // The whole output file is read as bytes, and the same thresholds as the playback check
        // show sound in it.
        assertTrue(pcm.length > 44100 * 4);
        assertTrue(TestMedia.rms(pcm, pcm.length) > 1000);

        // The shadow player plays only sources it knows; this registers the output with a 2000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s, out), new ShadowMediaPlayer.MediaInfo(2000, 0));
        play.performClick();
        run(600);
        // Tapping play shows the player frame, starts playback and shows the 2 s length.
        assertEquals(View.VISIBLE, s.findViewById(R.id.play_fl).getVisibility());
        assertTrue(((TextureVideoPlayer) s.findViewById(R.id.playView)).isPlaying());
        assertEquals("00:02", text(s, R.id.totalTime));

        s.findViewById(R.id.share_youtube).performClick();
        Intent sent = shadowOf(s).getNextStartedActivity();
        // The share goes out as ACTION_SEND with the output's uri as the stream.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        assertEquals(out, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The YouTube button aims the intent at the YouTube package.
        assertEquals("com.google.android.youtube", sent.getPackage());
        assertNotNull(sent.getStringExtra(Intent.EXTRA_TEXT));
        s.findViewById(R.id.share_more).performClick();
        // "More" leaves the package unset, so the choice of app is left open.
        assertNull(shadowOf(s).getNextStartedActivity().getPackage());
    }

    @Test
    public void cancellingAnExportLeavesTheShareScreenAndRemovesTheOutput() throws Exception {
        // A 6 s video keeps the export running long enough to cancel it partway.
        EditVideoActivity a = open(fromVideosTab(video(6), 6000));
        ShareActivityX s = export(a).get();
        Uri out = Uri.parse("content://media/external_primary/video/media/1");
        // Waits until the output row exists and progress is shown, so the cancel removes a real,
        // partly written output.
        await(() -> {
            try (Cursor c = s.getContentResolver().query(out, null, null, null, null)) {
                return c.moveToFirst() && text(s, R.id.saveProText).endsWith(" %");
            }
        });
        s.findViewById(R.id.share_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel in the dialog keeps the export screen open.
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(s.isFinishing());
        s.findViewById(R.id.share_back).performClick();
        // Confirming leaves the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        await(s::isFinishing);
        // The output row goes away after the screen finishes; in this provider, deleting the row
        // also deletes its file.
        await(() -> {
            try (Cursor c = s.getContentResolver().query(out, null, null, null, null)) {
                return !c.moveToFirst();
            }
        });
    }

    @Test
    public void theExitDialogKeepsTheEditorOrLeavesItFreeingTheProject() throws Exception {
        EditVideoActivity a = open(fromVideosTab(video(2), 2000));
        List<ProjectX.ProjectEvent> events = new ArrayList<>();
        // The listener is added before any back press so the release event cannot be missed.
        project(a).addProjectEventListener((p, e) -> events.add(e));
        // The hardware back key opens the exit dialog rather than leaving at once.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog and the editor stays open.
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        run(300);
        assertFalse(a.isFinishing());

        // The toolbar back button shows the same dialog; OK finishes the editor, and the project
        // reports its resources released, after which teardown skips the finishing editor.
        a.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        await(a::isFinishing);
        assertTrue(events.contains(ProjectX.ProjectEvent.RESOURCE_DESTROYED));
    }
}
