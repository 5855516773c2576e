package resource;

/**
 * Something that holds memory or native handles until released.
 */
public interface Resource {
    void release();
}
