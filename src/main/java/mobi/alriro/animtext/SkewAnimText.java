package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * The characters come in leaning hard to the right and fading in, and straighten up one after
 * another, 80 ms apart, each in 300 ms.
 */
public class SkewAnimText extends AnimText {

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setSkew(0f);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setSkew(-1f);
        charAnim.setAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator skew = ObjectAnimator.ofFloat(charAnim, "skew", -1f, 0f);
        skew.setDuration(300);
        skew.setStartDelay(80L * index);
        charAnim.addStartAnim(skew);
        ObjectAnimator fade = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        fade.setDuration(300);
        fade.setStartDelay(80L * index);
        charAnim.addStartAnim(fade);
        charAnim.setStartAnimDuration(80L * index + 300);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    public long getStartAnimDuration() {
        return 80L * getCharSize() + 300;
    }
}
