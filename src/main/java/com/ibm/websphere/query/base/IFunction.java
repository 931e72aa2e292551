package com.ibm.websphere.query.base;

/**
 * A named function applied to its elements.
 */
public interface IFunction extends ILeftOperand, IRightOperand, IFunctionElement
{
    String getName();

    IFunctionElement[] getFunctionElements();
}
