/*
 * Runs screen recording and one-shot screenshots as a foreground service, driven by notification
 * buttons through a broadcast receiver and by the floating ball, both feeding one
 * RecordingActionListener. A capture-permission result comes in through onProjectionResult, waits
 * if needed for the AVC codec list, then either starts a Recorder or grabs a single frame through
 * an ImageReader-backed virtual display. Pausing stops the recorder and keeps its finished file as
 * a segment; on stop, two or more segments are joined with an ffmpeg concat, the MediaStore is
 * updated and the finish dialog opened. Elapsed time is carried across segments in shared fields
 * that the encoder callback advances and finishRecording resets.
 */
package mobi.alriro.myscreenrecorder.screenrecorder;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.FFmepgCmdLine;
import mobi.alriro.ffplayerlib.core.MediaConverter;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.activity.PermissionRequestActivity;
import mobi.alriro.myscreenrecorder.activity.RecordFinishedDialogActivity;
import mobi.alriro.myscreenrecorder.activity.SysConfig;
import mobi.alriro.myscreenrecorder.activity.TemplateActivity;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;
import app.notification.RecordingActionListener;
import app.notification.RecordingNotification;

public class ScreenRecorderService extends Service {
    MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    private MediaConverter mediaConverter;
    public RecordingNotification notificationHelper;
    private FloatBall floatingBall;
    private Recorder recorder;
    private CaptureCallback captureCallback;

    /**
     * Filled asynchronously by the codec queries started in onCreate; while the video array is
     * still null, projection starts are parked in pendingStart.
     */
    private MediaCodecInfo[] videoCodecInfos, audioCodecInfos;

    private int screenDensity, screenWidth, screenHeight;
    private Handler mainHandler = new Handler();
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean paused = false;
    private boolean recording = false;

    /**
     * Paths of finished recording files in the order they ended; a pause closes one segment, and
     * two or more are merged by concatSegments.
     */
    private List segmentPaths;
    /**
     * Set when the configuration changes during recording or pause, so that the next onFinish
     * finalizes the output even though paused is true.
     */
    private boolean restartAfterRotation;
    /**
     * Holds the latest projection start that arrived before the video codecs were known; only one
     * is kept, so a later one replaces an earlier one.
     */
    private Runnable pendingStart;
    /**
     * baseElapsedMillis is the time already recorded in earlier segments; elapsedMillis is the
     * running total that is shown and only moves forward within a segment.
     */
    private long elapsedMillis, baseElapsedMillis;
    private SimpleDateFormat timeFormat;

    int resultCode;
    Intent resultData;

