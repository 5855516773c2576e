/*
 * Base View for a horizontally scrolling timeline of material tracks; subclasses supply layout,
 * drawing, gestures and change listeners through abstract hooks called from iniView and the update
 * paths. Time and pixels convert through pxTimeScale, and xScroll is the canvas offset shown at
 * startLocation, half the screen width. Project events are diffed on disposeExecutor into the
 * three change listeners. Scrolling and playback run as self-reposting frame loops on handler,
 * each repainting the view. Scroll animations chain through mAnimRuns, and play follows playerTime
 * until it is paused, reset by setProgress or hidden.
 */
package biz.renvania.materialtracks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import anim.AnimProgressCallback;
import executor.DisposeExecutor;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;

import util.DensityUtil;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.material.RootMaterial;

abstract public class MaterialTracksView extends View implements ProjectX.ProjectEventListener {

    /**
     * Bound to the looper of the thread that constructs the view; every frame loop and repaint is
     * posted here.
     */
    protected Handler handler = new Handler(Looper.myLooper());

    protected PlayOptions playerTime;

    protected float pxTimeScale;
    protected float trackWidth;

    protected ProjectX projectX;
    protected RootMaterial rootMaterial;

    protected long nowTime;

    protected boolean isOnScale;
    protected boolean isIgnoreUpdate;

    /**
     * Canvas offset in pixels; checkScrollLimit and alignmentXScroll pull xScroll back into
     * 0..trackWidth and yScroll into minYScroll..maxYScroll.
     */
    private double xScroll = 0F;
    private double yScroll = 0F;

    protected boolean xScrolling = false;

    protected float maxYScroll;
    protected float minYScroll;
    protected float scrollMoveLimit = 5F;

    protected GestureDetector.SimpleOnGestureListener gestureListener;
    protected GestureDetector mGesture; //手势控制器
    protected ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;
    protected ScaleGestureDetector mScaleDetector;

    /**
     * True while an animScrollBy loop runs; clearing it ends that loop on its next frame.
     */
    protected boolean isAnimScrolling;

    /**
     * Set while animatePanBy is pulling the scroll back into range; it works the same way for that
     * loop.
     */
    protected boolean isAnimCheckScrolling;
    /**
     * Scroll animations requested while one was running; a finishing animScrollBy loop polls and
     * runs one entry.
     */
    protected final Queue<Runnable> mAnimRuns = new LinkedBlockingQueue<Runnable>();

    protected MaterialDiffListener.MaterialListener videoChangeListener;
    protected MaterialDiffListener.MaterialListener mixChangeListener;
    protected MaterialDiffListener.MaterialListener audioChangeListener;
    protected MaterialDiffListener materialTrackLayer;
    protected ValueAnimator playAnimator;

    protected DisposeExecutor disposeExecutor;

    private float startLocation;

    /**
     * Read by the play loop on every frame; pause only sets it, and play resets it.
     */
    private volatile boolean isPaused = false;

    protected boolean isUpdateFromRestore;

    public MaterialTracksView(Context context) {
        this(context, null);
    }

