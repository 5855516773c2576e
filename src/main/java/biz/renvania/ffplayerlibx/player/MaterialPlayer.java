/*
 * Plays the project's root material by driving one shared clock, playTime, from five background
 * threads. TimeThread advances the clock from wall time while isPlay is set. FrameThread
 * re-collects, binds and unbinds the visual media parts whenever the clock changes, then asks for
 * a render. AudioReadThread decodes audio up to one second ahead into sampleFifo, stamped with a
 * pts, and AudioPlayThread writes out the samples whose pts the clock has reached. PlayTestThread
 * pauses the clock while frames lag. The public play, seek and reset calls run one at a time in
 * order on playActionExecutor.
 */
package biz.renvania.ffplayerlibx.player;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import app.media.pool.MediaSourcePool;
import app.sync.PreloadPartSearcher;
import app.sync.TimeActionCollector;
import source.FFSourceControl;
import source.LoadableSource;

/**
 * 素材播放器
 */
public class MaterialPlayer {

    /**
     * Sleep per pass for the frame, stall-test and audio threads, and the minimum gap between
     * render notifications; 16 ms gives at most about 62 passes per second.
     */
    private final long playSleepTime = 16; //固定画面FPS


    /**
     * True while FrameThread.updateMaterialTime is running; play() polls it and starts the clock
     * only once a frame update has finished.
     */
    private boolean frameUpdating = false;
    /**
     * Read and written only on renderObserverExecutor, to throttle render notifications.
     */
    private long lastNotifyRenderTime = 0;
    /**
     * At the project end, true restarts playback from 0, while false leaves the player paused at 0
     * and calls onPlayBack.
     */
    private boolean isLoopPlay = true;

    //------------播放数据----------
    private ProjectX projectX;
    /**
     * The shared clock. TimeThread and seek write it, and every other thread reads it. Its reverse
     * flag mirrors the play state, and its mute flag is set by seek and cleared by play.
     */
    private final PlayOptions playTime;


    /**
     * Decoded audio in pts order. The write callback appends to it and AudioPlayThread drains it;
     * add, clear and peek-remove all synchronize on the queue itself.
     */
    private final Queue<AudioSamples> sampleFifo;
    /**
     * One instance shared through the static getter; it owns the audio output device.
     */
    private final AudioDecodeExecutor audioDecodeExecutor;


    /**
     * Copy-on-write lists, so the notify loops iterate a snapshot while observers are added or
     * removed from other threads.
     */
    private final List<PlayObserverX> playObservers;
    private final List<PlayObserverX> renderFrameObservers;
    /**
     * Each executor is single-threaded, so its tasks run one at a time in submission order.
     */
    private final Executor playObserverExecutor;
    private final Executor renderObserverExecutor;
    private final Executor preLoadExecutor;
    /**
     * Serializes play, seek and reset, so a seek(0) followed by play() always takes effect in that
     * order.
     */
    private final Executor playActionExecutor;


    /**
     * True while render observers are being called; notifyRenderFrame skips new requests until it
     * clears.
     */
    private boolean isRenderFrame;
    //-----------播放控制相关-----------
    private boolean isStartPlayThread;
    /**
     * Set only by TimeThread.play and TimeThread.pause, and read by every worker thread on each
     * pass.
     */
    private boolean isPlay;
    /**
     * Null after stop(); isPlay() then reports false whatever the flag holds.
     */
    private TimeThread timeThread;
    private PlayTestThread playTestThread; // 测试因某个Part没有时间帧而造成不能播放的子线程
    private FrameThread frameThread;        //播放画面刷新线程
    private AudioReadThread audioReadThread; //播放音频读取线程
    private AudioPlayThread audioPlayThread; //播放音频线程(输出)

    //-----------播放通知
    private PlayListener playListener;
    /**
     * onLoading and onLoaded are called from PlayTestThread or from the thread running play or
     * pause.
     */
    private PlayLoadingListener playLoadingListener;
    private PreloadUpdateListener preloadUpdateListener;



