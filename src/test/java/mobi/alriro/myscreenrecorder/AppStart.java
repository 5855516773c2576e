package mobi.alriro.myscreenrecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.notification.RecordingNotification;
import mobi.alriro.myscreenrecorder.activity.TemplateActivity;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;
import mobi.alriro.myscreenrecorder.screenrecorder.ScreenRecorderService;

/**
 * The app as a user starts it, for the tests: a new process (the singletons an earlier test's
 * process left in this JVM are cleared), the Application from the manifest, then the launcher.
 */
public final class AppStart {
    /** What TemplateActivity asks for on this SDK. */
    public static final String[] PERMISSIONS = {Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION,
            Manifest.permission.RECORD_AUDIO};

    private AppStart() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts TemplateActivity; a returning user has granted the permissions (no guide). The
     * external storage root is set to the parent of the public Movies and Pictures folders, as on
     * a device.
     */
    public static ActivityController<TemplateActivity> launch(boolean returningUser, boolean overlays) {
        try {
            setStatic(FloatBall.class, "instance", null);
            setStatic(RecordingNotification.class, "instance", null);
            // The FileProvider keeps the roots it read from the first process's storage folders.
            setStatic(FileProvider.class, "sCache", new HashMap<>());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        FloatBall.recordState = FloatBall.RecordState.PREPARE;
        ScreenRecorderService.activeControlListener = null;
        ScreenRecorderService.projectionManager = null;
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        if (returningUser) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        ShadowSettings.setCanDrawOverlays(overlays);
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class).setup();
        settle(500);
        return controller;
    }

    /**
     * Lets the main looper run for the given time, giving background threads (queries, codec
     * lists) time to post to it.
     */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Runs the main looper until the condition holds, trying at most the given number of times,
     * 10 ms apart.
     */
    public static void waitUntil(int tries, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities started so far. */
    public static void clearStarted() {
        while (nextStarted() != null) ;
    }

    /** The posted notification's view, as the status bar shows it. */
    public static View notificationView() {
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(RecordingNotification.getNotificationId());
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    /** Taps a button of the posted notification, as the status bar does. */
    public static void tapNotification(int id) {
        notificationView().findViewById(id).performClick();
        settle(100);
    }

    /** The overlay windows added through the window manager. */
    public static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A private field of the app's object, where the host gives no way to see it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
