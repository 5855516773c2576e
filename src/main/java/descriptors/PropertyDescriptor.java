package descriptors;

/**
 * Describes a property.
 */
public interface PropertyDescriptor {
}
