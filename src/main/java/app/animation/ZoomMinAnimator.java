/*
 * Reverse of ZoomBigAnimator: scaleCrop rises to 1 from 1 minus 0.03 per whole second, so 12000 ms
 * starts at 0.64.
 */
package app.animation;

import android.animation.ObjectAnimator;

public class ZoomMinAnimator extends VideoAnimator {

    @Override
    public void setTarget(TransformState2 state) {
        super.setTarget(state);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "scaleCrop", 1 - (float) (target.getDuration() / 1000) * 0.03f, 1f);
        applyDuration(animator, target);
        animators.add(animator);
    }
}
