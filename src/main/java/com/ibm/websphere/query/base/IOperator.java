package com.ibm.websphere.query.base;

/**
 * A named operator: a comparison, AND or OR, or a sort direction.
 */
public interface IOperator
{
    String getName();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
