/*
 * Declares an abstract CompositeMaterial with no members of its own.
 */
package app.material;

import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;

public abstract class MaterialBase extends CompositeMaterial {
}
