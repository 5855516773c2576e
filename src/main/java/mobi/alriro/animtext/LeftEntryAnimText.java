/*
 * Builds an entry animation in which each character slides in from the left by the text width
 * while its alpha rises from 128 to 255. Characters go in reading order, each starting 100 ms
 * after the previous one. The same animators are built on each CharAnim and, under the names
 * "textAlpha" and "offsetX", on each CharAnim.CharStyle. The start state hides characters with
 * alpha 0, and the rest state sets alpha 255 without resetting the offset.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class LeftEntryAnimText extends AnimText {

    /**
     * Holds the CharAnim from the latest onBuilderStartAnimation call; each call overwrites it.
     */
    private CharAnim charAnim;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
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
    protected void onBuilderStartAnimation(CharAnim charAnim,int index) {
        this.charAnim = charAnim;
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha",new int[]{128, 255});
        alphaAnim.setDuration(300);
        // Index 0 starts at once and index 3 after 300 ms; every slide and fade lasts 300 ms.
        alphaAnim.setStartDelay((100* index));
        charAnim.addStartAnim(alphaAnim);
        ValueAnimator offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", new float[]{-width, 0});
        offsetAnim.setDuration(300);
        offsetAnim.setStartDelay(100*index);
        charAnim.addStartAnim(offsetAnim);
        // The + is unary, so this is 300*index + 300: index 3 gets 1200 ms.
        charAnim.setStartAnimDuration(300 * +index+300);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,int index) {

    }

    @Override
    public long getSuggestedTime() {
        return 300 * getCharSize() + 300+1000;
    }


    @Override
    public long getStartAnimDuration() {
        // With 4 characters this is 1500 ms; getSuggestedTime adds 1000 ms more.
        return 300 * getCharSize() + 300;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim,CharAnim.CharStyle charStyle, int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha",new int[]{128, 255});
        alphaAnim.setDuration(300);
        alphaAnim.setStartDelay((100* index));
        charStyle.addStartAnim(alphaAnim);
        ValueAnimator offsetAnim = ObjectAnimator.ofFloat(charStyle, "offsetX", new float[]{-width, 0});
        offsetAnim.setDuration(300);
        offsetAnim.setStartDelay(100*index);
        charStyle.addStartAnim(offsetAnim);
        charStyle.setStartAnimDuration(300 * +index+300);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, CharAnim.CharStyle charStyle,int index) {

    }

    @Override
    public long getCharStyleStartAnimDuration() {
        return 300 * getCharSize() + 300;
    }

}
