/*
 * Builds an entry animation in which each character slides in from the left by the full text width
 * while its alpha rises from 128 to 255. The last character moves first, and each earlier one
 * starts 300 ms after the one to its right. The same timing is built once on each CharAnim,
 * through "alpha" and "offsetx", and once on each CharAnim.CharStyle, through "textAlpha" and
 * "offsetX". No end animation is added.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class LeftEntry2AnimText extends AnimText {

    /**
     * Holds the CharAnim from the latest onBuilderStartAnimation call; each call overwrites it.
     */
    private CharAnim charAnim;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        // The rest state restores full alpha and zero offset, while the start state only hides the
        // character with alpha 0.
        charAnim.setAlpha(255);
        charAnim.setOffsetx(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        this.charAnim = charAnim;
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha",new int[]{128, 255});
        alphaAnim.setDuration(300);
        // Delay is 300*(n-index-1): with 4 characters, index 3 starts at 0 ms and index 0 at 900
        // ms.
        alphaAnim.setStartDelay(300*(getCharSize()-index-1));
        charAnim.addStartAnim(alphaAnim);
        ValueAnimator offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", new float[]{-width, 0});
        offsetAnim.setDuration(300);
        offsetAnim.setStartDelay(300*(getCharSize()-index-1));
        charAnim.addStartAnim(offsetAnim);
        // Covers the delay plus the 300 ms slide, so index 0 of 4 gets 1200 ms.
        charAnim.setStartAnimDuration( 300 * (getCharSize() - index-1)+300 );
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getSuggestedTime() {
        // The start span, 1500 ms for 4 characters, plus 1000 ms.
        return 300 * getCharSize() + 300+1000;
    }


    @Override

    public long getStartAnimDuration() {
        return 300 * getCharSize() + 300;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(255);
        charStyle.setOffsetX(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharAnim.CharStyle charStyle, int index) {
        // ObjectAnimator finds setters by property name, so CharStyle must keep setTextAlpha and
        // setOffsetX for these strings.
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha",new int[]{128, 255});
        alphaAnim.setDuration(300);
        alphaAnim.setStartDelay(300*(getCharSize()-index-1));
        charStyle.addStartAnim(alphaAnim);
        ValueAnimator offsetAnim = ObjectAnimator.ofFloat(charStyle, "offsetX", new float[]{-width, 0});
        offsetAnim.setDuration(300);
        offsetAnim.setStartDelay(300*(getCharSize()-index-1));
        charStyle.addStartAnim(offsetAnim);
        charStyle.setStartAnimDuration( 300 * (getCharSize() - index-1)+300 );
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, CharAnim.CharStyle charStyle, int index) {

    }


    @Override
    public long getCharStyleStartAnimDuration() {
        return 300 * getCharSize() + 300;
    }

}
