package draw;

/**
 * Hears what the user does in a collage, for usage statistics.
 */
public interface FlurryAgentListener {
}
