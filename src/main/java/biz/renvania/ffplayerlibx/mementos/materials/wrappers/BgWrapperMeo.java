/*
 * Memento for a background wrapper material with no state of its own; restoring it yields a new
 * BgWrapperMaterial.
 */
package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.wrapper.BgWrapperMaterial;

public class BgWrapperMeo extends MaterialWrapperMeo {
	
	private static final long serialVersionUID = 1L;


	@Override
	public Material instanceMaterialObject() {
		return new BgWrapperMaterial();
	}
	
}
