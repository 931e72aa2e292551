/*
 * Keeps the sort keys in a list in the order they were added. It hands them out as a fresh array,
 * which SqlSelectQueryCallback turns into the ORDER BY clause.
 */
package com.ibm.websphere.query.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sort keys of a query, most significant first.
 */
public class OrderBy implements IOrderBy
{
    private final List<IOrderByExpression> expressions = new ArrayList<IOrderByExpression>();

    public IOrderByExpression[] getOrderByExpressions()
    {
        // Returns a zero-length array when there are no keys, and the SQL callbacks then write no
        // ORDER BY at all.
        return expressions.toArray(new IOrderByExpression[expressions.size()]);
    }

    public void addOrderByExpression(IOrderByExpression expression)
    {
        expressions.add(expression);
    }

    /**
     * Replaces all sort keys by this one.
     */
    public void setOrderByExpression(IOrderByExpression expression)
    {
        expressions.clear();
        // A null expression is still added; SqlSelectQueryCallback skips null keys when it writes
        // the clause.
        expressions.add(expression);
    }

    public void setOrderByExpressions(IOrderByExpression[] orderByExpressions)
    {
        expressions.clear();
        if (orderByExpressions != null)
            expressions.addAll(Arrays.asList(orderByExpressions));
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildOrderBy(this, buf);
    }

    public String toString()
    {
        return "OrderBy" + expressions;
    }
}
