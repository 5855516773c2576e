package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * A filter part that fades its filter in over its first second and out over its last, unless
 * the animation is switched off (an export shows the filter at full strength).
 */
public class AnimatedFilterPart extends FilterPart {

    private static final long FADE = 1000;
    private boolean disableAnimation;

    public AnimatedFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
    }

    public void setDisableAnimation(boolean disableAnimation) {
        this.disableAnimation = disableAnimation;
    }

    public void prepare() {
        getFilter();
    }

    public void updateTime(long time) {
        float mix = 1f;
        if (!disableAnimation) {
            long in = time - startTime, out = endTime - time;
            mix = Math.max(0f, Math.min(1f, Math.min(in, out) / (float) FADE));
        }
        getFilter().setMix(mix);
    }

    @Override
    public void setPlayTime(long time) {
        updateTime(time);
    }

    @Override
    protected FilterPart instanceCopy() {
        return new AnimatedFilterPart(filterType, startTime, endTime - startTime);
    }
}
