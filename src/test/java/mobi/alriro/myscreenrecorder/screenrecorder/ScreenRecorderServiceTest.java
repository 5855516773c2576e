package mobi.alriro.myscreenrecorder.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.FakeMediaProvider;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.activity.PermissionRequestActivity;
import mobi.alriro.myscreenrecorder.activity.RecordFinishedDialogActivity;
import mobi.alriro.myscreenrecorder.activity.SysConfig;
import mobi.alriro.myscreenrecorder.activity.TemplateActivity;
import app.media.ui.VideoOptionsDialog;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;
import mobi.alriro.myscreenrecorder.floatingball.FloatMoveView;

/**
 * Recording as a user starts it. The host has no screen capture: the consent screen's result
 * carries a projection whose service side only records the calls, and the encoder gives no
 * samples, so the test plays its part (progress, and a segment file made with ffmpeg when it
 * stops).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderServiceTest {
    private final List<String> projectionCalls = new ArrayList<>();
    private ServiceController<ScreenRecorderService> service;
    private View ball, menu;
    private ActivityController<TemplateActivity> home;

    @Before
    public void setUp() {
        FakeMediaProvider.install();
        // The recorder must take the H.264 encoder, not the codecs listed before it.
        addCodec("video.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, false);
        addCodec("video.hevc.encoder", MediaFormat.MIMETYPE_VIDEO_HEVC, true);
        addCodec("video.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, true);
        home = AppStart.launch(true, true);
        // The media store makes the folder of the rows inserted into it; the fake does not.
        new File(SysConfig.getScreenRecorderFolder()).mkdirs();
        for (View window : AppStart.windows()) {
            if (window instanceof FloatMoveView) ball = window;
            if (window.findViewById(R.id.float_ball) != null) menu = window;
        }
    }

    private static void addCodec(String name, String mime, boolean encoder) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(encoder).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build()).build());
    }

    /** Unfolds the ball and taps one of its buttons. */
    private void ballButton(int id) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
            ball.dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.settle(50);
        assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        menu.findViewById(id).performClick();
        AppStart.settle(400);
    }

    /** What the consent screen returns: a projection token whose service side records the calls. */
    private Intent consent() {
        IInterface[] impl = new IInterface[1];
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return impl[0];
            }
        };
        impl[0] = (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return token;
                    projectionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
                });
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * The consent screen the app opened is allowed; the system creates the service the app
     * starts and binds.
     */
    private void allowCapture() {
        Intent started = AppStart.nextStarted();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PermissionRequestActivity> request = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup();
        var capture = shadowOf(request.get()).getNextStartedActivityForResult();
        assertEquals("com.android.systemui/.mediaprojection.permission.MediaProjectionPermissionActivity",
                capture.intent.getComponent().flattenToShortString());
        assertEquals(capture.intent, AppStart.nextStarted());
        boolean first = service == null;
        if (first) {
            service = Robolectric.buildService(ScreenRecorderService.class);
            IBinder binder = service.get().onBind(null);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(AppStart.app(), ScreenRecorderService.class), new ComponentName(AppStart.app(), ScreenRecorderService.class), binder);
        }
        int calls = projectionCalls.size();
        shadowOf(request.get()).receiveResult(capture.intent, Activity.RESULT_OK, consent());
        assertTrue(request.get().isFinishing());
        Intent foreground = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), foreground.getComponent().getClassName());
        if (first) service.create();
        // Until the service has the projection (the codec list comes from another thread).
        for (int i = 0; i < 200 && projectionCalls.size() == calls; i++) AppStart.settle(10);
    }

    /** The recorder now running; the test takes the encoder's part from here. */
    private Recorder.Listener takeOverEncoder() {
        Recorder recorder = AppStart.field(service.get(), "recorder");
        assertEquals("video.avc.encoder", ((VideoEncodeConfig) AppStart.field(recorder, "video")).codecName);
        Recorder.Listener listener = AppStart.field(recorder, "listener");
        recorder.setListener(null);
        return listener;
    }

    /** The segment the encoder would have written when it stops. */
    private static String segment(String color) throws Exception {
        File file = new File(SysConfig.outUriFilePath);
        TestMedia.make(file, "color=c=" + color + ":s=320x480:r=10:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        return file.getPath();
    }

    @Test
    public void fromTheBallARecordingStartsPausesResumesAndStopsIntoOneVideo() throws Exception {
        ballButton(R.id.start_btn);
        allowCapture();
        assertEquals(FloatBall.RecordState.RECORDING, FloatBall.recordState);
        // The countdown: 3, 2, 1, then the recorder starts.
        View countdown = AppStart.windows().stream().filter(v -> v.findViewById(R.id.countdown_ring) != null).findFirst().get();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < 100 && (numbers.isEmpty() || countdown.getVisibility() == View.VISIBLE); i++) {
            if (countdown.getVisibility() == View.GONE) { AppStart.settle(10); continue; }
            String number = ((TextView) countdown.findViewById(R.id.countdown_number_top)).getText().toString();
            if (!numbers.contains(number)) numbers.add(number);
            AppStart.settle(50);
        }
        assertEquals(List.of("3", "2", "1"), numbers);
        AppStart.settle(500);
        // The recorder starts on its own thread.
        AppStart.waitUntil(500, () -> recordingDisplaySize("Recorder-display") != null);

        // The encoder is configured from the settings: the screen's width (320 here), the height
        // for the screen's ratio, aligned to 16; the virtual display draws into it.
        assertEquals(new Point(320, 464), recordingDisplaySize("Recorder-display"));
        assertEquals(View.VISIBLE, AppStart.notificationView().findViewById(R.id.recording_time).getVisibility());

        Recorder.Listener encoder = takeOverEncoder();
        encoder.onProgress(5_000_000);
        encoder.onProgress(7_600_000);
        AppStart.settle(100);
        assertEquals("00:02", ((TextView) ball.findViewById(R.id.float_record_time)).getText().toString());
        assertEquals("00:02", ((TextView) AppStart.notificationView().findViewById(R.id.recording_time)).getText().toString());

        // Pause: the segment is kept, nothing is saved yet.
        ballButton(R.id.float_pause_btn);
        assertEquals(FloatBall.RecordState.PAUSE, FloatBall.recordState);
        String first = segment("red");
        encoder.onFinish(null);
        AppStart.settle(100);
        assertNull(AppStart.nextStarted());

        // Resume asks for the capture again and records at once, without a countdown.
        Thread.sleep(1000); // file names have one-second resolution
        ballButton(R.id.float_pause_btn);
        allowCapture();
        encoder = takeOverEncoder();
        encoder.onProgress(20_000_000);
        encoder.onProgress(21_500_000);
        AppStart.settle(100);
        assertEquals("00:04", ((TextView) ball.findViewById(R.id.float_record_time)).getText().toString());

        // Stop: the two segments are joined into one file, which the result dialog shows and the
        // Videos page lists.
        ballButton(R.id.float_stop_btn);
        assertEquals(FloatBall.RecordState.PREPARE, FloatBall.recordState);
        String second = segment("blue");
        encoder.onFinish(null);
        Intent finished = null;
        for (int i = 0; i < 500 && finished == null; i++) {
            AppStart.settle(100);
            finished = AppStart.nextStarted();
        }
        assertEquals(RecordFinishedDialogActivity.class.getName(), finished.getComponent().getClassName());
        File joined = new File(RecordFinishedDialogActivity.videoPath);
        assertNotEquals(first, joined.getPath());
        assertNotEquals(second, joined.getPath());
        assertEquals(4.0, duration(joined), 0.3);
        for (int i = 0; i < 100 && new File(second).exists(); i++) AppStart.settle(50);
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());

        Robolectric.buildActivity(RecordFinishedDialogActivity.class, finished).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoOptionsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        RecyclerView videos = home.get().findViewById(R.id.view_pager).findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && videos.getAdapter().getItemCount() == 0; i++) AppStart.settle(50);
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.measure(0, 0);
        videos.layout(0, 0, 320, 400);
        assertEquals(joined.getName(), ((TextView) videos.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void segmentsThatCannotBeJoinedStayAndTheLastIsShown() throws Exception {
        ballButton(R.id.start_btn);
        allowCapture();
        AppStart.settle(4000);
        AppStart.waitUntil(500, () -> recordingDisplaySize("Recorder-display") != null);
        Recorder.Listener encoder = takeOverEncoder();
        // The first segment's file is gone by the stop, so ffmpeg cannot join the two.
        ballButton(R.id.float_pause_btn);
        encoder.onFinish(null);
        AppStart.settle(100);
        Thread.sleep(1000); // file names have one-second resolution
        ballButton(R.id.float_pause_btn);
        allowCapture();
        encoder = takeOverEncoder();
        ballButton(R.id.float_stop_btn);
        String second = segment("blue");
        encoder.onFinish(null);
        Intent finished = null;
        for (int i = 0; i < 500 && finished == null; i++) {
            AppStart.settle(100);
            finished = AppStart.nextStarted();
        }
        assertEquals(second, RecordFinishedDialogActivity.videoPath);
        AppStart.settle(1000);
        assertTrue(new File(second).exists());
    }

    @Test
    public void fromTheNotificationARecordingStartsPausesAndStopsIntoItsSegment() throws Exception {
        AppStart.tapNotification(R.id.idle_recording_start_recording);
        allowCapture();
        AppStart.settle(4000);
        assertEquals(FloatBall.RecordState.RECORDING, FloatBall.recordState);
        AppStart.waitUntil(500, () -> recordingDisplaySize("Recorder-display") != null);
        Recorder.Listener encoder = takeOverEncoder();

        // Pause from the notification: while recording, a finger at Resume's place presses Pause,
        // which covers it; then Resume is what is there, and the ball shows the pause.
        View notification = pressAt(R.id.resume_recording_btn);
        View pause = notification.findViewById(R.id.pause_recording_btn), resume = notification.findViewById(R.id.resume_recording_btn);
        assertTrue(pause.isPressed());
        assertFalse(resume.isPressed());
        assertTrue(pause.getLeft() <= resume.getLeft() && resume.getRight() <= pause.getRight());
        pause.performClick();
        AppStart.settle(100);
        assertTrue(pressAt(R.id.resume_recording_btn).findViewById(R.id.resume_recording_btn).isPressed());
        assertEquals(FloatBall.RecordState.PAUSE, FloatBall.recordState);
        String segment = segment("green");
        encoder.onFinish(null);
        AppStart.settle(100);
        assertNull(AppStart.nextStarted());

        // Stop while paused: the one segment is the recording.
        AppStart.tapNotification(R.id.stop_recording_btn);
        AppStart.settle(200);
        assertEquals(View.VISIBLE, AppStart.notificationView().findViewById(R.id.idle_recording_start_recording).getVisibility());
        assertEquals(FloatBall.RecordState.PREPARE, FloatBall.recordState);
        assertEquals(RecordFinishedDialogActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
        assertEquals(segment, RecordFinishedDialogActivity.videoPath);
        assertTrue(new File(segment).exists());
    }

    @Test
    public void aRecordingThatGetsNoFramesEndsWithoutAVideo() {
        AppStart.tapNotification(R.id.idle_recording_start_recording);
        allowCapture();
        AppStart.settle(4000);
        File segment = new File(SysConfig.outUriFilePath);
        AppStart.tapNotification(R.id.stop_recording_btn);
        // The encoder never drains here: the recorder's stop time-out ends it with an error.
        AppStart.settle(3000);
        assertEquals(FloatBall.RecordState.PREPARE, FloatBall.recordState);
        assertNull(AppStart.nextStarted());
        assertFalse(segment.exists());
    }

    @Test
    public void aScreenshotFromTheBallHidesItAndMirrorsTheScreen() {
        ballButton(R.id.float_capture_btn);
        allowCapture();
        assertFalse(ball.isShown());
        AppStart.settle(600);
        // The whole screen is mirrored into the image reader. Here the host stops: a frame drawn
        // into the reader reaches its listener, but the host's acquireLatestImage never returns.
        Point screen = new Point();
        ((DisplayManager) AppStart.app().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY).getRealSize(screen);
        assertEquals(screen, recordingDisplaySize("screen-mirror"));
        assertEquals(FloatBall.RecordState.PREPARE, FloatBall.recordState);
    }

    /**
     * The notification laid out at the screen's width, as the status bar shows it, with a finger
     * down at the middle of the given button.
     */
    private static View pressAt(int id) {
        View notification = AppStart.notificationView();
        notification.measure(View.MeasureSpec.makeMeasureSpec(notification.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        notification.layout(0, 0, notification.getMeasuredWidth(), notification.getMeasuredHeight());
        View button = notification.findViewById(id);
        float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
        for (View v = button; v != notification; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        notification.dispatchTouchEvent(down);
        down.recycle();
        return notification;
    }

    private static Point recordingDisplaySize(String name) {
        for (Display display : ((DisplayManager) AppStart.app().getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
            if (display.getName().equals(name)) {
                Point size = new Point();
                display.getRealSize(size);
                return size;
            }
        }
        return null;
    }

    private static double duration(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return Double.parseDouble(out);
    }
}
