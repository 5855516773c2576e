/*
 * Zooms the crop to 0.85 and pans it diagonally by animating both crop translations at once; both
 * animators get the same duration, so seek moves them in step.
 */
package app.animation;

import android.animation.ObjectAnimator;

public class LeftTopAnimator extends VideoAnimator {

    @Override
    public void setTarget(TransformState2 state) {
        super.setTarget(state);
        state.setScaleCrop(0.85f);
        ObjectAnimator animatorX, animatorY;
        // Rotation 90 or 270 runs X and Y from 0.07499999 to -0.07499999; other angles reverse X
        // to run from -0.07499999 to 0.07499999 while Y keeps its direction.
        if (target.getRotation() == 90 || target.getRotation() == 270) {
            animatorX = ObjectAnimator.ofFloat(target, "translateXCrop", 0.07499999f, -0.07499999f);
            applyDuration(animatorX, target);
            animatorY = ObjectAnimator.ofFloat(target, "translateYCrop", 0.07499999f, -0.07499999f);
            applyDuration(animatorY, target);
        } else {
            animatorX = ObjectAnimator.ofFloat(target, "translateXCrop", -0.07499999f, 0.07499999f);
            applyDuration(animatorX, target);
            animatorY = ObjectAnimator.ofFloat(target, "translateYCrop", 0.07499999f, -0.07499999f);
            applyDuration(animatorY, target);
        }

        animators.add(animatorX);
        animators.add(animatorY);
    }
}
