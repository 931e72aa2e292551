package com.ibm.websphere.query.base;

/**
 * What a condition compares: an attribute, a value or an arithmetic expression.
 */
public interface ILeftOperand
{
    /**
     * The java.sql.Types code of the operand; Types.NULL when it is not known.
     */
    int getDataType();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
