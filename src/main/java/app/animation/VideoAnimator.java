/*
 * Base for crop animations: create picks a subclass by VideoAnimBuilderType, setTarget stores the
 * TransformState2 and lets the subclass add ObjectAnimators, and seek sets their play times
 * directly and then calls applyMatrix.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;

public abstract class VideoAnimator {
    protected TransformState2 target;
    protected List animators = new ArrayList();

    /**
     * A type with no case here returns null, and a null type throws NullPointerException from the
     * enum switch.
     */
    public static VideoAnimator create(VideoAnimBuilderType type) {
        VideoAnimator animator = null;
        switch (type) {
            case LEFT:
                animator = new LeftAnimator();
                break;
            case RIGHT:
                animator = new RightAnimator();
                break;
            case LEFT_TOP:
                animator = new LeftTopAnimator();
                break;
            case RIGHT_BOTTOM:
                animator = new RightBottomAnimator();
                break;
            case ZOOM_BIG:
                animator = new ZoomBigAnimator();
                break;
            case ZOOM_MIN:
                animator = new ZoomMinAnimator();
                break;
        }
        return animator;
    }

    public void setTarget(TransformState2 target) {
        this.target = target;
    }

    /**
     * Duration is read from the target, so it must be set on the state before setTarget; zero or
     * less leaves the animator's own defaults.
     */
    protected void applyDuration(ValueAnimator animator, TransformState2 target) {
        double duration = target.getDuration();
        if (duration > 0) {
            animator.setDuration((long) duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
        }
    }

    /**
     * setCurrentPlayTime makes each ObjectAnimator call its named setter, such as
     * setTranslateXCrop, on the state. Positions before an animator's start delay leave it
     * untouched; with delay 200, pos 500 gives play time 300. An exception is printed and the
     * matrix is still applied.
     */
    public synchronized void seek(long pos) {
        if (animators != null) {
            try {
                Iterator<ValueAnimator> iterator = animators.iterator();
                while (iterator.hasNext()) {
                    ValueAnimator vd = iterator.next();
                    if (pos >= vd.getStartDelay()) {
                        vd.setCurrentPlayTime(pos - vd.getStartDelay());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (target != null) {
                target.applyMatrix();
            }
        }
    }
}
