package transform;

/**
 * What a {@link TransformMatrix} maps.
 */
public enum MatrixType {
    /**
     * Texture coordinates of an animated crop.
     */
    CROP,
    /**
     * Texture coordinates of a texture fitted into its shape.
     */
    FIT
}
