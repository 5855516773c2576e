package puzzle;

/**
 * A collage layout: how the canvas is divided among the pictures.
 */
public class LayoutPuzzle {
}
