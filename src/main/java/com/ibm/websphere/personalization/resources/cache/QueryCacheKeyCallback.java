/*
 * Serializes a select query tree into a compact tag string that serves as a cache key. Each
 * visited element writes a one-letter tag and "[", then its escaped name or value. It then
 * recurses into its children by calling their buildString with this callback and the same buffer,
 * and closes with "]". Null elements and null child arrays are skipped and add nothing. Only the
 * StringBuffer methods and buildSelectQuery(ISelectQuery) produce output; every other
 * String-returning method throws UnsupportedOperationException.
 */
package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.query.base.IArithmeticCondition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ICondition;
import com.ibm.websphere.query.base.IFrom;
import com.ibm.websphere.query.base.IFunction;
import com.ibm.websphere.query.base.IFunctionElement;
import com.ibm.websphere.query.base.IJoin;
import com.ibm.websphere.query.base.ILeftOperand;
import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IOrderBy;
import com.ibm.websphere.query.base.IOrderByExpression;
import com.ibm.websphere.query.base.IPredicate;
import com.ibm.websphere.query.base.IQuery;
import com.ibm.websphere.query.base.IRightOperand;
import com.ibm.websphere.query.base.ISelect;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.ITable;
import com.ibm.websphere.query.base.IValue;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.QueryException;

import java.util.Iterator;

public class QueryCacheKeyCallback implements ISelectQueryCallback
{

    /**
     * Writes the attribute name followed by its table tag inside one pair of brackets, so
     * attribute "title" of table "doc" gives "a[titlet[doc]]". The same name on different tables
     * therefore gives different keys.
     */
    public void buildAttribute(IAttribute attribute, StringBuffer buf) throws QueryException
    {
        if(attribute != null)
        {
            buf.append("a[");
            buf.append( escape( attribute.getName()));
            if(attribute.getTable() != null)
                attribute.getTable().buildString(this, buf);
            buf.append("]");
        }
    }

    /**
     * Writes the left operand, operator and right operands in that order with no separators. The
     * nested tags keep the parts apart, so when they render as attribute, operator and value tags,
     * x = 5 gives "c[a[x]o[=]v[5]]".
     */
    public void buildCondition(ICondition condition, StringBuffer buf) throws QueryException
    {
        if(condition != null)
        {
            buf.append("c[");
            if(condition.getLeftOperand() != null)
                condition.getLeftOperand().buildString(this, buf);
            if(condition.getOperator() != null)
                condition.getOperator().buildString(this, buf);
            IRightOperand rightOperands[] = condition.getRightOperands();
            if(rightOperands != null)
            {
                // Right operands keep their array order, so the same values in a different order
                // give a different key.
                for(int i = 0; i < rightOperands.length; i++)
                    if(rightOperands[i] != null)
                        rightOperands[i].buildString(this, buf);

            }
            buf.append("]");
        }
    }

    public void buildFunction(IFunction function, StringBuffer buf) throws QueryException
    {
        if(function != null)
        {
            // Function elements follow the escaped name in array order inside the "n[" tag.
            buf.append("n[");
            buf.append( escape( function.getName()));
            IFunctionElement functionElements[] = function.getFunctionElements();
            if(functionElements != null)
            {
                for(int i = 0; i < functionElements.length; i++)
                    if(functionElements[i] != null)
                        functionElements[i].buildString(this, buf);

            }
            buf.append("]");
        }
    }

    /**
     * The arithmetic operation is appended as returned, without escaping, ahead of its elements.
     */
    public void buildArithmeticCondition(IArithmeticCondition arithmeticcondition, StringBuffer buf) throws QueryException
    {
        if(arithmeticcondition != null)
        {
            buf.append("r[");
            buf.append(arithmeticcondition.getArithmeticOperation());
            ILeftOperand leftOperands[] = arithmeticcondition.getArithmeticConditionElements();
            if(leftOperands != null)
            {
                for(int i = 0; i < leftOperands.length; i++)
                    if(leftOperands[i] != null)
                        leftOperands[i].buildString(this, buf);

            }
            buf.append("]");
        }
    }

