package lock;

/**
 * Marks a material whose scale snaps back to 1 and which, on the main video track, the user cannot
 * transform.
 */
public interface ScaleLockMaterial {
}
