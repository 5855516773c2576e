/*
 * Routes keyframe values for position, rotation and zoom into one CropMatrix, which callers read
 * through getFitParams. At the same time it resets the matching offset transform channel to its
 * neutral value, so the two do not stack. ALPHA and the filter channels are written onto the
 * material directly, as the direct handler does.
 */
package animation;

import app.material.FilterMaterial;
import app.material.TextureMaterial;
import app.material.wrapper.PipWrapperMaterial;
import app.decor.MaskDecor;
import app.decor.PlaySpeedDecor;
import app.decor.ShapeDecor;
import biz.renvania.ffplayerlibx.materials.base.Material;

public class PathKeyframeHandler extends AnimationApplier {
    /**
     * A single CropMatrix is created per handler and updated on every call, so it holds the latest
     * value of each channel.
     */
    private CropMatrix state;

    public PathKeyframeHandler(AnimationMaterial animationMaterial) {
        super(animationMaterial);
        this.state = new CropMatrix();
    }

    @Override
    public void apply(Material material, PathKeyframe pathKeyframe, float value, PathKeyframe.KeyframeType keyframeType) {
        float[] pivot;
        if (keyframeType == PathKeyframe.KeyframeType.X) {
            // Translation is divided by 2000 before it is stored: a value of 500 becomes 0.25.
            this.state.setTranslateX(value / 2000.0f);
            material.getTransform().getOffsetTransform().setTranslateX(0.0f);
        }
        if (keyframeType == PathKeyframe.KeyframeType.Y) {
            this.state.setTranslateY(value / 2000.0f);
            material.getTransform().getOffsetTransform().setTranslateY(0.0f);
        }
        if (keyframeType == PathKeyframe.KeyframeType.ROTATE) {
            // The rotation centre is updated only when the keyframe has a two-element pivot;
            // otherwise the previous centre is kept.
            if (pathKeyframe != null && (pivot = pathKeyframe.getPivot()) != null && pivot.length == 2) {
                this.state.setCenter(pivot[0], pivot[1]);
            }
            this.state.setRotation(value);
            material.getTransform().getOffsetTransform().setShift(0.0f);
        }
        // Zoom is applied through the matrix, so the offset scale is set back to 1 to avoid
        // scaling twice.
        if (keyframeType == PathKeyframe.KeyframeType.SCALE) {
            this.state.setZoom(value);
            material.getTransform().getOffsetTransform().setScale(1.0f);
        }
        if (keyframeType == PathKeyframe.KeyframeType.ALPHA) {
            if (material instanceof PipWrapperMaterial) {
                ((PipWrapperMaterial) material).getPipFrame().setScale(value);
            }
            // Only one level of PlaySpeedDecor is unwrapped, after the PIP frame check has already
            // run on the outer material.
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
        if (keyframeType == PathKeyframe.KeyframeType.FILTER_MIX && (material instanceof FilterMaterial)) {
            ((FilterMaterial) material).getFilterState().setScaleX(value);
        }
        if (keyframeType == PathKeyframe.KeyframeType.FILTER_TIME && (material instanceof FilterMaterial)) {
            ((FilterMaterial) material).getFilterState().setScaleY(value);
        }
    }

    /**
     * Returns the shared live matrix, not a copy, so later apply calls change what callers hold.
     */
    public CropMatrix getFitParams() {
        return this.state;
    }
}
