package mobi.alriro.animtext;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;

import mobi.alriro.animtext.CharAnim.CharStyle;

public class BorderChaseAnimText extends AnimText {
    /**
     * Stagger added to each char's border start; it grows by 100 for every char built and
     * restarts at the first char of each build.
     */
    private long delay;

    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime() - 100;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    protected void iniDefaultCharAnimState(CharStyle charStyle) {
    }

    protected void iniStartCharAnimState(CharStyle charStyle) {
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    protected void onBuilderEndAnimation(CharStyle charStyle, int index) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // The border colour moves to blue over 300 ms, starting at 1000 plus the stagger. For
        // example, the third char of each build starts at 1200.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charAnim, "borderColor", Color.BLUE);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.setDuration(300);
        if (index == 0) {
            delay = 0;
        }
        objectAnimator.setStartDelay(1000 + delay);
        charAnim.addStartAnim(objectAnimator);
        charAnim.setUseBorder(true);
        // Equals getSuggestedTime; with 5 chars this is 1200 + 1000 + 100 = 2300.
        charAnim.setStartAnimDuration(1200 + 200 * getCharSize() + 100);
        charAnim.setForeverLoopAnim(true);
        delay += 100;
    }

    protected void onBuilderStartAnimation(CharStyle charStyle, int index) {
    }

    @Override
    public long getSuggestedTime() {
        return 1200 + 200 * getCharSize() + 100;
    }

    @Override
    public long getCharStyleStartAnimDuration() {
        return 0;
    }
}
