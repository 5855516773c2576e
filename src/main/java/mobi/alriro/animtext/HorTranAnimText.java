package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.animtext.CharAnim.CharStyle;

/**
 * The text slides in from the left of its box in 500 ms and out to the right in the last 500 ms;
 * what lies outside the box is clipped.
 */
public class HorTranAnimText extends AnimText {
    private static final long SLIDE = 500;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsetx(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsetx(-width);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator in = ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0);
        in.setDuration(SLIDE);
        charAnim.addStartAnim(in);
        charAnim.setStartAnimDuration(SLIDE);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator out = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, width);
        out.setDuration(SLIDE);
        charAnim.addEndAnim(out);
        charAnim.setEndAnimDuration(SLIDE);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetX(-width);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetX(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharStyle charStyle, int index) {
        ObjectAnimator in = ObjectAnimator.ofFloat(charStyle, "offsetX", -width, 0);
        in.setDuration(SLIDE);
        charStyle.addStartAnim(in);
        charStyle.setStartAnimDuration(SLIDE);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, CharStyle charStyle, int index) {
        ObjectAnimator out = ObjectAnimator.ofFloat(charStyle, "offsetX", 0, width);
        out.setDuration(SLIDE);
        charStyle.addEndAnim(out);
        charStyle.setEndAnimDuration(SLIDE);
    }

    @Override
    public long getStartAnimDuration() {
        return SLIDE;
    }
}
