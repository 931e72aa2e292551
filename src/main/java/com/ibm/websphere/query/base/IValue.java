package com.ibm.websphere.query.base;

/**
 * A literal value, kept as text with its type.
 */
public interface IValue extends ILeftOperand, IRightOperand, IFunctionElement
{
    String getValueString();

    /**
     * The property whose type this value takes, or null.
     */
    String getAttributeName();
}