    /**
     * Starts all five threads at once, so their loops run (idle while not playing) from
     * construction until stop().
     */
    public MaterialPlayer(ProjectX projectX) {
        super();
        this.projectX = projectX;

        playTime = new PlayOptions();

        sampleFifo = new LinkedBlockingQueue<>();

        audioDecodeExecutor = AudioDecodeExecutor.getAudioDecodeExecutor();

        playObservers = new CopyOnWriteArrayList<>();
        renderFrameObservers = new CopyOnWriteArrayList<>();
        playObserverExecutor = Executors.newSingleThreadExecutor();
        renderObserverExecutor = Executors.newSingleThreadExecutor();
        preLoadExecutor = Executors.newSingleThreadExecutor();
        playActionExecutor = Executors.newSingleThreadExecutor();

        startThreads();
    }

    /**
     * 绑定资源
     */
    private void bindingSource(MediaPart2 mediaPart) {
        // Called when a part enters the visible, audio or preload set: GL sources get a callback
        // that requests a render, and loadable sources are loaded.
        MediaSource mediaSource = mediaPart.getMediaSource();
        if (mediaSource instanceof GlMediaSource) {
            ((GlMediaSource) mediaSource).setCallback(this::notifyRenderFrame);
        }
        if (mediaSource instanceof LoadableSource) {
            ((LoadableSource) mediaSource).load();
        }
    }

    /**
     * 解绑资源
     *
     * @param mediaPart 媒体片段
     */
    private void freeSource(MediaPart2 mediaPart) {
        // Only loadable sources are unloaded; other sources are left untouched.
        MediaSource mediaSource = mediaPart.getMediaSource();
        if (mediaSource instanceof LoadableSource) {
            ((LoadableSource) mediaSource).unload();
        }
    }


    /**
     * 通知播放时间
     */
    private void notifyPlayTime() {
        // Observers read playTime when the task runs, not when it was queued, so they may see a
        // later time than the one that triggered it.
        playObserverExecutor.execute(() -> {
            for (PlayObserverX observer : playObservers) {
                observer.updateNextTime(playTime);
            }
        });
    }

    /**
     * Two gates apply: a request made while observers are running is dropped at once, and on the
     * executor any request within 16 ms of the last dispatch is dropped. For example, requests at
     * 100 ms and 110 ms give one dispatch. Dropped requests are not retried.
     */
    private void notifyRenderFrame() {
        if (isRenderFrame) {
            return;
        }
        renderObserverExecutor.execute(() -> {
            if (System.currentTimeMillis() - lastNotifyRenderTime < playSleepTime) {
                return;
            }
            lastNotifyRenderTime = System.currentTimeMillis();
            isRenderFrame = true;
            for (PlayObserverX observer : renderFrameObservers) {
                observer.updateNextTime(playTime);
            }
            isRenderFrame = false;
        });
    }

    /**
     * 开启播放所需要的子线程，如果不调用 stop 销毁，这个方法只可以被调用一次
     */
    private synchronized void startThreads() {
        // A second call without an intervening stop() returns here.
        if (isStartPlayThread) {
            return;
        }
        isStartPlayThread = true;
        // Each thread is created only when its field is null. stop() nulls every field, so a later
        // call builds fresh Thread objects, because a finished Java thread cannot be restarted.
        if (timeThread == null) {
            timeThread = new TimeThread();
            timeThread.start();
        }
        if (playTestThread == null) {
            playTestThread = new PlayTestThread();
            playTestThread.start();
        }
        if (frameThread == null) {
            frameThread = new FrameThread();
            frameThread.start();
        }
        if (audioReadThread == null) {
            audioReadThread = new AudioReadThread();
            audioReadThread.start();
        }
        if (audioPlayThread == null) {
            audioPlayThread = new AudioPlayThread();
            audioPlayThread.start();
        }
    }

    public void addPlayObserver(PlayObserverX playObserver) {
        playObservers.add(playObserver);
    }

    /**
     * Render observers are called on renderObserverExecutor, under the throttle in
     * notifyRenderFrame.
     */
    public void addRenderFrameObserver(PlayObserverX playObserver) {
        renderFrameObservers.add(playObserver);
    }

    public void delPlayObserver(PlayObserverX playObserver) {
        playObservers.remove(playObserver);
    }

