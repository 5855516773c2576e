package functional;

/**
 * Marks a descriptor that stands for a function type.
 */
public interface FunctionType {
}
