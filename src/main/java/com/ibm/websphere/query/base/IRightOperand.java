package com.ibm.websphere.query.base;

/**
 * What a condition compares its left operand with.
 */
public interface IRightOperand
{
    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
