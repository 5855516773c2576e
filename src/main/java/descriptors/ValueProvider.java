/*
 * Property descriptor that is also a NoArgFunction, yielding its value through get().
 */
package descriptors;

import provider.NoArgFunction;

public interface ValueProvider extends PropertyDescriptor, NoArgFunction {
    Object get();
}
