/*
 * Supplies the append half of ISelectQueryCallback by delegating to the String forms. It writes
 * the table, select list, from and join clauses itself by walking their nodes with this same
 * callback, so a subclass's column map and literals still apply inside them. A subclass's String
 * form must not call the append form of its own node, or the two would call each other without
 * end.
 */
package com.ibm.websphere.query.callbacks;

import com.ibm.websphere.query.base.IArithmeticCondition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ICondition;
import com.ibm.websphere.query.base.IFrom;
import com.ibm.websphere.query.base.IFunction;
import com.ibm.websphere.query.base.IJoin;
import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IOrderBy;
import com.ibm.websphere.query.base.IOrderByExpression;
import com.ibm.websphere.query.base.IPredicate;
import com.ibm.websphere.query.base.IQuery;
import com.ibm.websphere.query.base.ISelect;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.ITable;
import com.ibm.websphere.query.base.IValue;
import com.ibm.websphere.query.base.QueryException;

import java.util.Iterator;

/**
 * Base of the SQL callbacks. Each StringBuffer form appends what the String form of the same
 * node returns, so a subclass writes only the String forms, and a subclass that hands the String
 * forms to another callback (as RuntimeSelectQueryCallback does) hands on the whole tree.
 * Tables, select lists, from clauses and joins are written here as plain SQL.
 */
public abstract class SelectQueryCallbackAdapter implements ISelectQueryCallback
{
    public void buildAttribute(IAttribute attribute, StringBuffer buf) throws QueryException
    {
        // Each append form only delegates, so overriding a String form in a subclass changes what
        // both forms write.
        buf.append(buildAttribute(attribute));
    }

    public void buildCondition(ICondition condition, StringBuffer buf) throws QueryException
    {
        buf.append(buildCondition(condition));
    }

    public void buildFunction(IFunction function, StringBuffer buf) throws QueryException
    {
        buf.append(buildFunction(function));
    }

    public void buildArithmeticCondition(IArithmeticCondition arithmeticCondition, StringBuffer buf) throws QueryException
    {
        buf.append(buildArithmeticCondition(arithmeticCondition));
    }

    public void buildOperator(IOperator operator, StringBuffer buf) throws QueryException
    {
        buf.append(buildOperator(operator));
    }

    public void buildOrderBy(IOrderBy orderBy, StringBuffer buf) throws QueryException
    {
        buf.append(buildOrderBy(orderBy));
    }

    public void buildOrderBy(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        buf.append(buildOrderBy(query));
    }

    public void buildOrderByExpression(IOrderByExpression orderByExpression, StringBuffer buf) throws QueryException
    {
        buf.append(buildOrderByExpression(orderByExpression));
    }

    public void buildLimit(ILimit limit, StringBuffer buf) throws QueryException
    {
        buf.append(buildLimit(limit));
    }

    public void buildLimit(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        // An empty returned string appends nothing, so a query without a limit adds no text.
        buf.append(buildLimit(query));
    }

    public void buildPredicate(IPredicate predicate, StringBuffer buf) throws QueryException
    {
        buf.append(buildPredicate(predicate));
    }

    public void buildPredicate(IQuery query, StringBuffer buf) throws QueryException
    {
        buf.append(buildPredicate(query));
    }

    public void buildSelectQuery(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        buf.append(buildSelectQuery(query));
    }

    public void buildValue(IValue value, StringBuffer buf) throws QueryException
    {
        buf.append(buildValue(value));
    }

    public void buildTable(ITable table, StringBuffer buf) throws QueryException
    {
        // The name is written as it is, without the column map or quoting that attributes go
        // through.
        buf.append(table.getName());
    }

    /**
     * "SELECT a, b", or "SELECT *" when no attribute is named.
     */
    public void buildSelect(ISelect select, StringBuffer buf) throws QueryException
    {
        buf.append("SELECT ");
        // The iterator stays null for a null collection, and the loop below does not run for an
        // empty one, so both cases give SELECT *.
        Iterator it = select.getAttributes() == null ? null : select.getAttributes().iterator();
        if (it == null || !it.hasNext())
            buf.append("*");
        // Each attribute writes itself through this callback, so a mapped name is replaced: title
        // mapped to NEWS.TITLE gives SELECT NEWS.TITLE.
        while (it != null && it.hasNext())
        {
            ((IAttribute) it.next()).buildString(this, buf);
            // The separator goes only between names, so a single attribute leaves no trailing
            // comma.
            if (it.hasNext())
                buf.append(", ");
        }
    }

    /**
     * " FROM table" followed by the joins.
     */
    public void buildFrom(IFrom from, StringBuffer buf) throws QueryException
    {
        buf.append(" FROM ");
        // The table comes first, and each join brings its own leading space, so the joins can be
        // appended back to back after it.
        from.getTable().buildString(this, buf);
        IJoin joins[] = from.getJoins();
        // A null array and null entries are skipped, and the joins keep their array order.
        for (int i = 0; joins != null && i < joins.length; i++)
            if (joins[i] != null)
                joins[i].buildString(this, buf);
    }

    public void buildFrom(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        // SelectQuery's getFrom returns null, so the rules' queries get no FROM text here.
        if (query.getFrom() != null)
            query.getFrom().buildString(this, buf);
    }

    /**
     * " INNER JOIN table ON from = to".
     */
    public void buildJoin(IJoin join, StringBuffer buf) throws QueryException
    {
        buf.append(" INNER JOIN ");
        join.getTable().buildString(this, buf);
        buf.append(" ON ");
        // Both sides go through buildAttribute, so either one may be replaced by its mapped
        // column.
        join.getFromAttribute().buildString(this, buf);
        buf.append(" = ");
        join.getToAttribute().buildString(this, buf);
    }
}
