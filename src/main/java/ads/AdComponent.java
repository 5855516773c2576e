package ads;

/**
 * Root of the ad classes.
 */
public abstract class AdComponent {
}