    public boolean isPlay() {
        if (timeThread == null) {
            return false;
        }
        return isPlay;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Pausing stops the clock, clears the stall state and frees the preloaded parts not on
        // screen on the preload thread.
        if (timeThread != null) {
            // Acts only when the clock is running; calling pause() twice fires onPause once.
            timeThread.pause();
        }
        if (playTestThread != null) {
            // Clears any stall pause so a later frame does not restart the clock on its own, and
            // reports onLoaded if onLoading was reported.
            playTestThread.resetTest();
        }
        if (frameThread != null) {
            // Queued on the preload executor, so it runs after any preload task already in
            // progress.
            frameThread.clearPreloadParts();
        }
    }

    /**
     * 让 FFMediaSource 等待
     */
    public void pauseFFReadFrame() {
        // Runs on the frame thread at the start of its next pass.
        if (frameThread != null) {
            frameThread.waitFFPlaySources();
        }
    }

    /**
     * 开始播放
     */
    public void play() {
        // Recreates the threads if stop() ran earlier; otherwise this does nothing.
        startThreads();
        playActionExecutor.execute(() -> {
            //等待检查画面状态
            while (frameUpdating) {
                // Polls every 1 ms until any frame update in progress has finished.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The clock starts before the decoders resume; the resume is posted and runs on the
            // frame thread's next pass.
            if (timeThread != null) {
                timeThread.play();
            }

            if (frameThread != null) {
                frameThread.unWaitFFPlaySources();
            }
        });
    }

    /**
     * 请求更新时间戳
     */
    public void requestUpdateTime() {
        // Each posted update runs at the start of that thread's next pass, even when the clock is
        // paused or unchanged, so edits to the material can be shown while paused.
        if(frameThread != null){
            frameThread.postUpdateMaterialTime();
        }
        if (audioReadThread != null) {
            audioReadThread.postUpdateMaterialTime();
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // The visible parts are only forgotten, so the next frame update treats every collected
        // part as new and binds it again. The audio parts are unloaded, and the sample queue is
        // emptied.
        playActionExecutor.execute(() -> {
            if (frameThread != null) {
                frameThread.reset();
            }
            if (audioReadThread != null) {
                audioReadThread.reset();
            }
            if (audioPlayThread != null) {
                audioPlayThread.reset();
            }

            startThreads();
        });
    }

    /**
     * 设置播放时间
     *
     * @param timeMs 毫秒
     */
    public void seek(long timeMs) {
        playActionExecutor.execute(() -> {
            if (timeThread == null) {
                return;
            }
            if (projectX == null) {
                return;
            }

            // Clamps to the project range. With a duration of 5000, -5 gives 0, 7000 gives 4999,
            // and exactly 5000 is kept.
            long seekTime = timeMs;
            if (seekTime < 0) {
                seekTime = 0;
            }
            long duration = projectX.getRootMaterial().getDuration();
            if (seekTime > duration) {
                seekTime = duration - 1;
            }
            // Seeking always leaves the player paused; the caller has to call play() to continue.
            if (isPlay) {
                pause();
            }
            // Mute marks the still state: updatePreloadPartList frees the preloaded parts while it
            // is set, and TimeThread.play clears it.
            playTime.setMute(true);
            // The frame thread sees the changed clock and redraws on its next pass.
            playTime.setPlayTime(seekTime);

            // 通知音频播放到 seekTime
            if (audioReadThread != null) {
                // Moves the audio read clock and drops the samples already queued for the old
                // position.
                audioReadThread.seek(seekTime);
            }
            notifyPlayTime();
        });
    }

    public void setLoopPlay(boolean loopPlay) {
        isLoopPlay = loopPlay;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setPlayLoadingListener(PlayLoadingListener playLoadingListener) {
        this.playLoadingListener = playLoadingListener;
    }

    public void setPreloadUpdateListener(PreloadUpdateListener preloadUpdateListener) {
        this.preloadUpdateListener = preloadUpdateListener;
    }

    /**
     * 停止所有播放线程
     */
    public void stop() {
        // Only flags the threads to stop and does not wait for them. Each thread finishes its
        // current pass and then runs its onStop cleanup on its own thread.
        isStartPlayThread = false;

        if (timeThread != null) {
            timeThread.stopRun();
        }
        timeThread = null;

        if (playTestThread != null) {
            playTestThread.stopRun();
        }
        playTestThread = null;

        if (frameThread != null) {
            frameThread.stopRun();
        }
        frameThread = null;

        if (audioReadThread != null) {
            audioReadThread.stopRun();
        }
        audioReadThread = null;

        if (audioPlayThread != null) {
            audioPlayThread.stopRun();
        }
        audioPlayThread = null;
    }

    /**
     * After shutdown, the executors reject new tasks, so play, seek, reset or any notify that
     * follows this call throws RejectedExecutionException.
     */
    public void destroy() {
        stop();
        ((ExecutorService) playObserverExecutor).shutdown();
        ((ExecutorService) renderObserverExecutor).shutdown();
        ((ExecutorService) preLoadExecutor).shutdown();
        ((ExecutorService) playActionExecutor).shutdown();
    }

    //播放时间线程
    private class TimeThread extends BaseThread {

        /**
         * The clock is derived from wall time: now - startTimestamp + lastPlayTime. For example,
         * play at clock 2000 and 350 ms later the clock reads 2350.
         */
        private long startTimestamp;
        private long lastPlayTime;
        /**
         * Holds the clock value from just before the latest write.
         */
        long last;

        public TimeThread() {
            super("Time Thread");
        }

        /**
         * Clears the reverse flag so that preloadParts stops warming decoders while paused.
         */
        void pause() {
            if (isPlay) {
                isPlay = false;
                playTime.setReverse(false);
                if (playListener != null) {
                    playListener.onPause();
                }
            }

        }

        /**
         * Re-anchors the clock at its current value; calling it while already playing only resets
         * the anchor.
         */
        void play() {
            lastPlayTime = playTime.getPlayTime();
            playTime.setMute(false);
            startTimestamp = System.currentTimeMillis();
            isPlay = true;
            if (playListener != null) {
                playListener.onPlay();
            }
        }

        @Override
        public void run() {
            super.run();

            // Polls every 1 ms; the clock moves only while isPlay is set.
            while (run) {
                if (isPlay) {  //在播放
                    // This local shadows the field, hence MaterialPlayer.this.playTime below.
                    long playTime = System.currentTimeMillis() - startTimestamp + lastPlayTime;
                    if (playTime >= projectX.getRootMaterial().getDuration()) {
                        // Queued seek(0) and play() run in this order on playActionExecutor. The
                        // 100 ms sleep gives the seek time to pause the clock before the loop
                        // reads it again.
                        seek(0);
                        //回归原始点
                        sleepFunc(100);
                        if (isLoopPlay) {
                            MaterialPlayer.this.play();
                        }

                        if (!isLoopPlay && playListener != null) {
                            playListener.onPlayBack();
                        }
                    } else {
                        last = MaterialPlayer.this.playTime.getPlayTime();
                        MaterialPlayer.this.playTime.setPlayTime(playTime);
                    }
                    // Notifies only when the computed millisecond is a multiple of 16, e.g. 2000
                    // but not 2001. A pass longer than 1 ms can skip a multiple, so the spacing is
                    // only approximate.
                    if (playTime % 16 == 0) {  //控制帧数
                        notifyPlayTime();
                    }
                }
                sleepFunc(1);
            }
        }
    }

    private class PlayTestThread extends BaseThread {

        /**
         * Wall time at which the current stall pause began.
         */
        private long testPauseTime;
        private boolean isTestPause;
        private boolean isCallLoading;

        public PlayTestThread() {
            super("Play test Thread");
        }

        /**
         * Called by the frame thread after each redraw, so a stall pause ends as soon as a frame
         * catches up with the clock.
         */
        public void rePlay() {
            if (isTestPause) {
                isTestPause = false;
                timeThread.play();
                if (isCallLoading) {
                    playLoadingListener.onLoaded();
                }
                isCallLoading = false;
            }
        }

        public void resetTest() {
            isTestPause = false;
            if (isCallLoading) {
                playLoadingListener.onLoaded();
            }
            isCallLoading = false;
        }

        @Override
        public void run() {
            super.run();
            while (run) {
                if (isPlay && timeThread != null && frameThread != null) {
                    // A stall is when the clock runs more than 300 ms ahead of the last drawn
                    // frame. For example, a clock of 1500 with a frame at 1150 gives 350, which
                    // pauses the clock.
                    if (playTime.getPlayTime() - frameThread.framePlayTime > 300) {
                        isTestPause = true;
                        timeThread.pause();
                        testPauseTime = System.currentTimeMillis();
                    }
                }
                if (playLoadingListener != null) {
                    if (isTestPause) {
                        // onLoading fires once per stall, and only after the stall has lasted over
                        // a second.
                        if (!isCallLoading && System.currentTimeMillis() - testPauseTime > 1000) {
                            playLoadingListener.onLoading();
                            isCallLoading = true;
                        }
                    }
                }
                sleepFunc(playSleepTime);
            }
        }
    }

    //渲染画面线程
    private class FrameThread extends BaseThread {

        /**
         * The clock value last drawn. Starting at -1 makes the first pass always draw.
         */
        private long framePlayTime = -1;

        private final List<MediaPart2> nowFramePlayParts;  //当前画面播放的MediaPart
        private final List<MediaPart2> preloadParts;   //可能马上要播放的MediaPart
        /**
         * Tasks posted from other threads, run on the frame thread at the start of each pass so
         * that they touch nowFramePlayParts from this thread.
         */
        private final Queue<Runnable> mRun;

        private final TimeActionCollector videoSearcher;
        private final PreloadPartSearcher preloadSearcher;
        /**
         * Set only inside the preload task, so several tasks can be queued before the first
         * starts; the single preload thread then runs them in turn.
         */
        private boolean isRunLoading;

        public FrameThread() {
            super("Frame Thread");
            nowFramePlayParts = new CopyOnWriteArrayList<>();
            preloadParts = new CopyOnWriteArrayList<>();

            mRun = new LinkedBlockingQueue<>();

            videoSearcher = new TimeActionCollector();
            preloadSearcher = new PreloadPartSearcher();
        }

        /**
         * Parts already on screen were bound by updateMaterialTime and are skipped.
         */
        private void buildPreloadSource() {
            for (MediaPart2 part : preloadParts) {
                if (nowFramePlayParts.contains(part)) continue;
                bindingSource(part);
            }
        }

        /**
         * Runs on the frame thread after its loop exits, unloading every visible and preloaded
         * part before releasing idle pooled sources.
         */
        private void onStop() {
            for (MediaPart2 mediaPart : nowFramePlayParts) {
                freeSource(mediaPart);
            }
            nowFramePlayParts.clear();
            synchronized (preloadParts) {
                for (MediaPart2 preParts : preloadParts) {
                    freeSource(preParts);
                }
                preloadParts.clear();
            }
            MediaSourcePool.getInstance().releaseIdle();
        }

        /**
         * 判断预加载的时间戳，用于加速开始解码
         */
        private void preloadParts() {
            // Runs only while playing, and checks again per part so that a pause partway through
            // stops it. Each upcoming part has the frame at its source start time fetched into the
            // cache, which readies its decoder before the part comes on screen.
            if (!playTime.isReverse()) return;
            for (MediaPart2 preParts : preloadParts) {
                if (!playTime.isReverse()) return;
                if (nowFramePlayParts.contains(preParts)) continue;
                PlayOptions options = new PlayOptions().setPlayTime(preParts.getStartSourceTime()).setReverse(true).setLocked(true);
                MediaSource mediaSource = preParts.getMediaSource();
                if (mediaSource != null) {
                    mediaSource.fetchFrameCached(options);
                }
            }
        }

        /**
         * 更新素材画面，根据时间戳采集所有素材
         */
        private void updateMaterialTime() {
            // Cleared after the material update, so play() can wait for the update to finish.
            frameUpdating = true; //等待状态

            //通过时间换算最新画面内容（核心）
            Material material = projectX.getRootMaterial();
            // The collector gathers the media parts that are active at the current clock.
            videoSearcher.setPlayOptions(playTime);
            material.acceptAction(videoSearcher);
            List<MediaPart2> mediaParts = videoSearcher.getCollected();

            boolean isFreeIdle = false;
            // Bindings are adjusted by difference. For example, with visible {A, B} and collected
            // {B, C}, A is unloaded, C is bound and B is left as it is; any change also releases
            // idle pooled sources.
            for (MediaPart2 part : nowFramePlayParts) {
                if (!mediaParts.contains(part)) {
                    freeSource(part);
                    isFreeIdle = true;
                }
            }
            for (MediaPart2 part : mediaParts) {
                if (!nowFramePlayParts.contains(part)) {
                    bindingSource(part);
                    isFreeIdle = true;
                }
            }

            if (isFreeIdle) {
                MediaSourcePool.getInstance().releaseIdle();
            }

            // Between this clear and the addAll, readers on other threads can see an empty list.
            clearNowPlayParts();

            nowFramePlayParts.addAll(mediaParts);

            // Sets the play-state flag before the time reaches the material, so sources can tell
            // playback from a still frame.
            playTime.setReverse(isPlay);

            material.updatePlayTime(playTime);

            frameUpdating = false; //完毕状态

            // Runs after the material has its new time; the throttle may drop this request.
            notifyRenderFrame();

            // Preload runs off the frame thread, so a slow search or load does not delay drawing.
            if (!isRunLoading) {
                preLoadExecutor.execute(() -> {
                    isRunLoading = true;
                    updatePreloadPartList();
                    buildPreloadSource();
                    preloadParts();
                    isRunLoading = false;
                });
            }
        }

        //更新素材 加载素材
        private void updatePreloadPartList() {
            if (playTime.isMute()) {  //如果是静止状态。则不需要加负载载即将播放素材
                if (preloadParts.size() > 0) {
                    for (MediaPart2 mediaPart : preloadParts) {
                        freeSource(mediaPart);
                    }
                    preloadParts.clear();
                }
                return;
            }
            // While playing, the list is replaced with whatever the preload searcher collects for
            // the current clock.
            preloadSearcher.setPlayOptions(playTime);
            projectX.getRootMaterial().acceptAction(preloadSearcher);
            List<MediaPart2> mediaParts = preloadSearcher.getCollected();
            preloadParts.clear();
            preloadParts.addAll(mediaParts);

            if (preloadUpdateListener != null) {
                // The listener receives the live list, which later passes clear and refill.
                preloadUpdateListener.onPreloadPastList(preloadParts);
            }
        }

        public void clearNowPlayParts() {
            nowFramePlayParts.clear();
        }

        /**
         * Parts still on screen stay loaded; only those that are preloaded and not visible are
         * unloaded.
         */
        public void clearPreloadParts() {
            preLoadExecutor.execute(() -> {
                for (MediaPart2 part : preloadParts) {
                    if (nowFramePlayParts.contains(part)) continue;
                    freeSource(part);
                }
                preloadParts.clear();
            });
        }

        public void postRun(Runnable runnable) {
            mRun.add(runnable);
        }

        public void postUpdateMaterialTime() {
            postRun(this::updateMaterialTime);
        }

        /**
         * Forgets the visible parts without unloading them.
         */
        public void reset() {
            clearNowPlayParts();
        }

        @Override
        public void run() {
            super.run();

            while (run) {
                // Posted tasks run before the clock check, so a requested update, pause or resume
                // happens ahead of this pass's redraw.
                while (!mRun.isEmpty()) {
                    Runnable poll = mRun.poll();
                    if (poll != null) {
                        poll.run();
                    }
                }

                // Nothing is redrawn while the clock stands still, apart from posted tasks.
                if (framePlayTime != playTime.getPlayTime()) {  //播放时间变化时刷新画面
                    framePlayTime = playTime.getPlayTime();
                    updateMaterialTime();

                    if (playTestThread != null) {
                        // A successful redraw ends any stall pause.
                        playTestThread.rePlay();
                    }
                }

                sleepFunc(playSleepTime);
            }
            /*线程结束后数据回收*/
            onStop();
        }

        /**
         * 所有正在播放的 FFMediaSources 进入运行状态
         */
        public void unWaitFFPlaySources() {
            // Runs on the frame thread, so the set of visible parts cannot change while it is
            // iterated.
            postRun(() -> {
                for (MediaPart2 part : nowFramePlayParts) {
                    if (part != null) {
                        MediaSource mediaSource = part.getMediaSource();
                        if (mediaSource instanceof FFSourceControl) {
                            ((FFSourceControl) mediaSource).resume();
                        }
                    }
                }
            });
        }

        /**
         * 所有正在播放的 FFMediaSources 进入等待状态
         */
        public void waitFFPlaySources() {
            // Runs on the frame thread; only parts visible at that moment are paused.
            postRun(() -> {
                for (MediaPart2 part : nowFramePlayParts) {
                    if (part != null) {
                        MediaSource mediaSource = part.getMediaSource();
                        if (mediaSource instanceof FFSourceControl) {
                            ((FFSourceControl) mediaSource).pause();
                        }
                    }
                }
            });
        }
    }

    //音频帧数据运算线程 这个不一样，独立运行，模拟PTS 调度音视频发生
    private class AudioReadThread extends BaseThread {

        /**
         * How far, in ms, audio decoding runs ahead of the play clock.
         */
        private final long preloadTime = 1000;

        /**
         * The pts in ms given to the next decoded chunk. The write callback advances it, and seek
         * resets it.
         */
        private double audioReadTime;
        private final long audioSleepTime = playSleepTime;
        /**
         * Step in ms by which the audio clock advances per material update.
         */
        private final long addReadTime = 200;

        private final List<MediaPart2> nowAudioPlayParts;
        private final TimeActionCollector audioSearcher;
        /**
         * A separate audio clock in AUDIO mode, running ahead of playTime so that samples are
         * decoded before they are due.
         */
        private final PlayOptions audioSyncTime;
        private final Queue<Runnable> mRun;

        /**
         * Stamps each chunk with audioReadTime and then advances it by the chunk length; a length
         * of 4410 adds 100 ms. A null chunk still advances the time.
         */
        private final AudioDecodeExecutor.AudioWriteSubscribe writeSubscribe;

        public AudioReadThread() {
            super("Audio Read Thread");
            nowAudioPlayParts = new CopyOnWriteArrayList<>();
            audioSearcher = new TimeActionCollector();
            audioSyncTime = new PlayOptions();
            audioSyncTime.setMode(PlayOptions.PlayMode.AUDIO);

            mRun = new LinkedBlockingQueue<>();
            writeSubscribe = (samples, length) -> {
                if (samples != null) {
                    AudioSamples audioSamples = new AudioSamples();
                    audioSamples.samples = samples;
                    audioSamples.pts = audioReadTime;
                    synchronized (sampleFifo) {
                        sampleFifo.add(audioSamples);
                    }
                }
                // 每个采样的毫秒数（44.1kHz）
                audioReadTime += length * 0.022675736961451247;
            };
        }

        private void onStop() {
            for (MediaPart2 part : nowAudioPlayParts) {
                freeSource(part);
            }

            MediaSourcePool.getInstance().releaseAudioAndImagePools();
        }

        /**
         * Adjusts bindings the same way as the frame thread, but at the audio clock, and releases
         * the audio and image pools on any change.
         */
        private void updateMaterialTime() {
            audioDecodeExecutor.checkAudioDeviceValid();

            Material material = projectX.getRootMaterial();
            audioSearcher.setPlayOptions(audioSyncTime);
            material.acceptAction(audioSearcher);
            List<MediaPart2> mediaParts = audioSearcher.getCollected();

            boolean isFreeIdle = false;
            for (MediaPart2 part : nowAudioPlayParts) {
                if (!mediaParts.contains(part)) {
                    freeSource(part);
                    isFreeIdle = true;
                }
            }
            for (MediaPart2 part : mediaParts) {
                if (!nowAudioPlayParts.contains(part)) {
                    bindingSource(part);
                    isFreeIdle = true;
                }
            }

            if (isFreeIdle) {
                MediaSourcePool.getInstance().releaseAudioAndImagePools();
            }

            clearNowPlayParts();

            nowAudioPlayParts.addAll(mediaParts);

            // The callback is set before the material update, so samples produced during it go
            // into sampleFifo.
            audioDecodeExecutor.setAudioWriteSubscriber(writeSubscribe);
            material.updatePlayTime(audioSyncTime);
        }

        public void clearNowPlayParts() {
            nowAudioPlayParts.clear();
        }

        public void postRun(Runnable runnable) {
            mRun.add(runnable);
        }

        public void postUpdateMaterialTime() {
            postRun(this::updateMaterialTime);
        }

        /**
         * Unlike clearNowPlayParts, this unloads the parts first.
         */
        public void reset() {
            for (MediaPart2 part : nowAudioPlayParts) {
                freeSource(part);
            }
            clearNowPlayParts();
        }

        @Override
        public void run() {
            super.run();
            while (run) {
                while (!mRun.isEmpty()) {
                    Runnable poll = mRun.poll();
                    if (poll != null) {
                        poll.run();
                    }
                }

                // Catches the audio clock up to 1000 ms past playTime in 200 ms steps. For
                // example, with a clock of 3000 and audio at 3500, the limit is 4000 and the steps
                // are 3700, 3900 and 4100, which gives three updates.
                if (isPlay) { //在播放状态中
                    //每个循环都固定时间 方便控制
                    long maxReadTime = playTime.getPlayTime() + preloadTime;
                    long nowReadTime = audioSyncTime.getPlayTime();
                    while (nowReadTime < maxReadTime) {
                        nowReadTime += addReadTime;
                        audioSyncTime.setPlayTime(nowReadTime);
                        updateMaterialTime();
                    }
                }
                sleepFunc(audioSleepTime);
            }
            /*线程结束后数据回收*/
            onStop();
        }

        /**
         * Runs on the playActionExecutor thread, not on this thread.
         */
        public void seek(long timeMs) {
            audioSyncTime.setPlayTime(timeMs);
            audioReadTime = timeMs;
            // The project's mix track (the root's media part) moves to the seek time too.
            projectX.getRootMaterial().getMediaPart().getMediaSource().fetchFrameCached(new PlayOptions().setPlayTime(timeMs));
            // Drops samples decoded for the old position.
            synchronized (sampleFifo) {
                sampleFifo.clear();
            }
        }
    }

    //需要同步数据到底层的线程
    private class AudioPlayThread extends BaseThread {

        public AudioPlayThread() {
            super("Audio Play Thread");
        }

        public void reset() {
            synchronized (sampleFifo) {
                sampleFifo.clear();
            }
        }

        @Override
        public void run() {
            super.run();
            while (run) {
                // Sleeps first on every pass, including passes skipped while paused or empty.
                sleepFunc(playSleepTime);
                if (!isPlay) continue;
                if (sampleFifo.isEmpty()) continue;

                while (!sampleFifo.isEmpty()) {

                    AudioSamples samples;
                    synchronized (sampleFifo) {
                        samples = sampleFifo.peek();
                        if (samples == null) break;
                        // Samples due more than 10 ms ahead wait; earlier ones are removed. Of
                        // those, only samples within 200 ms of the clock are written. For example,
                        // with a clock of 5000, pts 5005 is written, 5012 waits, and 4700 is
                        // removed and dropped.
                        if (samples.pts >= playTime.getPlayTime() + 10) {
                            break;
                        }
                        sampleFifo.remove(samples);
                        if (Math.abs(samples.pts - playTime.getPlayTime()) < 200) {  //偏差判定
                            audioDecodeExecutor.asyWriteSamples(samples.samples);
                        }
                    }
                }
            }

            // On exit, queued samples are discarded.
            sampleFifo.clear();
        }
    }

    /**
     * A decoded audio chunk and its pts in ms on the audio timeline.
     */
    public static class AudioSamples {
        byte[] samples;
        double pts;
    }

    /**
     * The run flag is true from construction and turns false on stopRun. Subclass loops check it once
     * per pass.
     */
    private static abstract class BaseThread extends Thread {

        boolean run = true;

        public BaseThread(String name) {
            super(name);
        }

        public boolean isRun() {
            return run;
        }

        @Override
        public void run() {
            super.run();
        }

        /**
         * A non-positive time returns at once. An interrupt is printed and the caller's loop goes
         * on, so a stopped thread exits only at its next flag check.
         */
        void sleepFunc(long timeMs) {
            if (timeMs <= 0) return;
            try {
                Thread.sleep(timeMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        void stopRun() {
            run = false;
        }
    }

    /**
     * onLoading fires after a stall of more than a second, and onLoaded when that stall ends or
     * the player is paused.
     */
    public interface PlayLoadingListener {

        void onLoading();

        void onLoaded();
    }

    /**
     * onPause and onPlay come from TimeThread on whichever thread pauses or plays; onPlayBack
     * fires at the project end when looping is off.
     */
    public interface PlayListener {
        void onPause();

        void onPlay();

        void onPlayBack();
    }

    /**
     * Called on the preload executor with the live preload list.
     */
    public interface PreloadUpdateListener {
        void onPreloadPastList(List<MediaPart2> mediaParts);
    }
}
