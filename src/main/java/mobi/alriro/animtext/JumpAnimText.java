/*
 * Makes the chars hop one after another. Each char rises by its font spacing in 100 ms and drops
 * back in 100 ms, and each next char starts later. Char layers run the same hop with their own
 * stagger counter. reBuilderAnimation zeroes both counters first, because the build hooks add to
 * them on every call.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.animtext.CharAnim.CharStyle;

/**
 * 逐个文字跳动动画效果
 */
public class JumpAnimText extends AnimText {
    private long charStyleDelay;
    private long delay;
    private long animTime;

    @Override
    public long getSuggestedTime() {
        return 1200;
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

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        float offset = charAnim.getPaint().getFontSpacing()*1f;
        // The stagger step d is (animTime - 200) / char count, with animTime capped at 1200. With
        // time 1000 and 5 chars, d is 160, so the chars start at 0, 160, 320, 480 and 640. The
        // first char drops at 100, and the second rises at 110 and drops at 210.
        animTime = Math.min(time, getSuggestedTime());
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsety", 0, -offset);
        objectAnimator.setDuration(100);
        // Up for 100 ms, then down for 100 ms, both starting 50 ms before the char's stagger
        // point, but never before 0.
        objectAnimator.setStartDelay(delay - 50);
        charAnim.addStartAnim(objectAnimator);


        objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsety", -offset, 0);
        objectAnimator.setDuration(100);
        objectAnimator.setStartDelay(Math.max(delay - 50, 0) + 100);
        charAnim.addStartAnim(objectAnimator);
        // The char's run ends 200 ms after its stagger point.
        charAnim.setStartAnimDuration(200 + delay);
        charAnim.setForeverLoopAnim(false);
        long d = (animTime - 200) / getCharSize();
        // When time is 200 or less, d is not positive and all chars hop together.
        if (d > 0) {
            delay += d;
        }
    }

    @Override
    public void reBuilderAnimation() {
        delay = 0;
        charStyleDelay = 0;
        // Both counters must be zero before the base loop runs, or a second rebuild would continue
        // the stagger from the first.
        super.reBuilderAnimation();
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetY(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setOffsetY(0);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, CharStyle charStyle, int i) {

    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharStyle charStyle, int i) {
        float offset = charAnim.getPaint().getFontSpacing() * 1f;
        animTime = Math.min(time, getSuggestedTime());
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(charStyle, "offsetY", 0, -offset);
        objectAnimator.setDuration(100);
        objectAnimator.setStartDelay(charStyleDelay - 50);
        charStyle.addStartAnim(objectAnimator);


        objectAnimator = ObjectAnimator.ofFloat(charStyle, "offsetY", -offset, 0);
        objectAnimator.setDuration(100);
        objectAnimator.setStartDelay(Math.max(charStyleDelay - 50, 0) + 100);
        charStyle.addStartAnim(objectAnimator);
        charStyle.setStartAnimDuration(200 + charStyleDelay);
        charStyle.setForeverLoopAnim(false);
        long d = (animTime - 200) / getCharSize();
        if (d > 0) {
            // Advances once per layer built, so it counts across all layers of all chars in build
            // order.
            charStyleDelay += d;
        }

    }

    @Override
    public long getCharStyleStartAnimDuration() {
        return getSuggestedTime();
    }

    /**
     * Both totals report the 1200 ms cap, whatever the duration.
     */
    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime();
    }
}
