/*
 * Drives playback of a VideoProject: a single background thread waits on lock while paused, and at
 * each step reads playTime, renders the frame at that time under the player's monitor, feeds sound
 * ahead of the picture, posts time and progress to the listener, then sleeps out the rest of the
 * part's frame interval. Seeks only change playTime and raise seekPending; the next render then
 * seeks the decoder and sound. Paused scrubbing renders one frame on a short-lived thread under
 * the same monitor. initSurfaceTexture must come before playback, since it binds the first part
 * and starts the thread.
 */
package app.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.SurfaceVideoSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.OESPlayView;

/**
 * Plays a VideoProject of the older engine into its preview views: a thread steps through the
 * parts at each part's frame rate, sends every frame to the views (YUV planes, or the decoder's
 * surface for surface sources) and the mixed sound to an AudioDevice, and tells the listeners
 * the time on the thread that made the player. Times are ms of the project; progress is in
 * thousandths of its length.
 */
public class GLFfmpegPlayer {

    private final VideoProject project;
    private final List<OESPlayView> views = new ArrayList<>();
    /**
     * Made with no Looper given, so it posts to the Looper of the thread that builds the player.
     */
    private final Handler handler = new Handler();
    /**
     * Only for waiting and waking the play thread; rendering and sound use the player's own
     * monitor.
     */
    private final Object lock = new Object();
    private ChangePartListener changePartListener;
    private PlaybackListener playbackListener;
    private boolean playedStartPause;
    private boolean loop;
    private volatile boolean playing, preview, released;
    private volatile long playTime;
    /**
     * Starts true so the very first render seeks the source to its frame.
     */
    private volatile boolean seekPending = true;
    private VideoPart nowPart;
    private int nowPartFrame;
    private byte[][] yuv;
    private AudioDevice audioDevice;
    private Thread thread;
    private int textureId;
    private SurfaceTexture surfaceTexture;

    /**
     * The raw list is cast element by element, so any element that is not an OESPlayView fails
     * here; the first part is taken as current at once.
     */
    public GLFfmpegPlayer(VideoProject project, List views) {
        this.project = project;
        for (Object v : views)
            this.views.add((OESPlayView) v);
        nowPart = project.getVideoPart(0);
    }

