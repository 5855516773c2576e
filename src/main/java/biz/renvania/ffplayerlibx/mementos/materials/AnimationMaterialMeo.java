/*
 * Saves an animation material's source path and animation type, and creates a new
 * AnimationMaterial on request.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import animation.AnimationMaterial;

public class AnimationMaterialMeo extends MaterialPartMeo {
    @Override
    public Material instanceMaterialObject() {
        return new AnimationMaterial();
    }

    private static final long serialVersionUID = 1L;

    private String animatePath;

    /**
     * Uses the fully qualified name of the same nested type that the accessors call
     * AnimationMaterial.AnimationType; this field and the path both start as null.
     */
    private animation.AnimationMaterial.AnimationType animationType;

    /**
     * 构造方法
     */
    public AnimationMaterialMeo() {
    }

    public String getAnimatePath() {
        return animatePath;
    }

    public AnimationMaterial.AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimatePath(String animatePath) {
        this.animatePath = animatePath;
    }

    public void setAnimationType(AnimationMaterial.AnimationType animationType) {
        this.animationType = animationType;
    }
}
