/*
 * Animates scaleCrop from 1 down by 0.03 per whole second of duration; 5000 or 5999 ms both give 1
 * to 0.85.
 */
package app.animation;

import android.animation.ObjectAnimator;

public class ZoomBigAnimator extends VideoAnimator {

    @Override
    public void setTarget(TransformState2 state) {
        super.setTarget(state);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "scaleCrop", 1f, 1 - (float) (target.getDuration() / 1000) * 0.03f);
        applyDuration(animator, target);
        animators.add(animator);
    }
}
