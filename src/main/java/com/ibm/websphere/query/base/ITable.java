package com.ibm.websphere.query.base;

/**
 * A table by name.
 */
public interface ITable
{
    String getName();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
