package transform;

/**
 * A material's transform, with the crop that animations apply to its texture.
 */
public interface Transform {
    TransformMatrix getCropMatrix();
}
