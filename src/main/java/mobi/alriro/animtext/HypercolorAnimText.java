package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Color;

/**
 * The characters run through the rainbow over and over, once every 1.5 s, each a step behind the
 * one before.
 */
public class HypercolorAnimText extends AnimText {
    private static final long PERIOD = 1500;
    private static final int[] COLORS = {Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA};

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        int[] colors = new int[COLORS.length + 1];
        for (int i = 0; i <= COLORS.length; i++) {
            colors[i] = COLORS[(i + index) % COLORS.length];
        }
        ObjectAnimator cycle = ObjectAnimator.ofArgb(charAnim, "color", colors);
        cycle.setDuration(PERIOD);
        charAnim.addStartAnim(cycle);
        charAnim.setForeverLoopAnim(true);
        charAnim.setStartAnimDuration(PERIOD);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    public long getStartAnimDuration() {
        return PERIOD;
    }
}