    public void buildOperator(IOperator operator, StringBuffer buf) throws QueryException
    {
        if(operator != null)
        {
            buf.append("o[");
            buf.append( escape( operator.getName()));
            buf.append("]");
        }
    }

    /**
     * Adds no tag of its own, so the order-by expressions sit directly inside the enclosing "q["
     * tag. The caller must pass a non-null orderby, because its method is called without a check.
     */
    public void buildOrderBy(IOrderBy orderby, StringBuffer buf) throws QueryException
    {
        IOrderByExpression orderByExpressions[] = orderby.getOrderByExpressions();
        if(orderByExpressions != null)
        {
            for(int i = 0; i < orderByExpressions.length; i++)
                if(orderByExpressions[i] != null)
                    orderByExpressions[i].buildString(this, buf);

        }
    }

    /**
     * Looks up the query's order by and renders it only when present; the limit, predicate and
     * from helpers below follow the same pattern.
     */
    public void buildOrderBy(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        IOrderBy orderby = query.getOrderBy();
        if(orderby != null)
            orderby.buildString(this, buf);
    }

    public void buildOrderByExpression(IOrderByExpression orderbyexpression, StringBuffer buf) throws QueryException
    {
        if(orderbyexpression != null)
        {
            // The operator comes before the ordered element, so a direction and its element appear
            // together inside one "b[" tag.
            buf.append("b[");
            if(orderbyexpression.getOperator() != null)
                orderbyexpression.getOperator().buildString(this, buf);
            if(orderbyexpression.getOrderByElement() != null)
                orderbyexpression.getOrderByElement().buildString(this, buf);
            buf.append("]");
        }
    }

    public void buildLimit(ILimit limit, StringBuffer buf) throws QueryException
    {

        if(limit != null)
        {
            buf.append("l[");
            // The limit is written in decimal, and digits or a minus sign hold no slash or
            // bracket, so escaping leaves them unchanged: a limit of 10 gives "l[10]".
            buf.append( escape( Integer.toString(limit.getLimitValue())));
            buf.append("]");
        }
    }

    public void buildLimit(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        ILimit limit = query.getLimit();
        if(limit != null)
            limit.buildString(this, buf);
    }

    public void buildPredicate(IPredicate predicate, StringBuffer buf) throws QueryException
    {
        if(predicate != null)
        {
            // The joining operator is written first, then each predicate part in array order,
            // which keeps nested and/or groups distinct.
            buf.append("p[");
            if(predicate.getOperator() != null)
                predicate.getOperator().buildString(this, buf);
            PredicateBase predicateBases[] = predicate.getPredicateBases();
            if(predicateBases != null)
            {
                for(int i = 0; i < predicateBases.length; i++)
                    if(predicateBases[i] != null)
                        predicateBases[i].buildString(this, buf);

            }
            buf.append("]");
        }
    }

    public void buildPredicate(IQuery query, StringBuffer buf) throws QueryException
    {
        IPredicate predicate = query.getPredicate();
        if(predicate != null)
            predicate.buildString(this, buf);
    }

    /**
     * Parts are always written in the fixed order from, select, predicate, limit, order by, so
     * equal queries give equal keys. Changing this order would change every key this callback
     * produces.
     */
    public void buildSelectQuery(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        if(query != null)
        {
            buf.append("q[");
            IFrom from = query.getFrom();
            if(from != null)
                from.buildString(this, buf);
            ISelect select = query.getSelect();
            if(select != null)
                select.buildString(this, buf);
            IPredicate predicate = query.getPredicate();
            if(predicate != null)
                predicate.buildString(this, buf);
            ILimit limit = query.getLimit();
            if(limit != null)
                limit.buildString(this, buf);
            IOrderBy orderby = query.getOrderBy();
            if(orderby != null)
                orderby.buildString(this, buf);
            buf.append("]");
        }
    }

