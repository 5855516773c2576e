package graphics;

/**
 * How a texture fills a shape of another aspect ratio.
 */
public enum FillType {
    /**
     * Covers the shape; the overflow is cut off.
     */
    CROP,
    /**
     * Shows the whole texture inside the shape.
     */
    FIT
}