    /**
     * Notification buttons broadcast this action with the pressed view id as an int extra; a
     * missing extra gives -1, which matches no branch.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mobi.alriro.myscreenrecorder.screenrecorder.action.button".equals(intent.getAction())) {
                int id = intent.getIntExtra("Screen Recorder Notifications", -1);

                if (id == R.id.idle_recording_start_recording) {
                    controlListener.onClickStart();
                } else if (id == R.id.idle_click_area) {
                    controlListener.onClickHome();
                } else if (id == R.id.recording_btn) {
                    // The capture runs one second later, after the status bar has been collapsed
                    // at the end of this method.
                    mainHandler.postDelayed(this::captureFromReceiver, 1000);
                } else if (id == R.id.idle_cancel_timer) {
                    stopSelfService();
                } else if (id == R.id.pause_recording_btn) {
                    notificationHelper.showRecordingState();
                    controlListener.onClickPause();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            floatingBall.setRecordStateIcon(FloatBall.RecordState.PAUSE);
                        }
                    });
                } else if (id == R.id.resume_recording_btn) {
                    controlListener.onClickResume();
                    notificationHelper.showPausedState();
                } else if (id == R.id.stop_recording_btn) {
                    controlListener.onClickStop();
                    notificationHelper.showIdleState();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            floatingBall.updateRecordState(FloatBall.RecordState.PREPARE);
                        }
                    });
                }
                notificationHelper.collapseStatusBar();
            }
        }

        private void captureFromReceiver() {
            ScreenRecorderService.this.controlListener.onClickCapture();
        }
    };

    /**
     * One listener object serves the notification receiver, the floating ball (set in onCreate)
     * and the static activeControlListener.
     */
    private RecordingActionListener controlListener = new RecordingActionListener() {
        @Override
        public void onClickStart() {
            // Acts as a toggle: a live recorder is stopped; without a projection, permission is
            // requested with code 1 (record); otherwise recording starts at once.
            if (recorder != null) {
                stopRecorder();
                if (notificationHelper != null) {
                    notificationHelper.showIdleState();
                }
            } else if (mediaProjection == null) {
                requestCapturePermission(1);
            } else {
                startRecording();
            }
        }

        @Override
        public void onClickPause() {
            // Pausing is done by stopping the recorder; with paused set, onFinish keeps the file
            // as a segment instead of finalizing it.
            paused = true;

            if (recorder != null) {
                stopRecorder();

                if (notificationHelper != null) {
                    notificationHelper.showRecordingState();
                }
            }
        }

        @Override
        public void onClickResume() {
            // With no recorder this asks for a fresh projection with code 1, because stopRecorder
            // dropped the old one; the resumed part becomes a new segment.
            if (recorder != null) {
                stopRecorder();
                if (notificationHelper != null) {
                    notificationHelper.showPausedState();
                }
            } else {
                requestCapturePermission(1);
            }
        }

        @Override
        public void onClickCapture() {
            if (mediaProjection == null) {
                requestCapturePermission(2);
            } else {
                captureScreenshot();
            }
        }

        @Override
        public void onClickStop() {
            // Both flags are cleared before stopping so that onFinish finalizes the output. When
            // stopped while paused there is no recorder, so finalizeOutput is driven from the
            // first segment and merges if there are two or more.
            paused = false;
            recording = false;

            if (recorder != null) {
                stopRecorder();
                if (notificationHelper != null) {
                    notificationHelper.showIdleState();
                }
            } else if (segmentPaths.size() >= 1) {
                finalizeOutput((String) segmentPaths.get(0));
            }
        }

        @Override
        public void onClickHome() {
            Intent intent = new Intent(MyScreenRecorderApplication.context, TemplateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ScreenRecorderService.this.startActivity(intent);
        }

        @Override
        public void onClickExit() {
            stopSelfService();
        }

        @Override
        public void onStartScreen() {
            takeSnapshot();
        }
    };

    /**
     * Also drops the projection reference, so the next start or capture has to go through the
     * permission request again.
     */
    private void stopRecorder() {
        if (recorder != null) {
            recorder.stop();
        }
        recorder = null;
        mediaProjection = null;
    }

    /**
     * Only has an effect while a recorder exists; reached through onStartScreen from
     * startRecording.
     */
    private void takeSnapshot() {
        if (recorder == null) {
            return;
        }

        recorder.snapshot();
    }

    /**
     * Takes a single frame: the projection is moved out of the field so it is used once, the menu
     * is hidden, and a virtual display feeding an ImageReader is attached 500 ms later on a
     * private handler thread. Stopping the projection after the PNG is written fires the onStop
     * callback, which releases the display and the reader.
     */
    private void captureScreenshot() {
        MediaProjection projection = mediaProjection;
        if (projection == null) return;
        mediaProjection = null;
        floatingBall.hideMenuAsync();

        projection.registerCallback(
                new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        super.onStop();
                        if (virtualDisplay != null) {
                            virtualDisplay.release();
                        }
                        if (imageReader != null) {
                            imageReader.setOnImageAvailableListener(null, null);
                            imageReader.close();
                        }
                    }
                },
                null);

