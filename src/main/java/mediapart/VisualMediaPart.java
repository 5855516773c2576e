package mediapart;

/**
 * A media part with a picture, of the given pixel size.
 */
public interface VisualMediaPart {
    int getWidth();

    int getHeight();
}
