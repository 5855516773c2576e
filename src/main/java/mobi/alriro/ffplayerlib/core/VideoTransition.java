package mobi.alriro.ffplayerlib.core;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * The transition at a cut between two video parts: the later part's head transition, which the
 * earlier part also holds as its end transition.
 */
public class VideoTransition extends Transition {

    public VideoTransition(GPUFilterType type, long duration) {
        super(type, duration);
    }
}
