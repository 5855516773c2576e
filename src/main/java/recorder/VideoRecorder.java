/*
 * Exports a ProjectX timeline to MP4 with a video thread and an optional audio thread sharing one
 * MediaCodecRecorder. Construction fixes the output size, creates the output entry and turns on
 * audio only when an audible part exists. The loops coordinate through volatile videoTime,
 * audioTime and running: audio is read only while it is not ahead of video, and either loop
 * stopping on a stalled clock ends both. Each loop sets its finished flag and calls the
 * synchronized releaseEncoder, which closes the encoder once both are set. finishRecording,
 * registered on the encoder, restores the saved preview size strategy and then deletes or
 * publishes the file.
 */
package recorder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import image.ImageRecycler;
import app.player.GlobalConfig;
import app.sync.TimeActionCollector;
import audio.AudioTrackPart;
import audio.AudioMediaPart;
import codec.SizeValidator;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;
import biz.renvania.ffplayerlibx.view.MaterialCollector;
import biz.renvania.ffplayerlibx.view.PlayRenderer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.FrameSize;

/**
 * Renders the project into an MP4 file.
 *
 * Started from {@link #start2(CodingListener)}, drives two background threads:
 *
 *   - VideoThread: walks the timeline at the configured frame rate and
 *     hands every frame time to MediaCodecRecorder.
 *   - AudioThread: pulls decoded PCM from AudioDecodeExecutor, then writes
 *     an end-of-stream marker once the audio is done.
 *
 * Both threads call {@link #releaseEncoder()}; once both producers have
 * finished the encoder is closed, and {@link #finishRecording()} publishes
 * the file to the MediaStore.
 */
public class VideoRecorder {

    /**
     * Export settings; sampleRate is used only when the project has an audible part, and frameRate
     * also sets the frame interval.
     */
    public static class RecorderConfig implements Serializable {
        /** Target resolution. */
        public FrameSize resolution;
        public int bitRate;
        public int sampleRate = 44100;
        public float frameRate = 30.0f;
    }

    private ProjectX project;
    private RecorderConfig config;
    private FrameSize resolution;
    private float frameRate;
    private int bitRate;
    /**
     * -1 means no audio track; it also makes runVideoLoop skip the audio thread and mark audio
     * finished up front.
     */
    private int sampleRate = -1;
    protected int width;
    protected int height;

    private Uri outputUri;
    private String outputPath;

    /**
     * Milliseconds per frame handed to PlaybackDriver, e.g. 30 fps gives about 33.33.
     */
    private double frameIntervalMs;

    private Handler handler;

    /**
     * Preview size strategy in effect before recording, put back by finishRecording.
     */
    private PreviewSizeManager.SizeStrategy savedSizeListener;

    private long startTime;
    /**
     * Package-visible so AudioSampleForwarder can write to it; releaseEncoder sets it to null,
     * which ends both loops and makes the forwarder drop samples.
     */
    MediaCodecRecorder encoder;

    private Thread videoThread;
    private Thread audioThread;
    /**
     * Polled by both loops and the forwarder; cleared by cancel, by a stalled clock in either
     * loop, or by releaseEncoder.
     */
    volatile boolean running;
    /**
     * Set only by cancel; makes finishRecording delete the output instead of publishing it.
     */
    private volatile boolean stopRequested;

    private PlayRenderer preview;
    private AudioSource audioSource;

    CodingListener listener;

    /**
     * Edge of the square size that start2's strategy reports to PreviewSizeManager.
     */
    private int squareSize = -1;


    /**
     * Each flag is set when its producer loop exits; releaseEncoder acts only when both are true.
     */
    private boolean audioFinished;
    private boolean videoFinished;

    /**
     * Sizing, output-entry creation and encoder setup all happen here, so constructing a recorder
     * already creates the output file or MediaStore row.
     */
    public VideoRecorder(ProjectX project, RecorderConfig config, Handler handler) {
        this.project = project;
        this.config = config;
        this.handler = handler;

        resolution = config.resolution;
        frameRate = config.frameRate;
        bitRate = config.bitRate;

        initEncoder();
        frameIntervalMs = 1000.0 / frameRate;
    }

