/*
 * Builds an animation in which the characters start spread out from the middle and slide together
 * horizontally. Characters in the left half begin shifted left and those in the right half shifted
 * right, each by a distance that grows with its distance from the centre. The step per position is
 * getCharSize()*4 pixels, so longer text starts further apart. Every character fades in over 100
 * ms and reaches offset 0 after 1100 ms, with no start delay. The same layout is built on each
 * CharAnim and each CharAnim.CharStyle, and no end animation is added.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class LeftRigthSlideAdmissionAnimText extends AnimText {


    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        // Both the rest and the start state only zero the vertical offset; alpha and horizontal
        // offset come from the animators.
        charAnim.setOffsety(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim,int index) {
        // cc is the index of the first character in the right half, or of the middle character
        // when the count is odd.
        int cc = getCharSize()/2;
        ValueAnimator offsetAnim=null;
        if(getCharSize()%2==0){
            if(index<cc) {
                // Even count, e.g. 4 characters: the step is 16, so index 0 starts at -32 and
                // index 1 at -16.
                offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", new float[]{-((getCharSize() / 2 - index) * (getCharSize() * 4)), 0});
            }else{
                // The +1 keeps the right half off zero: with 4 characters, index 2 starts at 16
                // and index 3 at 32.
                offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", new float[]{((index-cc+1) * (getCharSize() * 4)), 0});
            }
        }else{
            // Odd count, e.g. 5 characters: the step is 20 and cc is 2, giving starting offsets
            // -40, -20, 0, 20, 40.
            if(index<cc){
                offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", new float[]{-((getCharSize() / 2 - index) * (getCharSize() * 4)), 0});
            }else if(index==cc){
                // The middle character keeps a zero offset and only fades in.
                offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", new float[]{0, 0});
            }else if(index>=cc){
                offsetAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", new float[]{((index-cc) * (getCharSize() * 4)), 0});
            }

        }
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha",new int[]{0, 255});
        alphaAnim.setDuration(100);

        charAnim.addStartAnim(alphaAnim);
        if(offsetAnim!=null) {
            // Every character slides for 1100 ms from time zero, so all arrive together.
            offsetAnim.setDuration(2000-900);
            charAnim.addStartAnim(offsetAnim);
        }
        // For 4 characters this is 10000 ms.
        charAnim.setStartAnimDuration( 2000+2000*getCharSize());

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,int index) {

    }

    @Override
    public long getSuggestedTime() {
        // For 4 characters this is 1300 + 800 = 2100 ms; getStartAnimDuration is 100 ms less.
        return 1200+100 + 200 * getCharSize();
    }


    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime()-100;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setOffsetY(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setOffsetY(0);
    }


    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim,CharAnim.CharStyle charStyle, int index) {
        int cc = getCharSize()/2;
        ValueAnimator offsetAnim=null;
        if(getCharSize()%2==0){
            if(index<cc) {
                offsetAnim = ObjectAnimator.ofFloat(charStyle, "offsetX", new float[]{-((getCharSize() / 2 - index) * (getCharSize() * 4)), 0});
            }else{
                offsetAnim = ObjectAnimator.ofFloat(charStyle, "offsetX", new float[]{((index-cc+1) * (getCharSize() * 4)), 0});
            }
        }else{
            if(index<cc){
                offsetAnim = ObjectAnimator.ofFloat(charStyle, "offsetX", new float[]{-((getCharSize() / 2 - index) * (getCharSize() * 4)), 0});
            }else if(index==cc){
                offsetAnim = ObjectAnimator.ofFloat(charStyle, "offsetX", new float[]{0, 0});
            }else if(index>=cc){
                offsetAnim = ObjectAnimator.ofFloat(charStyle, "offsetX", new float[]{((index-cc) * (getCharSize() * 4)), 0});
            }

        }
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha",new int[]{0, 255});
        alphaAnim.setDuration(100);

        charStyle.addStartAnim(alphaAnim);
        if(offsetAnim!=null) {
            offsetAnim.setDuration(2000-900);
            charStyle.addStartAnim(offsetAnim);
        }
        charStyle.setStartAnimDuration( 2000+2000*getCharSize());
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,CharAnim.CharStyle charStyle,int index) {

    }

    @Override
    public long getCharStyleStartAnimDuration() {
        return getSuggestedTime()-100;
    }

}
