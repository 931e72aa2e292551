package com.ibm.websphere.query.base;

/**
 * A part of a predicate: a condition or a nested predicate.
 */
public abstract class PredicateBase
{
    public abstract void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
