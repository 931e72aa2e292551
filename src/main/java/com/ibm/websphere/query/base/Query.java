package com.ibm.websphere.query.base;

/**
 * A query: the predicate that the resources must meet, the page the caller wants, and whether
 * the results may be cached.
 */
public class Query implements IQuery
{
    private Predicate predicate;
    private Pagination pagination;
    private Boolean cacheable;

    public Predicate getPredicate()
    {
        return predicate;
    }

    /**
     * A condition on its own becomes the one part of a predicate.
     */
    public void setPredicate(PredicateBase predicateBase)
    {
        if (predicateBase == null || predicateBase instanceof Predicate)
        {
            predicate = (Predicate) predicateBase;
        }
        else
        {
            predicate = new Predicate();
            predicate.addPredicateBase(predicateBase);
        }
    }

    public Pagination getPagination()
    {
        return pagination;
    }

    public void setPagination(Pagination pagination)
    {
        this.pagination = pagination;
    }

    public void setCacheable(Boolean cacheable)
    {
        this.cacheable = cacheable;
    }

    /**
     * The query's text as the callback writes it: for the SQL callbacks the text that follows
     * "SELECT ... FROM table", for QueryCacheKeyCallback the cache key.
     */
    public String buildString(ISelectQueryCallback callback) throws QueryException
    {
        StringBuffer buf = new StringBuffer();
        buildString(callback, buf);
        return buf.toString();
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildPredicate(this, buf);
    }

    public String toString()
    {
        return getClass().getName() + "[" + predicate + "]";
    }
}
