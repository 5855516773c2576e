/*
 * Base for strategies that write one evaluated keyframe value of a given type onto a target
 * material.
 */
package animation;

import biz.renvania.ffplayerlibx.materials.base.Material;

public abstract class AnimationApplier {

    protected AnimationMaterial animation;

    public AnimationApplier(AnimationMaterial animation){
        this.animation = animation;
    }

    public abstract  void apply(Material target,PathKeyframe key,float value,PathKeyframe.KeyframeType type);
}
