package mobi.alriro.myscreenrecorder.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private static MediaCodecInfo codec(String name, String mime, boolean encoder) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setIsEncoder(encoder);
        if (mime.startsWith("video/")) {
            caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        }
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(caps.build()).build();
    }

    @Test
    public void theEncodersOfTheTypeArriveOnTheMainThread() throws Exception {
        ShadowMediaCodecList.addCodec(codec("video.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, true));
        ShadowMediaCodecList.addCodec(codec("video.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, false));
        ShadowMediaCodecList.addCodec(codec("audio.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, true));

        List<String> names = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        CodecHelper.queryCodecs(MediaFormat.MIMETYPE_VIDEO_AVC, infos -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            for (MediaCodecInfo info : infos) names.add(info.getName());
            done.countDown();
        });
        for (int i = 0; i < 50 && done.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.await(0, TimeUnit.SECONDS));
        assertEquals(List.of("video.avc.encoder"), names);
    }

    @Test
    public void profileLevelsAreReadByName() {
        assertNull(CodecHelper.createProfileLevel("Default"));
        MediaCodecInfo.CodecProfileLevel level = CodecHelper.createProfileLevel("AVCProfileHigh-AVCLevel4");
        assertEquals(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, level.profile);
        assertEquals(MediaCodecInfo.CodecProfileLevel.AVCLevel4, level.level);
        assertNull(CodecHelper.createProfileLevel("AVCProfileNone-AVCLevel4"));
    }

    /**
     * A projection whose service side only records the calls it gets.
     */
    private static MediaProjection fakeProjection(Context context, List<String> calls) {
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(RecorderTest.class.getClassLoader(),
                new Class[]{IMediaProjection.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
                });
        return new MediaProjection(context, impl);
    }

    @Test
    public void aRecordingThatGetsNoFramesEndsWithAnErrorAndReleasesTheProjection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        File out = new File(context.getCacheDir(), "rec.mp4");
        VideoEncodeConfig video = new VideoEncodeConfig(720, 1280, 8_192_000, 30, 1, null,
                MediaFormat.MIMETYPE_VIDEO_AVC, null);
        Recorder recorder = new Recorder(video, null, 1, fakeProjection(context, calls), out.getAbsolutePath());
        List<Object> events = new ArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        recorder.setListener(new Recorder.Listener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onProgress(long ptsUs) { events.add(ptsUs); }
            @Override public void onFinish(Throwable error) { events.add(error); finished.countDown(); }
        });
        recorder.snapshot();
        for (int i = 0; i < 100 && events.isEmpty(); i++) Thread.sleep(20);
        recorder.stop();
        // The encoders never drain here, so the stop time-out closes the file.
        for (int i = 0; i < 50 && finished.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertEquals(2, events.size());
        assertEquals("start", events.get(0));
        assertTrue(events.get(1) instanceof IllegalStateException);
        assertTrue(calls.contains("stop"));

        // Stopped before it started: the listener hears at once.
        Recorder unstarted = new Recorder(video, null, 1, fakeProjection(context, calls), out.getAbsolutePath());
        List<Throwable> errors = new ArrayList<>();
        unstarted.setListener(new Recorder.Listener() {
            @Override public void onStart() { }
            @Override public void onProgress(long ptsUs) { }
            @Override public void onFinish(Throwable error) { errors.add(error); }
        });
        unstarted.stop();
        assertEquals(1, errors.size());
        assertNotNull(errors.get(0));
    }
}
