package config;

/**
 * Build-wide switches.
 */
public class AppFlags {
    /**
     * Hides the image-based shapes (S2, S7 to S10) from the shape list.
     */
    public static boolean hideImageShapes = false;
}
