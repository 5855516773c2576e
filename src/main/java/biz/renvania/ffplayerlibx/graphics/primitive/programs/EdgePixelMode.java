package biz.renvania.ffplayerlibx.graphics.primitive.programs;

/**
 * How texture lookups outside 0..1 are answered.
 */
public enum EdgePixelMode {
    /**
     * The edge pixel is repeated.
     */
    CLAMP,
    /**
     * The texture is tiled.
     */
    REPEAT,
    /**
     * The texture is tiled, every other copy mirrored.
     */
    MIRROR
}