        // Full-screen size in RGBA with up to two buffered images, matching the virtual display
        // created in createVirtualDisplay.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight,
                PixelFormat.RGBA_8888, 2);

        HandlerThread handlerThread = new HandlerThread("mImageReader");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (imageReader == null || imageReader.getSurface() == null || !imageReader.getSurface().isValid()) {
                    return;
                }
                // The listener removes itself on the first frame, so only one image is saved even
                // if more arrive.
                imageReader.setOnImageAvailableListener(null, null);

                Image image = imageReader.acquireLatestImage();

                // The floating views come back right away and the countdown is hidden 300 ms
                // later, after which the handler thread ends.
                handler.post(this::showFloatingViews);
                handler.postDelayed(this::hideCountdownAndNotify, 300);

                if (projection != null) {
                    if (image != null) {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        Image.Plane plane = image.getPlanes()[0];
                        ByteBuffer buffer = plane.getBuffer();
                        int pixelStride = plane.getPixelStride();
                        int rowStride = plane.getRowStride();
                        // Example: width 1080, pixelStride 4, rowStride 4352 gives rowPadding 4352
                        // - 4320 = 32 bytes, so the bitmap is 1080 + 8 = 1088 pixels wide and then
                        // cropped back to 1080.
                        int rowPadding = rowStride - pixelStride * width;

                        // The buffer rows may be padded, so copy into a wider bitmap and crop afterwards
                        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                        image.close();

                        try {
                            File file = new File(SysConfig.createPhotoPath());
                            if (!file.exists()) {
                                file.createNewFile();
                            }

                            FileOutputStream stream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            stream.flush();
                            stream.close();

                            // Asks the media scanner to index the new PNG so galleries see it.
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Fires the onStop callback registered above, which releases the virtual
                        // display and closes the reader.
                        projection.stop();
                    }

                }
            }

            private void showFloatingViews() {
                floatingBall.showFloatAsync();
                floatingBall.postShowCountdownViews();
            }

            // Runs 300 ms after the frame; the broadcast lets listeners refresh their image list,
            // and quitSafely ends the thread once queued work is done.
            private void hideCountdownAndNotify() {
                floatingBall.hideCountdownAsync();

                Intent intent = new Intent();
                intent.setAction("action.image.update");
                sendBroadcast(intent);
                handlerThread.quitSafely();
            }
        }, handler);

        // The virtual display is created half a second later on the capture thread; frames only
        // start flowing into the reader from then on.
        handler.postDelayed(() -> attachProjection(projection), 500);
    }

    /**
     * Expects mediaProjection to be set. Microphone audio is added only when the setting is on and
     * RECORD_AUDIO is granted; otherwise the Recorder gets a null audio config.
     */
    private void startRecording() {
        VideoEncodeConfig videoConfig = createVideoConfig();
        AudioEncodeConfig audioConfig = SysConfig.isUseMicAudio() && hasAudioPermission() ? createAudioConfig() : null;
        // A null video config means no AVC encoder name was found; the projection is stopped and
        // nothing is recorded.
        if (videoConfig == null) {
            mediaProjection.stop();
            mediaProjection = null;
            return;
        }

        // After this call the output path is read from SysConfig.outUriFilePath, the same field
        // onFinish reads when the segment ends.
        SysConfig.createVideoPath();
        File file = new File(SysConfig.outUriFilePath);
        recorder = createRecorder(mediaProjection, videoConfig, audioConfig, file);

        // From the PREPARE state the floating ball runs its countdown or starts recording; in any
        // other state the recorder is asked for a snapshot through onStartScreen.
        if (floatingBall.getRecordState() == FloatBall.RecordState.PREPARE) {
            floatingBall.startCountdownOrRecord();
        } else {
            if (controlListener != null) {
                controlListener.onStartScreen();
            }
        }

        if (captureCallback != null) {
            captureCallback.onStart();
        }

        if (notificationHelper != null) {
            notificationHelper.showTimerState();
        }

        floatingBall.updateRecordState(FloatBall.RecordState.RECORDING);
        recording = true;
    }

    private AudioEncodeConfig createAudioConfig() {
        // 128000 bit/s AAC at 44100 Hz, single channel as set by AudioEncodeConfig.
        return new AudioEncodeConfig(128000, 44100);
    }

    /**
     * The type is the code startProjection switches on: 1 starts recording, 2 takes a screenshot.
     */
    private void requestCapturePermission(int type) {
        PermissionRequestActivity.setCaptureIntent(projectionManager, type);
        Intent intent = new Intent(getBaseContext(), PermissionRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    private Recorder createRecorder(MediaProjection projection, VideoEncodeConfig video,
                                    AudioEncodeConfig audio, File output) {
        final Recorder recorder = new Recorder(video, audio, 1, projection,
                output.getAbsolutePath());
        recorder.setListener(new Recorder.Listener() {
            private long startTime = 0;
            private long lastSecond;

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long presentationTimeUs) {
                // The first positive timestamp becomes the origin; a first timestamp of 0 is not
                // kept, so the origin is taken again on the next call.
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                // Example: origin 5,000,000 µs, now 8,400,000 µs, base 60,000 ms gives 3,400 +
                // 60,000 = 63,400 ms, shown as "01:03".
                long time = Math.round((presentationTimeUs - startTime) / 1000.0F) + baseElapsedMillis;
                if (time > elapsedMillis) {
                    elapsedMillis = time;
                }
                long seconds = elapsedMillis / 1000;
                // Text is pushed only when the whole-second count changes, not on every encoded
                // frame.
                if (seconds != lastSecond) {
                    lastSecond = seconds;
                    String timeText = timeFormat.format(elapsedMillis);
                    floatingBall.postCountdownText(timeText);
                    mainHandler.post(() -> updateTimeText(timeText));
                }
            }

            private void updateTimeText(String timeText) {
                notificationHelper.setTimeText(timeText);
            }

            @Override
            public void onFinish(Throwable throwable) {
                // Carrying the total into baseElapsedMillis lets the next segment continue
                // counting from here.
                baseElapsedMillis = elapsedMillis;
                mainHandler.post(() -> stopRecorderOnUi());

                // A failed segment is deleted and never added to segmentPaths.
                if (throwable != null) {
                    throwable.printStackTrace();
                    new File(SysConfig.outUriFilePath).delete();

                } else {
                    String path = SysConfig.outUriFilePath;
                    segmentPaths.add(path);

                    // Finalizes on a normal stop or after a rotation; during a pause the segment
                    // just waits in the list.
                    if (!paused || restartAfterRotation) {
                        finalizeOutput(path);
                        restartAfterRotation = false;
                    }
                }
            }

            private void stopRecorderOnUi() {
                stopRecorder();
            }
        });

        return recorder;
    }

    private void finalizeOutput(String path) {
        // Two or more segments are merged on a background thread; a single file is already the
        // finished video and goes straight to postFinish.
        if (segmentPaths.size() >= 2) {
            new Thread(() -> concatSegments()).start();
        } else {
            postFinish(path);
        }
    }

    /**
     * Segment files are deleted only when there were several, because a single one is the final
     * video. After a failed merge the list was already cleared, so those files survive.
     */
    private void cleanupSegments() {
        if (segmentPaths.size() > 1) {
            for (String path : (List<String>) segmentPaths) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        segmentPaths.clear();
        File file = new File(getApplicationContext().getExternalFilesDir(null), "videos.txt");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes one "file '<path>'" line per segment and runs ffmpeg's concat demuxer with stream
     * copy, so nothing is re-encoded; "-safe 0" lets the list hold absolute paths.
     */
    private void concatSegments() {
        try {
            String path = SysConfig.createGroupVideoPath();

            // List file for the ffmpeg concat demuxer
            File file = new File(getApplicationContext().getExternalFilesDir(null), "videos.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
            PrintWriter printWriter = new PrintWriter(file.getAbsolutePath());
            for (Object segmentPath : segmentPaths) {
                printWriter.printf("file '" + segmentPath + "'\n");
            }
            printWriter.flush();
            printWriter.close();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String mmd = "ffmpeg -f concat -safe 0 -i " + file.getAbsolutePath() + " -c copy " + path;
            if (FFmepgCmdLine.runCommand(mmd) != 0) {
                // A failed merge leaves no joined file: the segments stay as recordings of their
                // own, and the last one is the one shown.
                path = (String) segmentPaths.get(segmentPaths.size() - 1);
                segmentPaths.clear();
            } else {
                updateMediaStore(path);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            postFinish(path);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the DURATION and SIZE rows of all segments into the merged file's row, e.g. segments of
     * 30,000 ms and 45,000 ms give 75,000 ms, and stamps DATE_TAKEN with the current time.
     */
    private void updateMediaStore(String outputPath) {
        // Runs on Android 11 and later only. The merged file's row is found by its full path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !TextUtils.isEmpty(outputPath)) {
            try {
                Uri params = null;
                ContentResolver contentResolver = getContentResolver();
                String selection = MediaStore.Video.Media.DATA + "=?";
                String[] selectionArgs = new String[]{outputPath};

                Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    params = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Sum size and duration of the merged segments
                long size = 0;
                long duration = 0;
                for (Object p : segmentPaths) {
                    String[] s = new String[]{(String) p};
                    Cursor c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            selection, s,
                            null);
                    if (c != null && c.moveToFirst()) {
                        duration += c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        size += c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    }
                    if (c != null) {
                        c.close();
                    }
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Video.Media.SIZE, size);
                contentValues.put(MediaStore.Video.Media.DURATION, duration);
                contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                contentResolver.update(params, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers run on the encoder callback or the merge thread, so the finish work is moved to the
     * main thread.
     */
    private void postFinish(String path) {
        mainHandler.post(() -> finishRecording(path));
    }

    /**
     * Inserts a MediaStore row for the final file with baseElapsedMillis as its duration, which by
     * now holds the total over all segments. It then resets the timers, shows the finish dialog
     * unless paused, and cleans up segments off the main thread.
     */
    private void finishRecording(String path) {
        try {
            Log.i("MyData", " post finish task " + path);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            values.put(MediaStore.Video.Media.DURATION, baseElapsedMillis);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            elapsedMillis = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        baseElapsedMillis = 0;
        elapsedMillis = 0;

        // With the GMT time zone, formatting 0 gives "00:00".
        floatingBall.postCountdownText(timeFormat.format(0));

        // A rotation during a pause finalizes with paused still true, so in that case no dialog is
        // opened.
        if (!paused) {
            RecordFinishedDialogActivity.videoPath = path;
            RecordFinishedDialogActivity.backgroundApp = false;
            Intent intent = new Intent(getBaseContext(), RecordFinishedDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(intent);
        }

        // Segment files are deleted off the main thread, after the path was handed to the dialog;
        // the list is refreshed once they are gone.
        new Thread(() -> {
            cleanupSegments();
            Intent intent = new Intent();
            intent.setAction("action.update.video");
            sendBroadcast(intent);
        }).start();
    }

    /**
     * Uses the first AVC codec found. The width comes from the output-DPI setting and the height
     * from the screen aspect ratio taken in onCreate; in landscape the two are swapped.
     */
    private VideoEncodeConfig createVideoConfig() {
        final MediaCodecInfo videoCodec = videoCodecInfos[0];
        String name = videoCodec != null ? videoCodec.getName() : null;

        if (name == null) return null;
        float ratio = ((float) screenWidth) / ((float) screenHeight);
        int[] arr = new int[]{SysConfig.getOutRecorderDPI(), (int) (SysConfig.getOutRecorderDPI() / ratio)};
        int outVideoW = arr[orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1];
        int outVideoH = arr[orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0];

        // Align the output size to a multiple of 16
        outVideoW = (outVideoW % 16) > 0 ? Math.round((float) outVideoW / 16) * 16 : outVideoW;
        outVideoH = (outVideoH % 16) > 0 ? Math.round((float) outVideoH / 16) * 16 : outVideoH;

        final int outFPS = SysConfig.getOutFPS();
        // The quality setting scales by 1,024,000, so a setting of 8 gives 8,192,000 bit/s.
        final int outBitrate = SysConfig.getOutQuality() * 1024 * 1000;
        final MediaCodecInfo.CodecProfileLevel codecProfileLevel = CodecHelper.createProfileLevel("Default");

        return new VideoEncodeConfig(outVideoW, outVideoH, outBitrate, outFPS, 1, name,
                MediaFormat.MIMETYPE_VIDEO_AVC, codecProfileLevel);
    }

    /**
     * Entry point for the permission result. If the video codec list has not arrived yet, the
     * start is parked and onVideoCodecsAvailable posts it later.
     */
    public void onProjectionResult(int requestCode, int resultCode, Intent intent, Runnable runnable) {
        this.resultCode = resultCode;
        this.resultData = intent;
        Runnable action = () -> startProjection(resultCode, intent, runnable, requestCode);

        if (videoCodecInfos == null) {
            pendingStart = action;
            return;
        }
        mainHandler.post(action);
    }

    /**
     * An existing projection is reused. Once projectionManager is set, the callback runs on both
     * the failure and the success path.
     */
    private void startProjection(int resultCode, Intent intent, Runnable cb, int requestCode) {
        if (projectionManager == null) {
            return;
        }
        if (mediaProjection == null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
        }

        if (mediaProjection == null) {
            if (captureCallback != null) {
                captureCallback.onCaptureFailed();
            }
            if (cb != null) {
                cb.run();
            }
            return;
        }

        if (requestCode == 1) {
            startRecording();
        } else if (requestCode == 2) {
            captureScreenshot();
        }

        if (cb != null) {
            cb.run();
        }
    }

    boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void stopSelfService() {
        try {
            stopService(new Intent(this, ScreenRecorderService.class));
            Log.i("MyData", " stopService  bindService ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    /**
     * The new orientation is stored at once for the next createVideoConfig; the floating ball is
     * only told one second later.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainHandler.postDelayed(() -> applyOrientation(newConfig), 1000);

        if (recording || paused) {
            restartAfterRotation = true;
        }
        orientation = newConfig.orientation;
    }

    private void applyOrientation(Configuration newConfig) {
        if (floatingBall != null) {
            floatingBall.changeOrientation(newConfig.orientation);
        }
    }

    private void attachProjection(MediaProjection projection) {
        createVirtualDisplay(projection);
    }

    /**
     * Mirrors the whole screen at native density into the ImageReader surface; an exception here
     * is only logged, and then no frame arrives.
     */
    private void createVirtualDisplay(MediaProjection projection) {
        try {
            virtualDisplay = projection.createVirtualDisplay(
                    "screen-mirror",
                    screenWidth,
                    screenHeight,
                    screenDensity,
                    16,
                    this.imageReader.getSurface(),
                    null,
                    null
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the floating ball to the shared listener and reads the real display size once; that
     * size is used later for screenshots and the aspect ratio. It then starts the codec queries,
     * registers the non-exported button receiver and enters the foreground.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        floatingBall = FloatBall.getInstance();
        floatingBall.setRecordListener(controlListener);
        captureCallback = floatingBall.createRecordCallback();

        Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(metrics);

        screenDensity = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        registerCodecCallbacks();
        notificationHelper = RecordingNotification.getInstance();
        notificationHelper.updateNotification();

        registerReceiver(actionReceiver,
                new IntentFilter("mobi.alriro.myscreenrecorder.screenrecorder.action.button"),
                Context.RECEIVER_NOT_EXPORTED);

        timeFormat = new SimpleDateFormat("mm:ss");
        // GMT keeps elapsed milliseconds free of a zone offset: 83,000 ms formats as "01:23".
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        segmentPaths = new ArrayList();

        try {
            // If the service cannot enter the foreground, it asks to stop itself.
            startForeground(RecordingNotification.getNotificationId(), notificationHelper.getNotification());
        } catch (Exception e) {
            e.printStackTrace();
            stopSelfService();
            activeControlListener = null;
        }

        mediaConverter = new MediaConverter(getApplicationContext());
        activeControlListener = controlListener;
    }

    /**
     * Both queries report back through callbacks; only the video result can release a parked
     * projection start.
     */
    private void registerCodecCallbacks() {
        CodecHelper.queryCodecs(MediaFormat.MIMETYPE_VIDEO_AVC, codecInfos -> {
            onVideoCodecsAvailable(codecInfos);
        });

        CodecHelper.queryCodecs(MediaFormat.MIMETYPE_AUDIO_AAC, codecInfos -> {
            onAudioCodecsAvailable(codecInfos);
        });
    }

    private void onVideoCodecsAvailable(MediaCodecInfo[] codecInfos) {
        videoCodecInfos = codecInfos;

        if (pendingStart != null) {
            mainHandler.post(pendingStart);
            pendingStart = null;
        }
    }

    private void onAudioCodecsAvailable(MediaCodecInfo[] codecInfos) {
        audioCodecInfos = codecInfos;
    }

    /**
     * Static manager used to request the capture intent and build projections; startProjection
     * does nothing while it is null.
     */
    public static MediaProjectionManager projectionManager;

    /**
     * Removes the floating views and the receiver, stops any projection still held, and broadcasts
     * "action.exit"; it also clears the static listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        floatingBall.removeAllViews();
        unregisterReceiver(actionReceiver);
        notificationHelper.reset();

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        Intent intent = new Intent();
        intent.setAction("action.exit");
        sendBroadcast(intent);

        MyScreenRecorderApplication.settingPageShowAd = false;
        activeControlListener = null;
    }

    public class ServiceBinder extends Binder {
        public ScreenRecorderService getService() {
            return ScreenRecorderService.this;
        }
    }

    /**
     * Static handle to the service's listener while it is alive; set at the end of onCreate and
     * cleared in onDestroy.
     */
    public static RecordingActionListener activeControlListener;

    /**
     * Supplied by the floating ball: onStart follows a recording start, and onCaptureFailed is
     * called when no projection can be obtained.
     */
    public interface CaptureCallback {
        void onStart();

        void onCaptureFailed();
    }
}
