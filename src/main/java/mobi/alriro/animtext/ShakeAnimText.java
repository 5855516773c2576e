package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.animtext.CharAnim.CharStyle;

/**
 * The characters shake sideways the whole time, a tenth of the text height each way, three times a
 * second; neighbours move against each other.
 */
public class ShakeAnimText extends AnimText {
    private static final long PERIOD = 300;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsetx(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsetx(0);
    }

    private float amplitude(CharAnim charAnim, int index) {
        float a = height / 10f;
        return index % 2 == 0 ? a : -a;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        float a = amplitude(charAnim, index);
        ObjectAnimator shake = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, -a, a, -a / 2, 0);
        shake.setDuration(PERIOD);
        charAnim.addStartAnim(shake);
        charAnim.setForeverLoopAnim(true);
        charAnim.setStartAnimDuration(PERIOD);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetX(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharStyle charStyle, int index) {
        float a = amplitude(charAnim, index);
        ObjectAnimator shake = ObjectAnimator.ofFloat(charStyle, "offsetX", 0, -a, a, -a / 2, 0);
        shake.setDuration(PERIOD);
        charStyle.addStartAnim(shake);
        charStyle.setForeverLoopAnim(true);
        charStyle.setStartAnimDuration(PERIOD);
    }

    @Override
    public long getStartAnimDuration() {
        return PERIOD;
    }
}
