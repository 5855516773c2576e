/*
 * Memento for a loop-play decorator. It stores an int stillEnd, a flag for whether a loop speed
 * multiple is set, and that multiple. instanceMediaObject returns a new LoopPlayDecor without any
 * of these values.
 */
package biz.renvania.ffplayerlibx.mementos.medias.decors;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXDecorMeo;

import decors.LoopPlayDecor;

/**
 * 循环播放memento
 *
 */
public class LoopPlayDecorMeo extends MediaPartXDecorMeo {

    private static final long serialVersionUID = 1L;

    private int stillEnd;

    /**
     * 是否设置循环倍速
     */
    private boolean setSpeedMultiple;

    private float speedMultiple;


    /**
     * speedMultiple starts at 1f and the flag starts at false. Note that setSpeedMultiple(float)
     * writes the multiple, while setSetSpeedMultiple(boolean) writes the flag.
     */
    public LoopPlayDecorMeo() {
        speedMultiple = 1f;
    }


    public float getSpeedMultiple() {
        return speedMultiple;
    }

    public int getStillEnd() {
        return stillEnd;
    }

    @Override
    public MediaPart2 instanceMediaObject() {
        return new LoopPlayDecor();
    }

    public boolean isSetSpeedMultiple() {
        return setSpeedMultiple;
    }

    public void setSetSpeedMultiple(boolean setSpeedMultiple) {
        this.setSpeedMultiple = setSpeedMultiple;
    }

    public void setSpeedMultiple(float speedMultiple) {
        this.speedMultiple = speedMultiple;
    }

    public void setStillEnd(int stillEnd) {
        this.stillEnd = stillEnd;
    }
}
