/*
 * Callable descriptor that is also a FunctionType, reporting infix, operator, external, inline and
 * suspend flags.
 */
package descriptors;

import functional.FunctionType;

public interface FunctionDescriptor extends CallableDescriptor, FunctionType {

    /**
     * 是否为中缀函数
     */
    boolean isInfix();

    /**
     * 是否为运算符函数
     */
    boolean isOperator();

    /**
     * 是否为外部函数
     */
    boolean isExternal();

    /**
     * 是否为inline函数
     */
    boolean isInline();

    /**
     * 是否为suspend函数
     */
    boolean isSuspend();

}
