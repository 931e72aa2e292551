package com.ibm.websphere.query.base;

/**
 * A table joined where its from attribute equals the to attribute.
 */
public interface IJoin
{
    ITable getTable();

    IAttribute getFromAttribute();

    IAttribute getToAttribute();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
