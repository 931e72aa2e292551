package com.ibm.websphere.query.base;

/**
 * A query with sort keys and a row limit. The rules name no columns or table: the resource
 * manager that runs the query supplies them.
 */
public class SelectQuery extends Query implements ISelectQuery
{
    private IOrderBy orderBy;
    private ILimit limit;

    public ISelect getSelect()
    {
        return null;
    }

    public IFrom getFrom()
    {
        return null;
    }

    public IOrderBy getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(IOrderBy orderBy)
    {
        this.orderBy = orderBy;
    }

    public ILimit getLimit()
    {
        return limit;
    }

    public void setLimit(ILimit limit)
    {
        this.limit = limit;
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildSelectQuery(this, buf);
    }

    public String toString()
    {
        return super.toString() + "[" + orderBy + ", " + limit + "]";
    }
}
