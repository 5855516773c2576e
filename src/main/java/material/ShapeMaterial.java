package material;

/**
 * A drawn shape; selecting it on the preview opens no transform panel.
 */
public interface ShapeMaterial {
}