    /**
     * Progress is in thousandths. While audio is still running, the slower stream counts: video
     * 5000, audio 4000, duration 10000 gives 400; before audio's first read (-1) it is 0.
     */
    private void reportProgress(long totalDuration) {
        double progress = Math.max(0, audioFinished ? videoTime : Math.min(videoTime, audioTime));
        // Clamps so time past the end still reports exactly 1000.
        if (progress > totalDuration) progress = totalDuration;
        listener.codingProgress((int) Math.round(progress / totalDuration * 1000.0));
    }

    private void initEncoder() {

        // API levels below 26 align to 16 pixels, later ones to 2.
        float align = Build.VERSION.SDK_INT < 26 ? 16.0f : 2.0f;
        computeOutputSize(align);

        // Verify the encoder can handle the size, falling back to smaller resolutions.
        SizeValidator validator = new SizeValidator();
        // A first rejection retries the same resolution with 16-pixel alignment before lowering
        // it.
        if (!validator.isValid(width, height)) {
            computeOutputSize(16.0f);
        }
        // Steps down one FrameSize ordinal at a time; at ordinal 0 it stops and keeps the last
        // size even if it was rejected.
        while (!validator.isValid(width, height)) {
            int idx = resolution.ordinal();
            if (idx <= 0) break;
            resolution = FrameSize.values()[idx - 1];
            computeOutputSize(16.0f);
        }
        validator.close();

        // Must follow sizing, since on API 30 and up the MediaStore row records width and height.
        createOutputFile();

        // Probe audio: enable the audio track when a sound part is present.
        TimeActionCollector collector = new TimeActionCollector();
        // Collects the root material's parts in AUDIO play mode to look for sound.
        collector.setPlayOptions(new PlayOptions().setPlayTime(-1L).setMode(PlayOptions.PlayMode.AUDIO));
        project.getRootMaterial().acceptAction(collector);
        List<MediaPart2> actions = collector.getCollected();

        for (MediaPart2 action : actions) {
            // Only an AudioMediaPart that is not an AudioTrackPart turns audio on. Without one,
            // sampleRate stays -1.
            if (action.getSourcePart() instanceof AudioMediaPart && !(action instanceof AudioTrackPart)) {
                sampleRate = config.sampleRate;
                break;
            }
        }

        // Frame rate is rounded, e.g. 29.97 becomes 30; a sampleRate of -1 is passed through when
        // no audio was found.
        encoder = new MediaCodecRecorder(width, height, Math.round(frameRate), sampleRate, bitRate);
        Log.i("MyData"," outsize width "+width+" height "+height+" bit "+bitRate+" frameRate "+frameRate);

        //裁剪前的尺寸
        if (height == width) {
            squareSize = height;
        } else {
            // For 1080x720 this is 720 + 0.8 * 360 = 1008; a square output uses its own edge.
            squareSize = (int) (Math.min(width, height) + 0.8f * Math.abs(width - height));
        }

        // An odd result is bumped up to the next even number.
        if (squareSize % 2 == 1) {
            squareSize += 1;
        }

        // Registers finishRecording as the encoder's finish callback.
        encoder.setFinishListener(this::finishRecording);
    }

    private void computeOutputSize(float constraints) {
        float ratio = project.getAspectRatio();
        // resolution.shortSide is the short edge. With 720 and ratio 1.5, width is 1080; 16-pixel
        // alignment rounds it to 1088, while 2-pixel alignment keeps 1080.
        if (ratio > 1.0f) {
            // A ratio of exactly 1 takes the else branch, giving a square of shortSide; with ratio
            // 0.5625 and 720 the else branch gives 1280x720 portrait.
            width = (int) (resolution.shortSide * ratio);
            height = resolution.shortSide;
        } else {
            height = (int) (resolution.shortSide / ratio);
            width = resolution.shortSide;
        }

        // Round both dimensions to a multiple of constraints.
        if (width % constraints > 0)
            width = (int) (Math.round(width / constraints) * constraints);
        // Math.round can round down as well as up: 990 at 16 gives 61.875, rounded to 62, so 992.
        if (height % constraints > 0)
            height = (int) (Math.round(height / constraints) * constraints);
    }

