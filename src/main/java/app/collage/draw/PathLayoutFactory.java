/*
 * Abstract factory whose static createDefault always returns null.
 */
package app.collage.draw;

public abstract class PathLayoutFactory {
    public static PathLayoutFactory createDefault() {
        return null;
    }
}
