package com.ibm.websphere.query.base;

/**
 * The most rows a query returns.
 */
public interface ILimit
{
    int getLimitValue();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
