/*
 * Writes one animated keyframe value straight onto a material. X, Y, ROTATE and SCALE go into the
 * material's offset transform. ALPHA goes into a picture-in-picture frame and an alpha or texture
 * scale. The two filter types go into a filter material's filter state. Nothing is kept between
 * calls, so each call overwrites that channel's previous value.
 */
package animation;

import app.material.FilterMaterial;
import app.material.TextureMaterial;
import app.material.wrapper.PipWrapperMaterial;
import app.decor.MaskDecor;
import app.decor.PlaySpeedDecor;
import app.decor.ShapeDecor;
import biz.renvania.ffplayerlibx.materials.base.Material;

public class DirectKeyframeHandler extends AnimationApplier {
    public DirectKeyframeHandler(AnimationMaterial animationMaterial) {
        super(animationMaterial);
    }

    @Override
    public void apply(Material material, PathKeyframe pathKeyframe, float value, PathKeyframe.KeyframeType keyframeType) {
        // Each channel has its own if; since keyframeType holds one value, at most one branch acts
        // per call.
        if (keyframeType == PathKeyframe.KeyframeType.X) {
            material.getTransform().getOffsetTransform().setTranslateX(value);
        }
        if (keyframeType == PathKeyframe.KeyframeType.Y) {
            material.getTransform().getOffsetTransform().setTranslateY(value);
        }
        if (keyframeType == PathKeyframe.KeyframeType.ROTATE) {
            material.getTransform().getOffsetTransform().setShift(value);
        }
        if (keyframeType == PathKeyframe.KeyframeType.SCALE) {
            material.getTransform().getOffsetTransform().setScale(value);
        }
        if (keyframeType == PathKeyframe.KeyframeType.ALPHA) {
            // The PIP frame is set on the outer material before any PlaySpeedDecor is unwrapped,
            // so a wrapper inside a speed decor does not get it.
            if (material instanceof PipWrapperMaterial) {
                ((PipWrapperMaterial) material).getPipFrame().setScale(value);
            }
            // Only one level of PlaySpeedDecor is unwrapped; the shape, mask and texture checks
            // then test its target.
            if (material instanceof PlaySpeedDecor) {
                material = ((PlaySpeedDecor) material).getTarget();
            }
            if (material instanceof ShapeDecor) {
                ((ShapeDecor) material).getAlphaStyle().setScale(value);
            } else if (material instanceof MaskDecor) {
                ((MaskDecor) material).getAlphaStyle().setScale(value);
            } else if (material.getMainMaterial() instanceof TextureMaterial) {
                ((TextureMaterial) material.getMainMaterial()).getScale().setScale(value);
            } else {
                material.getMainMaterial();
            }
        }
        // Filter channels act only on FilterMaterial instances: mix is written to scale X and time
        // to scale Y, and other materials are left as they are.
        if (keyframeType == PathKeyframe.KeyframeType.FILTER_MIX && (material instanceof FilterMaterial)) {
            ((FilterMaterial) material).getFilterState().setScaleX(value);
        }
        if (keyframeType == PathKeyframe.KeyframeType.FILTER_TIME && (material instanceof FilterMaterial)) {
            ((FilterMaterial) material).getFilterState().setScaleY(value);
        }
    }
}
