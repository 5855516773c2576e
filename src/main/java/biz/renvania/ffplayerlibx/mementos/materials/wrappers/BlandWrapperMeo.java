/*
 * Memento for a blend wrapper material holding a blend mode, an opacity and the integer oldFlag.
 * instanceMaterialObject returns a fresh BlendWrapperMaterial and does not pass it any of these
 * values.
 */
package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.wrapper.BlendWrapperMaterial;

public class BlandWrapperMeo extends MaterialWrapperMeo {

	private static final long serialVersionUID = 1L;
	private GLBlendMode blendMode;
	private float alpha;
	private int oldFlag = 0;

	/**
	 * A memento built by this constructor starts with screen blending at alpha 1f, and oldFlag
	 * stays at its field default of 0.
	 */
	public BlandWrapperMeo() {
		blendMode = GLBlendMode.SCREEN;
		alpha = 1f;
	}

	@Override
	public Material instanceMaterialObject() {
		return new BlendWrapperMaterial();
	}

	public float getAlpha() {
		return alpha;
	}

	public GLBlendMode getBlendMode() {
		return blendMode;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setBlendMode(GLBlendMode blendMode) {
		this.blendMode = blendMode;
	}

	public int getOldFlag() {
		return oldFlag;
	}

	public void setOldFlag(int oldFlag) {
		this.oldFlag = oldFlag;
	}
}
