/*
 * Reveals characters one after another in reading order by fading both text alpha and border alpha
 * from 0 to 255 over 100 ms each, then hides them one after another with 50 ms fades. The stagger
 * comes from running counters, not from index. Each builder call uses the current delay and then
 * advances it, so the builders must run once per character in order. reBuilderAnimation resets all
 * four counters to 0 before the base rebuild, and the CharAnim and CharAnim.CharStyle passes keep
 * separate counters.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class RevealAnimText extends AnimText {
    /**
     * The next character's fade-in delay, advanced by animTime/getCharSize() after each call;
     * delayEnd does the same for fade-outs.
     */
    private long delay = 0;
    private long delayEnd = 0;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setBorderAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
        charAnim.setBorderAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", new int[]{0, 255});
        alphaAnim.setDuration(100);
        alphaAnim.setStartDelay(delay);
        charAnim.addStartAnim(alphaAnim);
        // The character's span ends when its fade ends, at delay plus 100 ms.
        charAnim.setStartAnimDuration(delay + 100);

        ValueAnimator borderAnim = ObjectAnimator.ofInt(charAnim, "borderAlpha", new int[]{0, 255});
        borderAnim.setDuration(100);
        borderAnim.setStartDelay(delay);
        charAnim.addStartAnim(borderAnim);
        charAnim.setStartAnimDuration(delay + 100);

        // With animTime 1600 and 4 characters, d is 400, so the delays are 0, 400, 800 and 1200
        // ms. If animTime is smaller than the count, d is 0 and all characters start together.
        long d = (animTime / getCharSize());
        if (d > 0) {
            delay += d;
        }
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", new int[]{255, 0});
        alphaAnim.setDuration(50);
        alphaAnim.setStartDelay(delayEnd);
        charAnim.addEndAnim(alphaAnim);
        ValueAnimator borderAnim = ObjectAnimator.ofInt(charAnim, "borderAlpha", new int[]{255, 0});
        borderAnim.setDuration(50);
        borderAnim.setStartDelay(delayEnd);
        charAnim.addEndAnim(borderAnim);


        // Every character reports half of animTime as its end span, whatever its own delay.
        charAnim.setEndAnimDuration(animTime / 2);
        // Spreads the fade-outs over half of animTime less 150 ms. With animTime 1600 and 4
        // characters this is 650/4 = 162, giving delays of 0, 162, 324 and 486 ms. When the result
        // is not positive, all characters fade out together.
        long d = (animTime / 2 - 100 - 50) / getCharSize();
        if (d > 0) {
            delayEnd += d;
        }
    }

    @Override
    public long getSuggestedTime() {
        return 3200;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        return animTime;
    }

    @Override
    public long getCharStyleStartAnimDuration() {
        return animTime;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(255);
        charStyle.setBorderAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(0);
        charStyle.setBorderAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharAnim.CharStyle charStyle, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha", new int[]{0, 255});
        alphaAnim.setDuration(100);
        alphaAnim.setStartDelay(charDelay);
        charStyle.addStartAnim(alphaAnim);
        charStyle.setStartAnimDuration(charDelay + 100);

        ValueAnimator borderAnim = ObjectAnimator.ofInt(charStyle, "borderAlpha", new int[]{0, 255});
        borderAnim.setDuration(100);
        borderAnim.setStartDelay(charDelay);
        charStyle.addStartAnim(borderAnim);
        charStyle.setStartAnimDuration(charDelay + 100);

        long d = (animTime / getCharSize());
        if (d > 0) {
            charDelay += d;
        }
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, CharAnim.CharStyle charStyle, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha", new int[]{255, 0});
        alphaAnim.setDuration(50);
        alphaAnim.setStartDelay(charDelayEnd);
        charStyle.addEndAnim(alphaAnim);
        ValueAnimator borderAnim = ObjectAnimator.ofInt(charStyle, "borderAlpha", new int[]{255, 0});
        borderAnim.setDuration(50);
        borderAnim.setStartDelay(charDelayEnd);
        charStyle.addEndAnim(borderAnim);


        charStyle.setEndAnimDuration(animTime / 2);
        long d = (animTime / 2 - 100 - 50) / getCharSize();
        if (d > 0) {
            charDelayEnd += d;
        }
    }

    private long animTime;

    @Override
    public void reBuilderAnimation() {
        delay = 0;
        delayEnd = 0;
        charDelay = 0;
        charDelayEnd = 0;
        // Half of time, capped at 1600 ms, half the 3200 ms suggestion; e.g. time 10000 gives
        // 1600.
        animTime = Math.min(time / 2, getSuggestedTime() / 2);
        super.reBuilderAnimation();
    }

    /**
     * Counters for the CharStyle pass, reset with the others in reBuilderAnimation.
     */
    private long charDelay = 0;
    private long charDelayEnd = 0;

}
