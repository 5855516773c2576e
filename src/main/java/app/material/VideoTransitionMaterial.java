/*
 * Provides a transition effect between two clips, named by a GPU filter type and carrying min and
 * max durations that cloning and mementos copy. It observes the clip it is attached to. When that
 * clip's timing changes, it re-anchors itself to end at the clip's end, with a length capped by
 * computeOverlapDuration from the neighbouring clips and their transitions. onUpdatePlayTime turns
 * the play time into an eased progress from 0 to its duration, which getAnimatedProgress reads.
 * The updatingTiming flag suppresses timing notifications while the transition resets its own
 * start and end.
 */
package app.material;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.VideoTransMaterialMeo;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * 特效转场效果
 */
public class VideoTransitionMaterial extends Material implements MaterialObserver {

    protected GPUFilterType filterType;

    private long minDuration;
    private long maxDuration;

    private ValueAnimator animator;
    /**
     * Eased progress, between 0 and the duration, from the last onUpdatePlayTime call.
     */
    private long animatedProgress;

    public long getAnimatedProgress() {
        return animatedProgress;
    }

    @Override
    public VideoTransitionMaterial clone() {
        return (VideoTransitionMaterial) super.clone();
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public VideoTransitionMaterial(GPUFilterType filterType) {
        this.filterType = GPUFilterType.NOFILTER;
        this.filterType = filterType;
    }

    @Override
    public VideoTransitionMaterial splitByTime(long times) {
        return (VideoTransitionMaterial) super.splitByTime(times);
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new VideoTransitionMaterial(filterType);
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new VideoTransMaterialMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor materialAction) {
        materialAction.onVideoTransMaterial(this);
    }

    @Override
    protected void onClone(Material newObject) {
        super.onClone(newObject);
        if (!(newObject instanceof VideoTransitionMaterial)) {
            return;
        }
        VideoTransitionMaterial videoTransitionMaterial = (VideoTransitionMaterial) newObject;
        videoTransitionMaterial.minDuration = this.minDuration;
        videoTransitionMaterial.maxDuration = this.maxDuration;
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialMeo) {
        super.onCreateMemento(materialMeo);

        if (!(materialMeo instanceof VideoTransMaterialMeo)) {
            return;
        }
        VideoTransMaterialMeo videoTransMaterialMeo = (VideoTransMaterialMeo) materialMeo;
        videoTransMaterialMeo.setFilterType(filterType);
        videoTransMaterialMeo.setMinDuration(minDuration);
        videoTransMaterialMeo.setMaxDuration(maxDuration);
    }

    @Override
    protected void onIniMaterial() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialMeo) {
        super.onRestoreFromMemento(materialMeo);

        if (!(materialMeo instanceof VideoTransMaterialMeo)) {
            return;
        }
        VideoTransMaterialMeo videoTransMaterialMeo = (VideoTransMaterialMeo) materialMeo;
        filterType = videoTransMaterialMeo.getFilterType();
        minDuration = videoTransMaterialMeo.getMinDuration();
        maxDuration = videoTransMaterialMeo.getMaxDuration();
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {
        // The animator is rebuilt when it is missing or its duration no longer matches, so a
        // resized transition animates over its new length.
        if (animator == null || animator.getDuration() != getDuration()) {
            animator = ValueAnimator.ofInt(0, (int) getDuration());
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(getDuration());
        }
        // Play time is made relative to the transition start. Example: duration 1000 and time 250
        // give the accelerate-decelerate fraction cos(1.25π)/2+0.5 of about 0.146, so the progress
        // is 146. Time 500 gives 500.
        long time = playOptions.getPlayTime() - getStartTime();

        animator.setCurrentPlayTime(time);

        animatedProgress = (Integer) animator.getAnimatedValue();

    }

    @Override
    public void onMaterialUpdated(Material material, MaterialChange change) {

        if (change == MaterialChange.TIMING_CHANGE) {
            // 移动到对应的结束位置
            long endTime = material.getEndTime();
            // Example: clip end 5000, current length 1000 and overlap 800 give a start of 4200 and
            // an end of 5000.
            long duration = computeOverlapDuration(material);
            duration = Math.min(getDuration(), duration);
            // 起始时间等于结束时间-duration
            updatingTiming = true;
            // Any timing notification raised by these two setters is dropped by the override below
            // while the flag is set.
            setStartTime(endTime - duration);
            setEndTime(endTime);
            updatingTiming = false;
        }
    }

    /**
     * True only during the start and end reset in onMaterialUpdated.
     */
    private boolean updatingTiming;

    @Override
    protected void notifyUpdateMaterialTiming() {
        if (updatingTiming) {
            return;
        }
        super.notifyUpdateMaterialTiming();
    }

    private long currentDuration() {
        return getDuration();
    }

    /**
     * Caps the transition length using the clip's siblings in its parent. Each side gives half the
     * clip's duration when that side has no transition, or the clip's duration minus that
     * transition's length when it does. Example: a 4000 clip whose previous sibling has a 1000
     * transition gives 3000, and a 2000 next clip with none gives 1000, so the result is 1000. The
     * result is at least 1, and it is 1 when either parent is null.
     */
    private long computeOverlapDuration(Material overlapParent) {
        long duration = 1;
        Material overlapGrand = overlapParent.getParent();
        Material parent = getParent();
        if (overlapGrand != null && parent != null) {
            int index = overlapGrand.getIndexOfChild(overlapParent);
            Material preOverlap = overlapGrand.getChild(index - 1);
            Material nextOverlap = overlapGrand.getChild(index + 1);
            VideoTransitionMaterial preTrans = null;
            VideoTransitionMaterial nextTrans = null;
            if (preOverlap != null) {
                // Only the first transition observer of each neighbour is counted.
                for (int i = 0; i < preOverlap.getObserverCount(); i++) {
                    MaterialObserver observer = preOverlap.getObserver(i);
                    if (observer instanceof VideoTransitionMaterial) {
                        preTrans = (VideoTransitionMaterial) observer;
                        break;
                    }
                }
            }

            if (nextOverlap != null) {
                for (int i = 0; i < nextOverlap.getObserverCount(); i++) {
                    MaterialObserver observer = nextOverlap.getObserver(i);
                    if (observer instanceof VideoTransitionMaterial) {
                        nextTrans = (VideoTransitionMaterial) observer;
                        break;
                    }
                }
            }

            long mDuration = overlapParent.getDuration();
            long nextDuration = nextOverlap != null ? nextOverlap.getDuration() : 0;
            long preTransDuration = preTrans != null ? preTrans.getDuration() : 0;
            long nextTransDuration = nextTrans != null ? nextTrans.currentDuration() : 0;
            preTransDuration = preTransDuration == 0 ? mDuration / 2 : mDuration - preTransDuration;
            nextTransDuration = nextTransDuration == 0 ? nextDuration / 2 : nextDuration - nextTransDuration;
            duration = Math.min(preTransDuration, nextTransDuration);
            if (duration < 1) {
                duration = 1;
            }
        }

        return duration;
    }
}
