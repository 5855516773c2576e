package util;

/**
 * Called by the collage layouts on each of their lines and handles while they rebuild their
 * outlines. The callers pass only the object and read nothing back, and the line and handle
 * classes say nothing of what is done with them, so both calls leave their argument as it is.
 */
public abstract class PathPointHelper {

    public static void process(Object lineOrHandle) {
    }

    public static void midPoint(Object line) {
    }
}