    public MaterialTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }


    /**
     * Example: density 3.0 turns 10 dp into 30 px.
     */
    protected static float dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dipValue * scale;
    }

    /**
     * Runs from the constructor, so the subclass overrides called here execute before the
     * subclass's own field initializers. onIniView comes last, after the detectors and
     * disposeExecutor exist.
     */
    protected void iniView() {
        gestureListener = getGestureListener();
        scaleListener = getScaleListener();

        videoChangeListener = getVideoChangeListener();
        mixChangeListener = getMixChangeListener();
        audioChangeListener = getAudioChangeListener();

        mGesture = new GestureDetector(getContext(), gestureListener); //系统手势识别：长按/singleup/doubleup/down/pinch/scroll/showpress/tap/fling
        mScaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        startLocation = DensityUtil.getScreenWidth(getContext()) / 2F;

        disposeExecutor = new DisposeExecutor();

        onIniView();
    }

    protected abstract ScaleGestureDetector.SimpleOnScaleGestureListener getScaleListener();

    protected abstract GestureDetector.SimpleOnGestureListener getGestureListener();

    protected abstract MaterialDiffListener.MaterialListener getVideoChangeListener();

    protected abstract MaterialDiffListener.MaterialListener getMixChangeListener();

    protected abstract MaterialDiffListener.MaterialListener getAudioChangeListener();

    protected abstract void onIniView();

    protected abstract void onUpdateKeyDetector();

    protected abstract void onUpdateTrackData();

    protected abstract void onPanBy();

    protected abstract void onUpdatePlayTime();

    protected abstract void onIniTracks();

    /**
     * Tracks are built first, then a MATERIAL_CHANGE event tagged cancel_save_to_draft is sent to
     * the project's listeners.
     */
    public void iniTracks(ProjectX projectX) {
        this.projectX = projectX;
        onIniTracks();
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
    }

    protected abstract void onAdjustNowPlayFrame();

    protected abstract void onSetProgress(long nowTime);

    protected abstract void onUpdateVideoCount();

    protected abstract void onUpdateMixOrAudioCount();

    @Override
    public void onUpdate(ProjectX project, ProjectX.ProjectEvent projectEvent) {
        if (projectEvent == ProjectX.ProjectEvent.START_RESTORE_FROM_MEMENTO) {
            isIgnoreUpdate = true;
        }
        if (projectEvent == ProjectX.ProjectEvent.FINISH_RESTORE_FROM_MEMENTO) {
            isIgnoreUpdate = false;
        }
        if (isIgnoreUpdate) {
            return;
        }
        if (materialTrackLayer != null) {
            // The work is queued on disposeExecutor, and only when a layer has been set.
            disposeExecutor.execute(() -> handleProjectUpdate(project, projectEvent));
        }
    }

    /**
     * The layer takes the event before any diff, so the diffs below run after it has been updated.
     */
    private void handleProjectUpdate(ProjectX project, ProjectX.ProjectEvent projectEvent) {
        materialTrackLayer.onUpdate(project, projectEvent);
        if (projectEvent == ProjectX.ProjectEvent.MATERIAL_CHANGE) {
            // isUpdateFromRestore stays set until the next MATERIAL_CHANGE, so the hooks below can
            // read it; the restore tag is cleared once it has been read.
            isUpdateFromRestore = "restore_from_draft".equals(projectEvent.getTag());
            if (isUpdateFromRestore) {
                projectEvent.clearTag();
            }
            int videoCount = materialTrackLayer.diffVideoMaterials(videoChangeListener);
            int mixedCount = 0;
            mixedCount += materialTrackLayer.diffMixMaterials(mixChangeListener);
            mixedCount += materialTrackLayer.diffAudioMaterials(audioChangeListener);
            // Only one hook runs: any video change takes precedence over mix or audio changes, and
            // onUpdateTrackData runs only when all diffs report zero.
            if (videoCount > 0) {
                onUpdateVideoCount();
            } else if (mixedCount > 0) {
                onUpdateMixOrAudioCount();
            } else {
                onUpdateTrackData();
            }
        }
    }


    /**
     * Example with trackWidth 1000: xScroll -20 gives xPanBy 20, which animates back; xScroll 1003
     * gives -3, which is applied at once.
     */
    protected void checkScrollLimit() {
        double xPanBy = 0;
        if (xScroll < 0) {
            xPanBy = -xScroll;
        }
        if (xScroll > trackWidth) {
            xPanBy = trackWidth - xScroll;
        }
        double yPanBy = 0;
        if (yScroll < minYScroll) {
            yPanBy = minYScroll - yScroll;
        }
        if (yScroll > maxYScroll) {
            yPanBy = maxYScroll - yScroll;
        }
        // Corrections of up to 5 px, or any correction while a scroll animation is running, are
        // applied at once; larger ones animate over 200 ms.
        if (Math.abs(xPanBy) > 5 || Math.abs(yPanBy) > 5) {
            if (isAnimScrolling || isAnimCheckScrolling) {
                xScroll += xPanBy;
                yScroll += yPanBy;
            } else {
                animatePanBy(xPanBy, yPanBy, 200L);
            }
        } else {
            xScroll += xPanBy;
            yScroll += yPanBy;
        }
    }

    /**
     * Each frame samples both animators at the elapsed time and pans only by the change since the
     * previous frame, so the movements add up to the requested offsets.
     */
    private void animatePanBy(double xPanBy, double yPanBy, long animDuration) {
        isAnimCheckScrolling = true;
        long startTime = System.currentTimeMillis();
        final ValueAnimator animX = ValueAnimator.ofFloat(0, (float) xPanBy);
        final ValueAnimator animY = ValueAnimator.ofFloat(0, (float) yPanBy);
        // A negative duration falls back to 300 ms.
        if (animDuration < 0) {
            animDuration = 300;
        }
        animX.setInterpolator(new DecelerateInterpolator());
        animY.setInterpolator(new DecelerateInterpolator());
        animX.setDuration(animDuration);
        animY.setDuration(animDuration);

        final long finalAnimDuration = animDuration;
        runInMainAndRepaint(new Runnable() {
            float last_x = 0;
            float last_y = 0;

            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long curTP = Math.min(finalAnimDuration, currentTime - startTime);
                animX.setCurrentPlayTime(curTP);
                animY.setCurrentPlayTime(curTP);
                float delta_x = (float) animX.getAnimatedValue();
                float delta_y = (float) animY.getAnimatedValue();
                panBy(delta_x - last_x, delta_y - last_y);
                last_x = delta_x;
                last_y = delta_y;
                //动画没结束就继续
                if (isAnimCheckScrolling && curTP < finalAnimDuration) {
                    runInMainAndRepaint(this);
                } else {
                    //动画结束
                    isAnimCheckScrolling = false;
                }
            }
        });
    }

    protected void adjustNowPlayFrame(double touchX) {
        if (projectX == null || projectX.getRootMaterial() == null) {
            return;
        }
        // touchX goes straight to pix2time, so here it is treated as a timeline pixel distance.
        long nowPlayTime = pix2time(touchX);
        setNowTime(nowPlayTime);
        onAdjustNowPlayFrame();
    }

    /**
     * Example: with pxTimeScale 100 px per second, 2500 ms maps to 250 px.
     */
    protected double time2pix(double time) {
        return time / 1000D * pxTimeScale;
    }

    /**
     * Cubic easing with t the elapsed time, b the start, c the change and d the duration: for t
     * 150, d 300, b 0 and c 255, easeIn gives 31.875, easeOut 223.125 and easeInOut 127.5.
     */
    protected double easeIn(double t, double b, double c, double d) {
        return c * (t /= d) * t * t + b;
    }

    protected double easeOut(double t, double b, double c, double d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    protected double easeInOut(double t, double b, double c, double d) {
        if ((t /= d / 2) < 1)
            return c / 2 * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }

    public double getXScroll() {
        return xScroll;
    }

    public void setXScroll(double xScroll) {
        this.xScroll = xScroll;
    }

    /**
     * playAnimator maps play time linearly onto 0..time2pix(duration), so within that range the
     * scroll equals time2pix(time); without an animator only nowTime changes.
     */
    public void setXScrollFromTime(long time) {
        setNowTime(time);

        if (playAnimator != null) {
            playAnimator.setCurrentPlayTime(time);
            setXScroll((Float) playAnimator.getAnimatedValue());
        }
    }

    public double getYScroll() {
        return yScroll;
    }

    public void setYScroll(double yScroll) {
        this.yScroll = yScroll;
    }

    /**
     * Inverse of time2pix, truncated toward zero: 250 px at 100 px/s gives 2500 ms.
     */
    protected long pix2time(double pix) {
        return (long) (pix / pxTimeScale * 1000D);
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
        onUpdateKeyDetector();
    }

    private void runAndInvalidate(Runnable task) {
        task.run();
        invalidate();
    }

    /**
     * Both overloads run the task and then invalidate on the handler's thread; the frame loops
     * repost themselves through these.
     */
    public void runInMainAndRepaint(Runnable task) {
        handler.post(() -> runAndInvalidate(task));
    }

    public void runInMainAndRepaint(Runnable task, long delayMillis) {
        handler.postDelayed(new Runnable() { //主线程中使用
            @Override
            public void run() {
                task.run();
                invalidate();
            }
        }, delayMillis);
    }

    /**
     * The setters do no range check; onPanBy fires only for a nonzero move.
     */
    protected void panBy(double deltaX, double deltaY) {
        setXScroll(xScroll + deltaX);
        setYScroll(yScroll + deltaY);

        if (deltaX != 0 || deltaY != 0) {
            onPanBy();
        }
    }

    public void scrollTracksBy(double deltaX, double deltaY) {
        panBy(deltaX, deltaY);
    }

    /**
     * With a scroll animation running, its flag is cleared so that loop ends on its next frame and
     * then runs this request from mAnimRuns; otherwise the animation starts now.
     */
    protected void scrollTracksBy(double deltaX, double deltaY, long duration) {
        if (isAnimScrolling) {
            isAnimScrolling = false;
            mAnimRuns.add(() -> queueAnimScrollBy(deltaX, deltaY, duration));
        } else {
            animScrollBy(deltaX, deltaY, duration);
        }
    }

    private void queueAnimScrollBy(double deltaX, double deltaY, long duration) {
        animScrollBy(deltaX, deltaY, duration);
    }

    public void animScrollBy(double deltaX, double deltaY, long animDuration) {
        animScrollBy(deltaX, deltaY, animDuration, null);
    }

    public void animScrollBy(double deltaX, double deltaY, long animDuration, Runnable callBack) {
        animScrollBy(deltaX, deltaY, animDuration, null, callBack);
    }

    /**
     * When given, progressCallback receives the eased 0..1 progress on every frame but the last.
     * animEndRun runs once at the end, before checkScrollLimit, and then one queued animation is
     * started.
     */
    public void animScrollBy(double deltaX, double deltaY, long animDuration, AnimProgressCallback progressCallback, final Runnable animEndRun) {
        isAnimScrolling = true;
        long startTime = System.currentTimeMillis();
        final ValueAnimator animX = ValueAnimator.ofFloat(0, (float) deltaX);
        final ValueAnimator animY = ValueAnimator.ofFloat(0, (float) deltaY);
        final ValueAnimator animProgress = progressCallback != null ? ValueAnimator.ofFloat(0, 1) : null;
        if (animDuration < 0) {
            animDuration = 300;
        }
        animX.setInterpolator(new DecelerateInterpolator());
        animY.setInterpolator(new DecelerateInterpolator());
        if (animProgress != null) {
            animProgress.setInterpolator(new DecelerateInterpolator());
            animProgress.setDuration(animDuration);
        }
        animX.setDuration(animDuration);
        animY.setDuration(animDuration);

        final long finalAnimDuration = animDuration;
        runInMainAndRepaint(new Runnable() {
            float last_x = 0;
            float last_y = 0;

            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long curTP = Math.min(finalAnimDuration, currentTime - startTime);
                animX.setCurrentPlayTime(curTP);
                animY.setCurrentPlayTime(curTP);
                if (animProgress != null) {
                    animProgress.setCurrentPlayTime(curTP);
                }
                float delta_x = (float) animX.getAnimatedValue();
                float delta_y = (float) animY.getAnimatedValue();
                float progress = animProgress != null ? (float) animProgress.getAnimatedValue() : 0;
                panBy(delta_x - last_x, delta_y - last_y);
                last_x = delta_x;
                last_y = delta_y;
                //动画没结束就继续
                if (isAnimScrolling && curTP < finalAnimDuration) {
                    if (progressCallback != null) {
                        progressCallback.onProgress(progress);
                    }
                    runInMainAndRepaint(this);
                } else {
                    //动画结束
                    isAnimScrolling = false;

                    if (animEndRun != null) {
                        animEndRun.run();
                    }
                    checkScrollLimit();
                    if (!mAnimRuns.isEmpty()) {
                        mAnimRuns.poll().run();
                    }
                }
            }
        });
    }

    /**
     * An overshoot past trackWidth larger than scrollMoveLimit animates back over 600 ms, and a
     * smaller one is applied at once; a negative offset always animates back to 0.
     */
    public void alignmentXScroll() {
        if (xScroll > trackWidth) {
            double delVertical = trackWidth - xScroll;
            if (Math.abs(delVertical) > scrollMoveLimit) {
                scrollTracksBy(delVertical, 0, 600);
            } else {
                scrollTracksBy(delVertical, 0);
                invalidate();
            }
        } else if (xScroll < 0) {
            scrollTracksBy(-xScroll, 0, 600);
        }
    }

    /**
     * Example: xScroll 400, startLocation 540 and touchX 600 give canvas x 460; canvasX2touchX
     * reverses it.
     */
    protected double touchX2canvasX(double touchX) {
        double x = xScroll;
        double w = startLocation;
        return x + touchX - w;
    }

    protected double canvasX2touchX(double canvasX) {
        double s = canvasX - xScroll;
        return s + startLocation;
    }

    protected double touchY2canvasY(double touchY) {
        double y = yScroll;
        return y + touchY;
    }

    public void setPlayerTime(PlayOptions playerTime) {
        this.playerTime = playerTime;
    }

    /**
     * Stops any scroll animation, then builds a linear animator over the root material's duration
     * that only maps time to x. The frame loop reads playerTime every 10 ms, so setPlayerTime and
     * rootMaterial must be set beforehand.
     */
    public void play() {
        if (isAnimScrolling) {
            isAnimScrolling = false;
        }
        if (getVisibility() != VISIBLE) {
            return;
        }
        long duration = rootMaterial.getDuration();
        if (duration < 0) {
            return;
        }
        playAnimator = ValueAnimator.ofFloat(0, (float) time2pix(duration));
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.setDuration(duration);
        isPaused = false;
        runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                // The loop ends on pause, when setProgress clears playAnimator or when the view is
                // hidden, and only another play call restarts it.
                if (isPaused) {
                    return;
                }
                if (null == playAnimator) {
                    return;
                }
                //播放状态更新自己的进度
                if (getVisibility() != VISIBLE) {
                    return;
                }
                setXScrollFromTime(playerTime.getPlayTime());
                onUpdatePlayTime();
                runInMainAndRepaint(this, 10);
            }
        });
    }


    public void pause() {
        isPaused = true;
    }

    /**
     * True from play() until pause() or setProgress().
     */
    public boolean isPlaying() {
        return playAnimator != null && !isPaused;
    }


    public void setProgress(long time) { //按照时间来移动X轴的动画
        // Clearing playAnimator ends any play loop, even when the view is hidden and the rest is
        // skipped.
        playAnimator = null;
        if (getVisibility() != VISIBLE) {
            return;
        }
        setNowTime(time);
        onSetProgress(time);
    }

    /**
     * Pixel length of the root material, used as the right scroll bound.
     */
    protected void updateTrackWidth() {
        if (rootMaterial != null) {
            trackWidth = (float) time2pix(rootMaterial.getDuration());
        }
    }

    public DisposeExecutor getDisposeExecutor() {
        return disposeExecutor;
    }

    /**
     * Clears the FrameLoader and BitmapCache objects returned by getInstance, not state held in
     * this view.
     */
    public void release() {
        FrameLoader.getInstance().release();
        BitmapCache.getInstance().clear(); // 清理bitmap 缓存
    }

    public float getStartLocation() {
        return startLocation;
    }

    public void setIgnoreUpdate(boolean ignoreUpdate) {
        isIgnoreUpdate = ignoreUpdate;
    }

    //重写父方法得到动画效果
    @Override
    public void setVisibility(int visibility) {
        // Any running animation is cleared before the show or hide animation is attached, and only
        // then does the visibility change.
        Animation animation = visibility == VISIBLE ?
                AnimationUtils.loadAnimation(getContext(), R.anim.show_anim)
                : AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);

        clearAnimation();
        setAnimation(animation);

        super.setVisibility(visibility);
    }

    public long getNowTime() {
        return nowTime;
    }
}
