package com.ibm.websphere.query.base;

/**
 * A query with the parts of a select: columns, table, order and row limit.
 */
public interface ISelectQuery extends IQuery
{
    ISelect getSelect();

    IFrom getFrom();

    IOrderBy getOrderBy();

    ILimit getLimit();
}
