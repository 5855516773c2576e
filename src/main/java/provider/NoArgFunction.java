package provider;

/**
 * A function of no argument.
 */
public interface NoArgFunction {
    Object get();
}
