package com.ibm.websphere.query.base;

/**
 * A query: the predicate that the resources must meet.
 */
public interface IQuery
{
    IPredicate getPredicate();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