    public void setChangePartListener(ChangePartListener listener) {
        this.changePartListener = listener;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * When set, the player shows the first frame and waits instead of starting by itself.
     */
    public void setPlayedStartPause(boolean playedStartPause) {
        this.playedStartPause = playedStartPause;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * The texture is bound before the thread starts, then the player either shows frame 0 and
     * waits or plays.
     */
    public void initSurfaceTexture(int textureId, SurfaceTexture surfaceTexture) {
        resetSurfaceTexture(textureId, surfaceTexture);
        startThread();
        if (playedStartPause)
            showFrame(0);
        else
            play();
    }

    /**
     * A new texture (after GPU resources were let go); a surface source binds to it again.
     */
    public synchronized void resetSurfaceTexture(int textureId, SurfaceTexture surfaceTexture) {
        // Synchronized with renderAt, so the texture never changes in the middle of a frame.
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
        if (nowPart != null)
            bindPart(nowPart);
        // The newly bound source must be sought again before the next frame.
        seekPending = true;
    }

    private void bindPart(VideoPart part) {
        for (OESPlayView view : views)
            view.setPart(part);
        VideoSource source = part.getVideoSource();
        // A surface source is bound only once a texture exists; any other source is just prepared.
        if (source instanceof SurfaceVideoSource && surfaceTexture != null)
            ((SurfaceVideoSource) source).bindSurfaceTexture(surfaceTexture, textureId);
        source.prepare();
    }

    private void startThread() {
        // Only one play thread is ever made; later calls do nothing.
        if (thread != null)
            return;
        thread = new Thread(this::run, "GLFfmpegPlayer");
        thread.start();
    }

    public VideoPart getNowPart() {
        return nowPart;
    }

    public VideoSource getVideoSource() {
        return nowPart != null ? nowPart.getVideoSource() : null;
    }

    public int getVideoWidth() {
        return nowPart != null ? nowPart.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return nowPart != null ? nowPart.getVideoHeight() : 0;
    }

    public int getNowPartFrameNumber() {
        return nowPartFrame;
    }

    public boolean isPreview() {
        return preview;
    }

    public String getPlayTimeText() {
        project.updateTimeFormat();
        return project.formatTime(playTime);
    }

    public void play() {
        startThread();
        synchronized (lock) {
            // Play at or past the end restarts from 0.
            if (playTime >= project.getDuration())
                seekTo(0);
            preview = false;
            // Read after the possible seek: time 0 tells the listener start, anything later
            // resumePlay.
            boolean resumed = playTime > 0;
            playing = true;
            // Wakes the play thread from its wait in run.
            lock.notifyAll();
            post(() -> {
                if (resumed)
                    playbackListener.resumePlay();
                else
                    playbackListener.start();
            });
        }
    }

    public void pause() {
        playing = false;
        post(() -> playbackListener.pause());
    }

    public void stop() {
        playing = false;
        // The time goes back to 0 but no frame is drawn until the next play or seek.
        seekTo(0);
        post(() -> playbackListener.stop());
    }

    public void playBackAndPause() {
        playing = false;
        showFrame(0);
        post(() -> playbackListener.pause());
    }

    public void seekPlayTime(long time) {
        seekTo(time);
        // While playing, the loop picks up the new time on its next step; when paused, the frame
        // is drawn here.
        if (!playing)
            showFrame(playTime);
    }

    public void setPlayProgress(int progress) {
        // Multiplied before dividing in long arithmetic: a 60000 ms project at progress 250 seeks
        // to 15000 ms.
        seekPlayTime(project.getDuration() * progress / 1000);
    }

    public void setPlayFrameNumber(int n) {
        seekPlayTime(timeOfFrame(n));
    }

    /**
     * Scrubbing: playback stops and the frame is shown.
     */
    public void setPreviewFrameNumber(int n) {
        preview = true;
        playing = false;
        showFrame(timeOfFrame(n));
    }

    public void setPreviewProgress(int progress) {
        preview = true;
        playing = false;
        showFrame(project.getDuration() * progress / 1000);
    }

    /**
     * The project time of its n-th frame.
     */
    private long timeOfFrame(int n) {
        // Walks the parts taking off each part's frame count: with parts of 30 and 60 frames, n =
        // 45 lands in the second part at its frame 15, at that part's start plus round(15 ×
        // frameWaitTime). A number beyond all parts gives the last part's end.
        long time = 0;
        for (Object o : project.getVideoParts()) {
            VideoPart part = (VideoPart) o;
            if (n < part.getFrameLength())
                return part.getStartTime() + Math.round(n * part.getFrameWaitTime());
            n -= part.getFrameLength();
            time = part.getEndTime();
        }
        return time;
    }

    private void seekTo(long time) {
        // Clamped to 0..duration; -5 becomes 0.
        playTime = Math.max(0, Math.min(time, project.getDuration()));
        seekPending = true;
    }

    private void showFrame(long time) {
        seekTo(time);
        new Thread(() -> {
            // The player's monitor keeps this render from overlapping a frame of the play loop.
            synchronized (GLFfmpegPlayer.this) {
                renderAt(playTime);
                // The seek this render did is not kept as the playback position, so the next
                // render seeks its source again.
                seekPending = true;
            }
        }).start();
    }

    private VideoPart partAt(long time) {
        for (Object o : project.getVideoParts()) {
            VideoPart part = (VideoPart) o;
            // The first part that contains the time wins; null past every part.
            if (part.contains(time))
                return part;
        }
        return null;
    }

    /**
     * Shows the frame at the time; false when the time is past the end.
     */
    private boolean renderAt(long time) {
        VideoPart part = partAt(time);
        if (part == null)
            return false;
        // A part change rebinds the views and source, forces a seek, and tells the listener the
        // old and new parts.
        if (part != nowPart) {
            VideoPart from = nowPart;
            nowPart = part;
            bindPart(part);
            seekPending = true;
            if (changePartListener != null)
                changePartListener.onChange(from, part);
        }
        VideoSource source = part.getVideoSource();
        // Frame within the part: starting at 1000 ms with 40 ms frames, time 1500 gives frame 12,
        // and sourceFrame is the part's start frame index plus 12.
        int frame = (int) ((time - part.getStartTime()) / part.getFrameWaitTime());
        int sourceFrame = part.getStartFrameIndex() + frame;
        // Picture, part sound and source sound are sought together, only after a seek or part
        // change.
        if (seekPending) {
            source.seekToFrame(sourceFrame);
            part.seekAudioByTime(time);
            source.restartAudio();
            seekPending = false;
        }
        nowPartFrame = frame;
        if (part.isUseAnimators())
            part.setCurrentPlayTime(time - part.getStartTime());
        // A surface source decodes straight into the texture, so the views only need to redraw.
        if (source instanceof SurfaceVideoSource && surfaceTexture != null) {
            ((SurfaceVideoSource) source).decodeFrame(sourceFrame);
            for (OESPlayView view : views)
                view.requestRender();
        } else {
            // The row stride is at least the width; it sizes the buffers.
            int w = source.getVideoWidth(), h = source.getVideoHeight(), line = Math.max(w, source.getYuvLineSize());
            // Nothing is drawn while the size is unknown, but true keeps playback going.
            if (w <= 0 || h <= 0)
                return true;
            if (yuv == null || yuv[0].length != line * h)
                yuv = new byte[][]{new byte[line * h], new byte[line * h / 4], new byte[line * h / 4]};
            source.readYuvFrame(yuv);
            ByteBuffer[] planes = {ByteBuffer.wrap(yuv[0]), ByteBuffer.wrap(yuv[1]), ByteBuffer.wrap(yuv[2])};
            for (OESPlayView view : views)
                view.setYuvFrame(planes, line, w, h);
        }
        return true;
    }

    private void run() {
        long audioUs = 0;
        while (!released) {
            synchronized (lock) {
                while (!playing && !released) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (released)
                break;
            // Taken before rendering, so the sleep at the end covers only what is left of the
            // frame interval.
            long begin = System.currentTimeMillis();
            long time = playTime;
            boolean shown;
            synchronized (this) {
                // After a seek the sound clock restarts at the picture time, in µs.
                if (seekPending)
                    audioUs = time * 1000;
                shown = renderAt(time);
            }
            if (!shown) {
                // Past the end the loop either starts again from 0 or stops playing and tells the
                // listener.
                if (loop) {
                    seekTo(0);
                } else {
                    playing = false;
                    post(() -> playbackListener.stop());
                }
                continue;
            }
            VideoPart part = nowPart;
            synchronized (this) {
                // Checked again under the monitor, since release may have closed the audio device
                // meanwhile.
                if (!released)
                    audioUs = playAudio(part.getVideoSource(), audioUs, time);
            }
            final long t = time;
            final int index = project.indexOfVideoPart(part);
            // Thousandths of the duration: 30000 ms of 60000 gives 500; a zero duration gives 0.
            final int progress = (int) (project.getDuration() > 0 ? t * 1000 / project.getDuration() : 0);
            post(() -> {
                playbackListener.playTime(t, getPlayTimeText());
                playbackListener.playProgress(progress);
                playbackListener.playTimeInPart(index, t - part.getStartTime());
            });
            // Advanced only when no seek came in during this step, so a seek is never overwritten;
            // at least 1 ms so time always moves on.
            if (playTime == time)
                playTime = time + Math.max(1, Math.round(part.getFrameWaitTime()));
            // With 40 ms frames and a 15 ms step the thread sleeps 25 ms; a slow step does not
            // sleep.
            long wait = Math.round(part.getFrameWaitTime()) - (System.currentTimeMillis() - begin);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Sends the source's mixed sound up to 100 ms ahead of the picture; returns the sound clock
     * in µs.
     */
    private long playAudio(VideoSource source, long audioUs, long time) {
        // At a play state of -2 no sound is written and the clock follows the picture time.
        if (source.getPlayState() == -2)
            return time * 1000;
        // The device is made once, at the sample rate of the first source that plays sound.
        if (audioDevice == null)
            audioDevice = new AudioDevice(4096, source.getSampleRate());
        // Reads are written until the sound clock is 100 ms ahead of the picture.
        while (audioUs / 1000 < time + 100) {
            byte[] pcm = source.readSamples(1024);
            // When the source returns null the clock falls back to the picture time.
            if (pcm == null)
                return time * 1000;
            audioDevice.write(pcm);
            // Each read moves the clock by its length: 1024 samples at 44100 Hz add about 23220
            // µs.
            audioUs += Math.round(source.getSampleCount() * 1000000.0 / source.getSampleRate());
        }
        return audioUs;
    }

    private void post(Runnable r) {
        // With no listener set nothing is posted.
        if (playbackListener != null)
            handler.post(r);
    }

    public void release() {
        released = true;
        playing = false;
        // Wakes the play thread so it sees released and leaves its loop.
        synchronized (lock) {
            lock.notifyAll();
        }
        // Under the monitor so the device is never closed in the middle of a write.
        synchronized (this) {
            if (audioDevice != null)
                audioDevice.close();
            audioDevice = null;
        }
    }
}