    /**
     * Detaches the audio subscriber and restores the saved preview strategy before deciding
     * whether to delete or publish the output.
     */
    private void finishRecording() {

        AudioDecodeExecutor.getAudioDecodeExecutor().setAudioWriteSubscriber(null);

        PreviewSizeManager.getInstance().setStrategy(savedSizeListener);

        long elapsedMs = System.currentTimeMillis() - startTime;
        Log.i("MyData"," recorderFinish time "+elapsedMs+" finishAudio "+audioFinished+" finishVideo "+videoFinished);
        String scheme = outputUri.getScheme();
        String resultPath = null;
        try {
            // On cancel, an API 30+ content entry is deleted through the resolver, and any
            // resolvable file path is then deleted from disk as well.
            if (stopRequested) {
                if (scheme.equalsIgnoreCase("content")) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        GlobalConfig.context.getContentResolver().delete(outputUri, null);
                    }
                }

                if (scheme.equalsIgnoreCase("file")) {
                    resultPath = outputUri.getPath();
                } else
                if (scheme.equalsIgnoreCase("content")) {
                    // A null path from ImageRecycler skips the file deletion below.
                    resultPath = ImageRecycler.getPathFromUri(GlobalConfig.context, outputUri);
                }

                if (resultPath != null) {
                    try {
                        File file = new File(resultPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else {
                final long duration = project.getRootMaterial().getDuration();
                // API 30+ content entries were created pending, so they are published by clearing
                // IS_PENDING; file outputs get a new MediaStore row instead.
                if (scheme.equalsIgnoreCase("content") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    handler.post(() -> publishVideo());
                } else {
                    handler.post(() -> insertMediaRecord(duration));
                }

                if (listener != null) {
                    // Posted after the publish task, so on the handler's queue the listener is
                    // stopped only after publishing has run.
                    handler.post(() -> stopListener());
                }

            }
        } catch (Exception ex) {
            // Failures are printed and swallowed; the listener gets no error callback from here.
            ex.printStackTrace();
        }
    }

    /**
     * Clearing IS_PENDING exposes the row created by createOutputFile to other apps; observers of
     * the URI are then notified.
     */
    private void publishVideo() {
        ContentResolver contentResolver = GlobalConfig.context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.clear();
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
        try {
            contentResolver.update(outputUri, contentValues, null, null);
            contentResolver.notifyChange(outputUri,null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the finished file by its DATA path with duration and MIME type; errors are only
     * printed.
     */
    private void insertMediaRecord(long duration) {
        try {
            ContentValues values = new ContentValues();


            values.put(MediaStore.MediaColumns.DATA, outputPath);
            values.put(MediaStore.MediaColumns.DURATION, duration);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");

            GlobalConfig.context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void stopListener() {
        listener.stop();
    }

    /**
     * Advanced by AudioSampleForwarder after each write and reused for the end-of-stream write.
     */
    long audioPosition = 0;

    /**
     * Runs on the audio thread. Audio is read only while the audio track is not ready or video has
     * caught up; otherwise it sleeps 10 ms. With video at 5000 and audio at 4000 it reads; with
     * audio at 6000 it waits.
     */
    private void feedAudio() {
        audioSource = new AudioSource(project);

        AudioDecodeExecutor ade = AudioDecodeExecutor.getAudioDecodeExecutor();
        AudioDecodeExecutor.AudioWriteSubscribe subscribe = new AudioSampleForwarder(this);

        ade.setPlayAudio(true);
        ade.setAudioWriteSubscriber(subscribe);

        long totalDuration = project.getRootMaterial().getDuration();


        if (encoder != null)
            encoder.startAudioEncoder();

        while (encoder != null && running) {

            // Keeps the previous timestamp so reaching totalDuration ends the loop and an
            // unchanged read can be spotted below.
            long maxAudioTime = audioTime;
            if (maxAudioTime >= totalDuration) {
                break;
            }

            if (!encoder.audioTrackReady || videoTime >= audioTime) {
                if (audioSource != null) {
                    ade.setPlayAudio(true);
                    // Re-subscribes if something replaced the forwarder on the shared executor.
                    if (ade.getAudioWriteSubscribe() != subscribe) {
                        ade.setAudioWriteSubscriber(subscribe);
                    }
                    audioTime = audioSource.readTimestamp();
                }
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                continue;
            }

            // A read that returns the same timestamp counts as stalled; clearing running also
            // stops the video loop.
            if (audioTime == maxAudioTime) {
                running = false;
            }

            // While video runs, its loop reports progress; after that, this loop does.
            if (videoFinished) {
                reportProgress(totalDuration);
            }
        }

        // 通知音频编码结束.
        if (encoder != null) {
            try {
                encoder.writeAudio(null, audioPosition);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (audioSource != null) {
            audioSource.release();
        }
        // Must be set before releaseEncoder, which closes the encoder only when both flags are
        // true.
        audioFinished = true;

        releaseEncoder();

        audioSource = null;
    }

    /**
     * Runs on the video thread: opens the encoder on outputUri, builds a PlayRenderer driven by
     * PlaybackDriver, starts audio if needed, then steps through time.
     */
    private void runVideoLoop(CodingListener listener, long totalDuration) {

        // On failure the encoder is released and onError is posted 300 ms later; videoFinished
        // stays false, so releaseEncoder does nothing from here.
        if (!encoder.startRecording(outputUri)) {
            encoder.release();
            handler.postDelayed(listener::onError, 300);
            return;
        }

        // Short pause before rendering starts.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }


        MaterialCollector materialCollector = new MaterialCollector();
        materialCollector.onUpdate(project, ProjectX.ProjectEvent.MATERIAL_CHANGE);
        preview = new PlayRenderer();
        preview.setCollector(materialCollector);

        PlaybackDriver driver = new PlaybackDriver(project, frameIntervalMs);
        driver.addObserver(preview);
        preview.initEngine();
        // Use the actual encoder canvas dimensions.
        preview.resizeViewport(this.width, this.height);
        preview.renderFrame();

        // listener.start is posted only after the first frame has been rendered.
        handler.post(listener::start);

        // Only run the audio loop when there is at least one audible track.
        if (sampleRate == -1) {
            // Set up front so releaseEncoder can close the encoder after video alone.
            audioFinished = true;
        } else {
            startAudioThread();
        }

        startTime = System.currentTimeMillis();
        // Each pass presents the time reached in the previous pass, then advances the driver and
        // renders the new time; the first pass skips presenting because videoTime is still -1.
        while (encoder != null && running) {
           long pt = videoTime;

            if (videoTime != -1) {
                encoder.presentFrame(videoTime);
            }

            videoTime = driver.advanceTime();

            preview.renderFrame();

            // A driver that returns the same time again is treated as stalled; clearing running
            // ends both loops.
            if (videoTime == pt) {
                running = false;
            }

            reportProgress(totalDuration);

            // Breaking here means the last advanced time is rendered but not passed to
            // presentFrame.
            if (videoTime >= totalDuration) {
                break;
            }
        }

        driver.deactivateAll();

        // Set before releaseEncoder for the same reason as in feedAudio.
        videoFinished = true;
        releaseEncoder();

    }

    private void startAudioThread() {
        audioThread = new Thread(this::feedAudio);
        audioThread.start();
    }

    /**
     * Pauses the preview, asks the encoder to stop and clears running so both loops exit;
     * stopRequested later makes finishRecording delete the output.
     */
    public void cancel() {
        if (preview != null) {
            preview.setPreviewPaused(true);
        }
        if (encoder != null)
            encoder.requestStop();
        stopRequested = true;
        running = false;
    }

    /**
     * -1 means no time yet; each loop writes one and reads the other for pacing and progress.
     */
    private volatile long audioTime = -1;
    private volatile long videoTime = -1;

    /**
     * Names the file video_ plus a formatted timestamp plus .mp4. On API 30 and up it inserts a
     * pending MediaStore row under Movies and GlobalConfig.filePath; before that it creates the
     * file on disk and uses a file URI.
     */
    public void createOutputFile() {
        // Build a timestamped filename.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        Date curDate = new Date(System.currentTimeMillis());
        String timestamp = formatter.format(curDate);
        String movieIndex = "video_";
        String nameEnd = ".mp4";
        String fileName = movieIndex + timestamp + nameEnd;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = GlobalConfig.context.getContentResolver();
            Uri external = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + GlobalConfig.filePath);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Video.Media.DURATION, project.getRootMaterial().getDuration());
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            contentValues.put(MediaStore.Video.Media.WIDTH, width);
            contentValues.put(MediaStore.Video.Media.HEIGHT, height);
            outputUri = resolver.insert(external, contentValues);

            // A path derived from the same folder and name, returned by getOutputPath; writes go
            // through outputUri.
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + GlobalConfig.filePath + "/" + fileName;
        } else {
            // Determine the output directory.
            File sdDir = Environment.getExternalStorageDirectory();
            // GlobalConfig.fileName is used as the directory; when null or empty it falls back to
            // external storage plus GlobalConfig.filePath.
            String dir = GlobalConfig.fileName;

            if (dir == null || dir.equals("")) {
                dir = sdDir.getAbsolutePath() + "/" + GlobalConfig.filePath;
            }

            String pathOut = "" + dir;
            String pathFile = dir + "/" + fileName;

            File f = new File(pathOut);

            if (!f.exists()) {
                f.mkdirs();
            }
            f = new File(pathFile);

            try {
                // A failure is only printed; outputPath and outputUri are set regardless.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            outputPath = pathFile;
            outputUri = Uri.fromFile(f);
        }

    }

    public String getOutputPath() {
        return outputPath;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    /**
     * Synchronized because both producer threads call it; only a call made when both flags are set
     * ends video input and sets the encoder to null.
     */
    public synchronized void releaseEncoder() {
        if (audioFinished && videoFinished) {
            running = false;

            if (encoder == null) {
                return;
            }

            encoder.endVideoInput();

            if (encoder != null) {
                encoder = null;
            }
        }
    }

    /**
     * Locks the preview to squareSize by squareSize while recording, e.g. 1008 by 1008 for a
     * 1080x720 output.
     */
    public void start2(CodingListener listener) {
        PreviewSizeManager.SizeStrategy squareStrategy = new PreviewSizeManager.SizeStrategy() {

            @Override
            public Point getSize() {
                return new Point(squareSize, squareSize);
            }

            @Override
            public void adjustSize(String path, Point size) {
                size.x = squareSize;
                size.y = squareSize;
            }

        };

        startWithSizeHandler(listener, squareStrategy);
    }

    public void startWithSizeHandler(CodingListener listener, PreviewSizeManager.SizeStrategy sizeHandler) {
        // A null handler falls back to start2's square strategy.
        if (sizeHandler == null) {
            start2(listener);
            return;
        }

        this.listener = listener;
        running = true;


        long duration = project.getRootMaterial().getDuration();

        // The shared strategy is swapped before the video thread starts and restored by
        // finishRecording.
        savedSizeListener = PreviewSizeManager.getInstance().getStrategy();
        PreviewSizeManager.getInstance().setStrategy(sizeHandler);

        videoThread = new Thread(() -> runVideoLoop(listener, duration));
        videoThread.start();
    }
}
