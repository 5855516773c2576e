/*
 * Adds to LayerBase a refresh hook and a copy that binds a new layer to the given material.
 */
package app.textanim;

import app.material.TextMaterial;

public abstract class MaterialLayer extends LayerBase {

    public MaterialLayer(TextMaterial material) {
        super(material);
    }

    public abstract void refresh();

    public abstract MaterialLayer copy(TextMaterial material);

}