    public void buildValue(IValue value, StringBuffer buf) throws QueryException
    {
        if(value != null)
        {
            buf.append("v[");
            buf.append( escape( value.getValueString()));
            buf.append("]");
        }
    }

    public void buildTable(ITable table, StringBuffer buf) throws QueryException
    {
        if(table != null)
        {
            buf.append("t[");
            buf.append( escape( table.getName()));
            buf.append("]");
        }
    }

    public void buildSelect(ISelect select, StringBuffer buf) throws QueryException
    {
        if(select != null)
        {
            buf.append("s[");
            // Each element of the attribute collection must be a non-null IAttribute. Unlike the
            // array loops, this loop neither checks for null nor skips other types, and a wrong
            // element fails the cast.
            if(select.getAttributes() != null)
            {
                Iterator it = select.getAttributes().iterator();
                while(it.hasNext()) 
                {
                    IAttribute attribute = (IAttribute)it.next();
                    attribute.buildString(this, buf);
                }
            }
            buf.append("]");
        }
    }

    public void buildFrom(IFrom from, StringBuffer buf) throws QueryException
    {
        if(from != null)
        {
            buf.append("f[");
            // The table is rendered without a null check, so an IFrom must carry a table; its
            // joins follow in array order.
            from.getTable().buildString(this, buf);
            IJoin joins[] = from.getJoins();
            if(joins != null)
            {
                for(int i = 0; i < joins.length; i++)
                    if(joins[i] != null)
                        joins[i].buildString(this, buf);

            }
            buf.append("]");
        }
    }

    public void buildFrom(ISelectQuery query, StringBuffer buf) throws QueryException
    {
        IFrom from = query.getFrom();
        if(from != null)
            from.buildString(this, buf);
    }

    public void buildJoin(IJoin join, StringBuffer buf) throws QueryException
    {
        if(join != null)
        {
            // Writes the joined table, then the from and to attributes, so swapping the join
            // direction gives a different key.
            buf.append("j[");
            if(join.getTable() != null)
                join.getTable().buildString(this, buf);
            if(join.getFromAttribute() != null)
                join.getFromAttribute().buildString(this, buf);
            if(join.getToAttribute() != null)
                join.getToAttribute().buildString(this, buf);
            buf.append("]");
        }
    }

    /**
     * Puts "/" before each "/" and each bracket in a name or value so that text cannot close or open a tag. For
     * example, the name "x[1]" becomes "x/[1/]".
     */
    private static final String escape( String s )
    {
        // Slashes are doubled before brackets get their "/" prefix; the reverse order would double
        // those added slashes too. A null name or value makes this throw NullPointerException.
        return s.replaceAll( "/", "//" ).replaceAll( "\\[", "/[" ).replaceAll( "\\]", "/]" );
    }

    /**
     * These String-returning variants refuse to work, so all output must go through the
     * StringBuffer methods.
     */
    public String buildAttribute(IAttribute attribute) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildCondition(ICondition condition) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildFunction(IFunction function) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildArithmeticCondition(IArithmeticCondition arithmeticcondition) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildOperator(IOperator operator) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildOrderBy(IOrderBy orderby) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildOrderBy(ISelectQuery query) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildOrderByExpression(IOrderByExpression orderbyexpression) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildLimit(ILimit limit) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildLimit(ISelectQuery query) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildPredicate(IPredicate predicate) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildPredicate(IQuery query) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildQuery(IQuery query) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildValue(IValue value) throws QueryException
    {
        throw new UnsupportedOperationException( "Use StringBuffer methods only" );
    }

    public String buildSelectQuery(ISelectQuery query) throws QueryException
    {
        // Renders into a new buffer, which makes this the only String-returning entry point that
        // produces output.
        StringBuffer buf = new StringBuffer();
        this.buildSelectQuery(query, buf);
        return buf.toString();
    }

}
