/*
 * Manages one ongoing notification whose custom RemoteViews layout shows idle, timer, recording or
 * paused controls. It is a lazily created singleton built on the application's static context, and
 * on Android O and later its constructor registers the "Recording" channel. createBuilder builds
 * the RemoteViews and the builder once, wiring seven click areas to broadcast PendingIntents. Each
 * show*State method calls createBuilder, toggles view visibility and then calls
 * updateNotification, which rebuilds the notification and posts it under a fixed id. reset drops
 * the builder, so the next state call starts from a fresh layout.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Method;

import mobi.alriro.animtext.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class RecordingNotification extends ContextWrapper {
    /**
     * One id is used for both notify and cancel, so each post replaces the previous notification
     * and reset removes it.
     */
    private static final int NOTIFICATION_ID = -552115658;

    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private RemoteViews remoteViews;
    private Notification notification;

    private static RecordingNotification instance;

    private RecordingNotification(Context context) {
        super(context);
        // Channels exist only from Android O; createBuilder likewise sets the channel id only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        // Low importance with no badge, so the notification appears without sound or a launcher
        // badge.
        NotificationChannel notificationChannel = new NotificationChannel("Recording", "Recording Notifications", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setShowBadge(false);
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * 获取唯一实例, 避免创建多个实例
     */
    public static RecordingNotification getInstance() {
        if (instance == null) {
            // Requires MyScreenRecorderApplication.context to be set before the first call. Later
            // calls return the same instance.
            instance = new RecordingNotification(MyScreenRecorderApplication.context);
        }

        return instance;
    }

    private Notification.Builder createBuilder() {
        // remoteViews is created only inside this branch, so it stays null until the first call
        // here.
        if (builder == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.screen_recorder_notification);
            // Each button gets its own request code, from 1 to 7. Intents that differ only in
            // extras count as equal to PendingIntent, so a shared code with FLAG_UPDATE_CURRENT
            // would make the buttons overwrite each other's intent.
            setButtonIntent(1, remoteViews, R.id.idle_click_area);                //点击整个状态区域
            setButtonIntent(2, remoteViews, R.id.idle_recording_start_recording); //开始录制
            setButtonIntent(3, remoteViews, R.id.idle_cancel_timer);              //取消计时
            setButtonIntent(4, remoteViews, R.id.stop_recording_btn);            //停止录制
            setButtonIntent(5, remoteViews, R.id.pause_recording_btn);            //暂停录制
            setButtonIntent(6, remoteViews, R.id.resume_recording_btn);            //恢复录制
            setButtonIntent(7, remoteViews, R.id.recording_btn);

            // Ongoing keeps the user from swiping it away, and alert-once stops the repeated
            // updateNotification calls from alerting again.
            Notification.Builder tmpBuilder = new Notification.Builder(this)
                    .setContent(remoteViews)
                    .setOngoing(true)
                    .setLocalOnly(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.mipmap.ic_launcher_round); //通知内的小图标

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The chronometer is enabled only on Android O and later.
                tmpBuilder.setChannelId("Recording").setUsesChronometer(true);
            }

            builder = tmpBuilder;
        }

        return builder;
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    private void setButtonIntent(int requestCode, RemoteViews remoteViews, int viewId) {
        Intent intent = new Intent("mobi.alriro.myscreenrecorder.screenrecorder.action.button");
        // The extra carries the clicked view id, which is the only thing that tells the buttons
        // apart, since all of them share one action.
        intent.putExtra("Screen Recorder Notifications", viewId);
        // FLAG_IMMUTABLE keeps the receiver of the PendingIntent from changing the intent.
        remoteViews.setOnClickPendingIntent(
                viewId, PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        );

    }

    /**
     * 取消通知，重置成初始状态
     */
    public void reset() {
        // Clearing the builder makes the next createBuilder call inflate new RemoteViews, so
        // visibilities set earlier are not carried over.
        builder = null;
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    /**
     * 收起通知栏
     */
    public void collapseStatusBar() {
        try {
            // Uses reflection on the "statusbar" system service's collapsePanels method. Any
            // failure is caught and only printed, so callers get no signal when the panel stays
            // open.
            Object statusBarService = MyScreenRecorderApplication.context.getSystemService("statusbar");

            Class<?> statusbarManager = statusBarService.getClass();
            Method hide = statusbarManager.getMethod("collapsePanels");
            hide.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public Notification getNotification() {
        return notification;
    }

    /**
     * Lazily fetched and cached; it is package-private and also used by createChannel during
     * construction.
     */
    NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void showRecordingState() {
        createBuilder();
        remoteViews.setViewVisibility(R.id.idle_click_area, View.GONE);
        remoteViews.setViewVisibility(R.id.resume_recording_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause_recording_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.recording_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.idle_recording_start_recording, View.GONE);
        updateNotification();
    }

    public void showPausedState() {
        createBuilder();
        remoteViews.setViewVisibility(R.id.idle_click_area, View.GONE);
        remoteViews.setViewVisibility(R.id.idle_recording_start_recording, View.GONE);
        remoteViews.setViewVisibility(R.id.recording_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.pause_recording_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.resume_recording_btn, View.VISIBLE);
        updateNotification();
    }

    public void showTimerState() {
        createBuilder();
        remoteViews.setViewVisibility(R.id.idle_click_area, View.GONE);
        remoteViews.setViewVisibility(R.id.idle_recording_start_recording, View.GONE);
        remoteViews.setViewVisibility(R.id.idle_cancel_timer, View.GONE);
        remoteViews.setViewVisibility(R.id.pause_recording_btn, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.resume_recording_btn, View.VISIBLE);
        remoteViews.setViewVisibility(2131362934, View.VISIBLE);
        // Entering the timer state resets the displayed time to 00:00 before the notification is
        // posted.
        remoteViews.setTextViewText(R.id.recording_time, "00:00");
        updateNotification();
    }

    public void showIdleState() {
        createBuilder();
        remoteViews.setViewVisibility(R.id.idle_click_area, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.idle_recording_start_recording, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.idle_cancel_timer, View.VISIBLE);
        remoteViews.setViewVisibility(2131362934, View.GONE);
        remoteViews.setViewVisibility(R.id.recording_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.pause_recording_btn, View.GONE);
        remoteViews.setViewVisibility(R.id.resume_recording_btn, View.GONE);
        updateNotification();
    }

    public void updateNotification() {
        // The notification is rebuilt each time so the latest RemoteViews edits are included, and
        // the fixed id makes this replace the one already shown.
        notification = createBuilder().build();
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
    }

    public void setTimeText(String time) {
        // remoteViews is null until a show*State method or updateNotification has run
        // createBuilder, so calling this first throws NullPointerException.
        remoteViews.setTextViewText(R.id.recording_time, time);
        updateNotification();
    }

}
