package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.animtext.CharAnim.CharStyle;

/**
 * The characters drop in one after another from one text height above, fading in as they fall;
 * each starts 100 ms after the one before and takes 400 ms.
 */
public class FallAnimText extends AnimText {

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(-height);
        charAnim.setAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator fall = ObjectAnimator.ofFloat(charAnim, "offsety", -height, 0);
        fall.setDuration(400);
        fall.setStartDelay(100L * index);
        charAnim.addStartAnim(fall);
        ObjectAnimator fade = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        fade.setDuration(400);
        fade.setStartDelay(100L * index);
        charAnim.addStartAnim(fade);
        charAnim.setStartAnimDuration(100L * index + 400);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetY(-height);
        charStyle.setTextAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetY(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharStyle charStyle, int index) {
        ObjectAnimator fall = ObjectAnimator.ofFloat(charStyle, "offsetY", -height, 0);
        fall.setDuration(400);
        fall.setStartDelay(100L * index);
        charStyle.addStartAnim(fall);
        ObjectAnimator fade = ObjectAnimator.ofInt(charStyle, "textAlpha", 0, 255);
        fade.setDuration(400);
        fade.setStartDelay(100L * index);
        charStyle.addStartAnim(fade);
        charStyle.setStartAnimDuration(100L * index + 400);
    }

    @Override
    public long getStartAnimDuration() {
        return 100L * getCharSize() + 400;
    }

    @Override
    public long getSuggestedTime() {
        return getStartAnimDuration() + 1500;
    }
}
