/*
 * Same setup as LeftAnimator with the pan directions reversed: a 0.85 crop and one animator that
 * VideoAnimator.seek drives.
 */
package app.animation;

import android.animation.ObjectAnimator;

public class RightAnimator extends VideoAnimator {

    @Override
    public void setTarget(TransformState2 state) {
        super.setTarget(state);
        state.setScaleCrop(0.85f);
        ObjectAnimator animator;
        // At 90 or 270 degrees Y moves from 0.07499999 to -0.07499999 with X held at -0.07499999;
        // otherwise X moves from -0.07499999 to 0.07499999 with Y held.
        if (target.getRotation() == 90 || target.getRotation() == 270) {
            target.setTranslateXCrop(-0.07499999f);
            animator = ObjectAnimator.ofFloat(target, "translateYCrop", 0.07499999f, -0.07499999f);
            applyDuration(animator, target);
        } else {
            target.setTranslateYCrop(-0.07499999f);
            animator = ObjectAnimator.ofFloat(target, "translateXCrop", -0.07499999f, 0.07499999f);
            applyDuration(animator, target);
        }
        animators.add(animator);
    }
}
