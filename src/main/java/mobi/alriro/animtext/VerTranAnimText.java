package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.animtext.CharAnim.CharStyle;

/**
 * The text rises into its box from below in 500 ms and leaves upwards in the last 500 ms; what
 * lies outside the box is clipped.
 */
public class VerTranAnimText extends AnimText {
    private static final long SLIDE = 500;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(height);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator in = ObjectAnimator.ofFloat(charAnim, "offsety", height, 0);
        in.setDuration(SLIDE);
        charAnim.addStartAnim(in);
        charAnim.setStartAnimDuration(SLIDE);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator out = ObjectAnimator.ofFloat(charAnim, "offsety", 0, -height);
        out.setDuration(SLIDE);
        charAnim.addEndAnim(out);
        charAnim.setEndAnimDuration(SLIDE);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetY(height);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetY(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharStyle charStyle, int index) {
        ObjectAnimator in = ObjectAnimator.ofFloat(charStyle, "offsetY", height, 0);
        in.setDuration(SLIDE);
        charStyle.addStartAnim(in);
        charStyle.setStartAnimDuration(SLIDE);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, CharStyle charStyle, int index) {
        ObjectAnimator out = ObjectAnimator.ofFloat(charStyle, "offsetY", 0, -height);
        out.setDuration(SLIDE);
        charStyle.addEndAnim(out);
        charStyle.setEndAnimDuration(SLIDE);
    }

    @Override
    public long getStartAnimDuration() {
        return SLIDE;
    }
}
