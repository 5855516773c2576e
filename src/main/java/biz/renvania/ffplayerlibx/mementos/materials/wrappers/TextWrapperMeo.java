/*
 * Memento for a text wrapper material carrying a blend mode and an opacity. instanceMaterialObject
 * creates an empty TextWrapperMaterial and does not pass these values to it.
 */
package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.wrapper.TextWrapperMaterial;

public class TextWrapperMeo extends MaterialWrapperMeo {

    private static final long serialVersionUID = 1L;

    private GLBlendMode blendMode;

    private float alpha;

    /**
     * A memento built here starts with normal blending and alpha 1f, the same defaults as
     * PIPWrapperMeo.
     */
    public TextWrapperMeo() {
        blendMode = GLBlendMode.NORMAL;
        alpha = 1f;
    }

    @Override
    public Material instanceMaterialObject() {
        return new TextWrapperMaterial();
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
}
