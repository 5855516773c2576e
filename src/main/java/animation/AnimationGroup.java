/*
 * Holds the AnimationMaterial children of a material and passes a visitor straight to each of them
 * through acceptActionDirect, which skips the parent check in acceptAction. collectAnimations must
 * run before dispatchAction; until then the list is empty and dispatch does nothing.
 */
package animation;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import java.util.ArrayList;
import java.util.List;

public class AnimationGroup {

    private List animations = new ArrayList();

    public AnimationGroup(){

    }

    public void dispatchAction(MaterialVisitor acceptor) {

        try {

                List<AnimationMaterial> animations = this.animations;
                if(animations != null){

                    for(AnimationMaterial animation : animations){
                        if(animation != null){
                            animation.acceptActionDirect(acceptor);
                        }
                    }
                }

        }catch (Exception e){
            // An exception from one animation ends the loop, so the animations after it in the
            // list are not visited.
            e.printStackTrace();
        }

    }

    public void collectAnimations(Material material){

        List animations = new ArrayList();
        // Only a material that is its own node face is scanned; otherwise the stored list is
        // replaced by an empty one.
        if(material.getNodeFace() == material){

            for(int index = 0; index < material.getMaterialSize(); ++index) {

                Material childMaterial = material.getMaterial(index);
                if(childMaterial instanceof AnimationMaterial){

                    animations.add((AnimationMaterial)childMaterial);
                }
            }
        }

        this.animations = animations;
    }
}
