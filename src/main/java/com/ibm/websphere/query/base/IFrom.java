package com.ibm.websphere.query.base;

/**
 * The table a select reads and the tables joined to it.
 */
public interface IFrom
{
    ITable getTable();

    IJoin[] getJoins();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
