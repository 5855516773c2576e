package app.hash;

/**
 * Turns a cache key into a name safe for a file.
 */
public interface KeyHasher {
    String hash(String key);
}
