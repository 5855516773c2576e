package descriptors;

/**
 * Describes something that can be called.
 */
public interface CallableDescriptor {
}
