/*
 * Fades characters in one at a time in a random order. The first builder call for index 0 makes a
 * shuffled list of the indices 0..n-1. The character at position index then waits 400 ms times its
 * list entry before a 400 ms linear fade from 0 to 255, and on exit every character fades out
 * together over 100 ms. The CharAnim and CharAnim.CharStyle passes each keep their own list, so
 * their orders may differ. A list is built only while it is null and nothing here clears it, so
 * later rebuilds reuse the same order.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RevealingAnimText extends AnimText {

    private List<Integer> container;
    private int temp;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    private List<Integer> randoms = null;
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim,int index) {
        // Only the call for index 0 builds the list and every other call reads it, so index 0 must
        // be built before any other index.
        if(index==0 && randoms==null) {
            randoms = new ArrayList<>();
            Random random = new Random();
            // build a random permutation of the character indices
            for (int i = 0; i < getCharSize(); i++) {
                Integer next = null;
                // Draws are retried until an unused index comes up, so each value from 0 to n-1
                // appears exactly once.
                while (true) {
                    next = random.nextInt(getCharSize());
                    if (!randoms.contains(next)) {
                        randoms.add(next);
                        break;
                    }
                }
            }
        }
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha",new int[]{0, 255});
        alphaAnim.setDuration(400);
        alphaAnim.setInterpolator(new LinearInterpolator());
        // With 3 characters and the list [2, 0, 1], index 0 waits 800 ms, index 1 starts at once
        // and index 2 waits 400 ms.
        alphaAnim.setStartDelay(400 * randoms.get(index));
        charAnim.addStartAnim(alphaAnim);
        // One 400 ms slot per character plus one more, then 1300 ms: 3 characters give 2900 ms.
        charAnim.setStartAnimDuration( 400 * (randoms.size()+1) +1200+100 );
    }
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha",new int[]{255, 0});
        alphaAnim.setDuration(100);
        charAnim.addEndAnim(alphaAnim);
        charAnim.setEndAnimDuration( 100 );

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        // Reads randoms, so the start builder must have run first; the value matches each
        // character's start span.
        return 400 * (randoms.size()+1) +1200+100 ;
    }




    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharAnim.CharStyle charStyle) {
        charStyle.setTextAlpha(0);
    }
    private List<Integer> charRandoms = null;
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim,CharAnim.CharStyle charStyle, int index) {
        if(index==0 && charRandoms==null) {
            charRandoms = new ArrayList<>();
            Random random = new Random();
            // build a random permutation of the character indices
            for (int i = 0; i < getCharSize(); i++) {
                Integer next = null;
                while (true) {
                    next = random.nextInt(getCharSize());
                    if (!charRandoms.contains(next)) {
                        charRandoms.add(next);
                        break;
                    }
                }
            }
        }
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha",new int[]{0, 255});
        alphaAnim.setDuration(400);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setStartDelay(400 * charRandoms.get(index));
        charStyle.addStartAnim(alphaAnim);
        charStyle.setStartAnimDuration( 400 * (charRandoms.size()+1) +1200+100 );
    }
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,CharAnim.CharStyle charStyle,int index) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(charStyle, "textAlpha",new int[]{255, 0});
        alphaAnim.setDuration(100);
        charStyle.addEndAnim(alphaAnim);
        charStyle.setEndAnimDuration( 100 );

    }

    @Override
    public long getCharStyleStartAnimDuration() {
        return 400 * (charRandoms.size()+1) +1200+100 ;
    }
}
