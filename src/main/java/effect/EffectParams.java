package effect;

import draw.DrawOptions;

/**
 * Options of a filter pass. The mix is how much of the filtered picture replaces the original;
 * the renderer hands the options' alpha to the filter as its mix.
 */
public class EffectParams extends DrawOptions {

    public EffectParams setMix(float mix) {
        this.alpha = mix;
        return this;
    }
}
