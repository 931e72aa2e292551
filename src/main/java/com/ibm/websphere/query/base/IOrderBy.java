package com.ibm.websphere.query.base;

/**
 * The sort keys of a query, most significant first.
 */
public interface IOrderBy
{
    IOrderByExpression[] getOrderByExpressions();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
