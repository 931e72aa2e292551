package com.ibm.websphere.query.base;

/**
 * One sort key and its direction, "ASC" or "DES".
 */
public interface IOrderByExpression
{
    IOperator getOperator();

    ILeftOperand getOrderByElement();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
