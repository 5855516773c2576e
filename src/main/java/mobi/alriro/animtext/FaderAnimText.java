/*
 * Fades every char and every style layer in and out together, with no delay based on index. On
 * entry, alpha climbs from 0 to 255 in 100 ms. Over 450 ms with a slowing curve, blur shrinks to
 * 0, size grows back from a negative offset, and the char slides left into place. The exit plays
 * the reverse with speeding-up curves and fades out in its last 100 ms. The start hooks put chars
 * and layers into the state the entry animators begin from.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import util.DensityUtil;

import app.player.GlobalConfig;

import mobi.alriro.animtext.CharAnim.CharStyle;

public class FaderAnimText extends AnimText {

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        // Resting look: fully opaque, sharp, and at normal size and position.
        charAnim.setAlpha(255);
        charAnim.setBlurRadius(0);
        charAnim.setOffsetSize(0);
        charAnim.setOffsetx(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // Matches the first frame of the entry animators, so the char stays hidden until they run.
        charAnim.setAlpha(0);
        charAnim.setBlurRadius(DensityUtil.dpToPx(GlobalConfig.context, 1.5f));
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // Offsets scale with the text size. At a size of 50, the size offset starts at -40 and the
        // x offset starts at 10.
        float deltaOffset = charAnim.getPaint().getTextSize() * 0.8f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        objectAnimator.setDuration(100);
        charAnim.addStartAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charAnim, "blurRadius", DensityUtil.dpToPx(GlobalConfig.context, 1.5f), 0);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        charAnim.addStartAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsetSize", -deltaOffset, 0);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        charAnim.addStartAnim(objectAnimator);


        // Property names must match the setters: "offsetx" here for CharAnim, and "offsetX" for
        // CharStyle below.
        objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", deltaOffset / 4, 0);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        charAnim.addStartAnim(objectAnimator);
        // 450 ms is the longest of the four entry animators.
        charAnim.setStartAnimDuration(450);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        float deltaOffset = charAnim.getPaint().getTextSize() * 0.8f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        objectAnimator.setDuration(100);
        // Alpha waits 350 ms so that its 100 ms fade ends together with the other 450 ms exit
        // animators.
        objectAnimator.setStartDelay(350);
        charAnim.addEndAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charAnim, "blurRadius", 0, DensityUtil.dpToPx(GlobalConfig.context, 1.5f));
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        charAnim.addEndAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsetSize", 0, -deltaOffset);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        charAnim.addEndAnim(objectAnimator);


        objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, deltaOffset / 4);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        charAnim.addEndAnim(objectAnimator);
        
        charAnim.setEndAnimDuration(450);
    }

    /**
     * Layers use the same start state as chars, set through CharStyle's own setters such as
     * setTextAlpha.
     */
    @Override
    protected void iniStartCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setTextAlpha(0);
        charStyle.setBlurRadius(DensityUtil.dpToPx(GlobalConfig.context, 1.5f));
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim, CharStyle charStyle) {
        charStyle.setTextAlpha(255);
        charStyle.setBlurRadius(0);
        charStyle.setOffsetSize(0);
        charStyle.setOffsetX(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, CharStyle charStyle, int i) {

        // Uses the owning char's text size, so a layer moves exactly with its char.
        float deltaOffset = charAnim.getPaint().getTextSize() * 0.8f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charStyle, "textAlpha", 0, 255);
        objectAnimator.setDuration(100);
        charStyle.addStartAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charStyle, "blurRadius", DensityUtil.dpToPx(GlobalConfig.context, 1.5f), 0);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        charStyle.addStartAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charStyle, "offsetSize", -deltaOffset, 0);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        charStyle.addStartAnim(objectAnimator);


        objectAnimator = ObjectAnimator.ofFloat(charStyle, "offsetX", deltaOffset / 4, 0);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        charStyle.addStartAnim(objectAnimator);
        charStyle.setStartAnimDuration(450);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, CharStyle charStyle, int i) {
        float deltaOffset = charAnim.getPaint().getTextSize() * 0.8f;
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charStyle, "textAlpha", 255, 0);
        objectAnimator.setDuration(100);
        objectAnimator.setStartDelay(350);
        charStyle.addEndAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charStyle, "blurRadius", 0, DensityUtil.dpToPx(GlobalConfig.context, 1.5f));
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        charStyle.addEndAnim(objectAnimator);

        objectAnimator = ObjectAnimator.ofFloat(charStyle, "offsetSize", 0, -deltaOffset);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        charStyle.addEndAnim(objectAnimator);


        objectAnimator = ObjectAnimator.ofFloat(charStyle, "offsetX", 0, deltaOffset / 4);
        objectAnimator.setDuration(450);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        charStyle.addEndAnim(objectAnimator);

        charStyle.setEndAnimDuration(450);
    }

    /**
     * Both totals report 500 ms, while each char and layer records 450 ms.
     */
    @Override
    public long getCharStyleStartAnimDuration() {
        return 500;
    }

    @Override
    public long getStartAnimDuration() {
        return 500;
    }
}
