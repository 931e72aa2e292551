package com.ibm.websphere.query.callbacks;

import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.IArithmeticCondition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ICondition;
import com.ibm.websphere.query.base.IFunction;
import com.ibm.websphere.query.base.IFunctionElement;
import com.ibm.websphere.query.base.ILeftOperand;
import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IOrderBy;
import com.ibm.websphere.query.base.IOrderByExpression;
import com.ibm.websphere.query.base.IPredicate;
import com.ibm.websphere.query.base.IQuery;
import com.ibm.websphere.query.base.IRightOperand;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.IValue;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.QueryException;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes a query as SQL text. A select query without select list and table, as the rules build
 * it, becomes the text that follows the resource manager's own "SELECT ... FROM table ":
 * <pre>
 *  WHERE ( T.CATEGORY = 'news' AND ( T.PRICE &lt; 10 OR T.TITLE LIKE '%sale%' ) ) ORDER BY T.PRICE DESC FETCH FIRST 5 ROWS ONLY
 * </pre>
 * Property names become columns through the first map (property to column); names not in it are
 * written as they are. Literals take the type of their property from the second map (property to
 * java.sql.Types code as Integer), else the type the value carries. Every token of a condition is
 * separated by spaces and a group is written "( a AND b )", the form in which the multi-value
 * utilities find and rewrite "property op value", "property IN (...)" and
 * "property &lt;MVALL&gt; (...)".
 * <p>
 * This class writes standard SQL: JDBC escapes for dates and times and FETCH FIRST n ROWS ONLY;
 * the subclasses write their database's forms.
 */
public class SqlSelectQueryCallback extends SelectQueryCallbackAdapter
{
    /** The java.sql.Types code the rules give multi-valued properties. */
    private static final int MULTI_VALUED = -1;
    /** The rules' code for a time of day. */
    private static final int PDM_TIME = 94;

    private final Map columnMap;
    private final Map typeMap;

    public SqlSelectQueryCallback()
    {
        this(null, null);
    }

    /**
     * @param propertyToColumnMap property name to column, for example "title" to "NEWS.TITLE".
     * @param propertyToTypeMap property name to its java.sql.Types code as a Number.
     */
    public SqlSelectQueryCallback(Map propertyToColumnMap, Map propertyToTypeMap)
    {
        this.columnMap = propertyToColumnMap == null ? Collections.EMPTY_MAP : propertyToColumnMap;
        this.typeMap = propertyToTypeMap == null ? Collections.EMPTY_MAP : propertyToTypeMap;
    }

    public String buildSelectQuery(ISelectQuery query) throws QueryException
    {
        StringBuffer buf = new StringBuffer();
        if (query.getSelect() != null)
            query.getSelect().buildString(this, buf);
        buildFrom(query, buf);
        buf.append(buildPredicate((IQuery) query));
        buf.append(buildOrderBy(query));
        buf.append(buildLimit(query));
        return buf.toString();
    }

    public String buildQuery(IQuery query) throws QueryException
    {
        if (query instanceof ISelectQuery)
            return buildSelectQuery((ISelectQuery) query);
        return buildPredicate(query);
    }

    /**
     * " WHERE predicate", or "" when the predicate is empty. A limit of 0 selects no row.
     */
    public String buildPredicate(IQuery query) throws QueryException
    {
        if (query instanceof ISelectQuery && ((ISelectQuery) query).getLimit() != null
            && ((ISelectQuery) query).getLimit().getLimitValue() == 0)
            return " WHERE 1 = 0";
        String predicate = query.getPredicate() == null ? "" : buildPredicate(query.getPredicate());
        return predicate.length() == 0 ? "" : " WHERE " + predicate;
    }

    /**
     * A single part is written alone; several are written "( a AND b )". Empty parts are left
     * out; with no operator the parts are combined by AND.
     */
    public String buildPredicate(IPredicate predicate) throws QueryException
    {
        String operator = predicate.getOperator() == null ? "AND" : predicate.getOperator().getName().toUpperCase(Locale.ENGLISH);
        if (!operator.equals("AND") && !operator.equals("OR"))
            throw new QueryException("Predicate operator not supported: " + operator);
        List<String> parts = new ArrayList<String>();
        PredicateBase bases[] = predicate.getPredicateBases();
        for (int i = 0; bases != null && i < bases.length; i++)
        {
            StringBuffer part = new StringBuffer();
            if (bases[i] != null)
                bases[i].buildString(this, part);
            if (part.length() > 0)
                parts.add(part.toString());
        }
        if (parts.size() == 1)
            return parts.get(0);
        return parts.isEmpty() ? "" : "( " + String.join(" " + operator + " ", parts) + " )";
    }

    public String buildCondition(ICondition condition) throws QueryException
    {
        ILeftOperand left = condition.getLeftOperand();
        if (left == null || condition.getOperator() == null)
            throw new QueryException("Condition without left operand or operator: " + condition);
        String op = condition.getOperator().getName();
        String l = text(left);
        int leftType = left instanceof IAttribute ? mappedType(((IAttribute) left).getName()) : Types.NULL;
        IRightOperand rights[] = condition.getRightOperands();
        if (rights == null)
            rights = new IRightOperand[0];
        // A rule reference ("parent = RULE"): the referenced rule's conditions, written in place
        if (rights.length == 1 && rights[0] instanceof IPredicate && op.equals("="))
            return buildPredicate((IPredicate) rights[0]);
        List<String> values = new ArrayList<String>();
        List<String> raw = new ArrayList<String>();
        for (int i = 0; i < rights.length; i++)
        {
            if (rights[i] instanceof IPredicate)
                throw new QueryException("A rule reference cannot be written as SQL: " + condition);
            if (rights[i] instanceof IValue)
            {
                IValue v = (IValue) rights[i];
                values.add(literal(v.getValueString(), valueType(v, leftType)));
                raw.add(v.getValueString() == null ? "" : v.getValueString());
            }
            else
            {
                StringBuffer b = new StringBuffer();
                rights[i].buildString(this, b);
                values.add(b.toString());
                raw.add(null);
            }
        }
        int n = values.size();
        if (op.equals("IS"))
            return l + " IS NULL";
        if (op.equals("ISNOT"))
            return l + " IS NOT NULL";
        if (n == 0)
            throw new QueryException("Condition without right operand: " + condition);
        if (op.equals("=") || op.equals("<>") || op.equals("isExactly"))
        {
            String sqlOp = op.equals("isExactly") ? "=" : op;
            if (n == 1)
                return l + " " + sqlOp + " " + values.get(0);
            return l + (sqlOp.equals("=") ? " IN " : " NOT IN ") + list(values);
        }
        if (op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">="))
        {
            one(op, n);
            return l + " " + op + " " + values.get(0);
        }
        if (op.equals("BETWEEN"))
        {
            two(op, n);
            return l + " BETWEEN " + values.get(0) + " AND " + values.get(1);
        }
        if (op.equals("isBetweenButNotEqual"))
        {
            two(op, n);
            return "( " + l + " > " + values.get(0) + " AND " + l + " < " + values.get(1) + " )";
        }
        if (op.equals("IN") || op.equals("MVANY"))
            return l + " IN " + list(values);
        if (op.equals("LIKE") && left.getDataType() == MULTI_VALUED)
            return l + " <MVALL> " + list(values);
        if (op.equals("LIKE") || op.equals("STARTSWITH") || op.equals("fallsUnder"))
        {
            List<String> likes = new ArrayList<String>();
            for (int i = 0; i < n; i++)
            {
                if (raw.get(i) == null)
                    throw new QueryException(op + " takes literal values: " + condition);
                likes.add(l + " LIKE " + pattern(op, raw.get(i)));
            }
            // includes: every value; startsWith and fallsUnder: any value
            String join = op.equals("LIKE") ? " AND " : " OR ";
            return n == 1 ? likes.get(0) : "( " + String.join(join, likes) + " )";
        }
        throw new QueryException("Operator not supported: " + op);
    }

    public String buildArithmeticCondition(IArithmeticCondition arithmeticCondition) throws QueryException
    {
        String op = arithmeticCondition.getArithmeticOperation();
        if (op == null || !"+-*/".contains(op) || op.length() != 1)
            throw new QueryException("Arithmetic operation not supported: " + op);
        List<String> parts = new ArrayList<String>();
        ILeftOperand elements[] = arithmeticCondition.getArithmeticConditionElements();
        for (int i = 0; elements != null && i < elements.length; i++)
            if (elements[i] != null)
                parts.add(text(elements[i]));
        if (parts.isEmpty())
            throw new QueryException("Arithmetic condition without elements");
        return "( " + String.join(" " + op + " ", parts) + " )";
    }

    public String buildFunction(IFunction function) throws QueryException
    {
        StringBuffer buf = new StringBuffer(function.getName()).append("(");
        IFunctionElement elements[] = function.getFunctionElements();
        for (int i = 0; elements != null && i < elements.length; i++)
        {
            if (i > 0)
                buf.append(", ");
            elements[i].buildString(this, buf);
        }
        return buf.append(")").toString();
    }

    /**
     * The mapped column, else "table.name" when the attribute names a table, else the name.
     */
    public String buildAttribute(IAttribute attribute) throws QueryException
    {
        Object column = columnMap.get(attribute.getName());
        if (column != null)
            return column.toString();
        if (attribute.getTable() != null)
            return attribute.getTable().getName() + "." + attribute.getName();
        return attribute.getName();
    }

    public String buildValue(IValue value) throws QueryException
    {
        return literal(value.getValueString(), valueType(value, Types.NULL));
    }

    /**
     * "DES" is written DESC; other names as they are.
     */
    public String buildOperator(IOperator operator) throws QueryException
    {
        return "DES".equals(operator.getName()) ? "DESC" : operator.getName();
    }

    public String buildOrderBy(ISelectQuery query) throws QueryException
    {
        return query.getOrderBy() == null ? "" : buildOrderBy(query.getOrderBy());
    }

    /**
     * " ORDER BY a ASC, b DESC", or "" without sort keys.
     */
    public String buildOrderBy(IOrderBy orderBy) throws QueryException
    {
        List<String> keys = new ArrayList<String>();
        IOrderByExpression expressions[] = orderBy.getOrderByExpressions();
        for (int i = 0; expressions != null && i < expressions.length; i++)
            if (expressions[i] != null)
                keys.add(buildOrderByExpression(expressions[i]));
        return keys.isEmpty() ? "" : " ORDER BY " + String.join(", ", keys);
    }

    public String buildOrderByExpression(IOrderByExpression expression) throws QueryException
    {
        String element = text(expression.getOrderByElement());
        boolean descending = expression.getOperator() != null && "DESC".equals(buildOperator(expression.getOperator()));
        return element + (descending ? " DESC" : " ASC");
    }

    public String buildLimit(ISelectQuery query) throws QueryException
    {
        return query.getLimit() == null ? "" : buildLimit(query.getLimit());
    }

    /**
     * The row limit clause for a positive limit; a negative limit sets none and a limit of 0 is
     * written in the WHERE clause.
     */
    public String buildLimit(ILimit limit) throws QueryException
    {
        return limit.getLimitValue() > 0 ? limitClause(limit.getLimitValue()) : "";
    }

    protected String limitClause(int rows)
    {
        return " FETCH FIRST " + rows + " ROWS ONLY";
    }

    protected String dateLiteral(String jdbcDate)
    {
        return "{d '" + jdbcDate + "'}";
    }

    protected String timeLiteral(String jdbcTime)
    {
        return "{t '" + jdbcTime + "'}";
    }

    protected String timestampLiteral(String jdbcTimestamp)
    {
        return "{ts '" + jdbcTimestamp + "'}";
    }

    protected String booleanLiteral(boolean value)
    {
        return value ? "TRUE" : "FALSE";
    }

    /**
     * The text as an SQL literal of the type: numbers unquoted, booleans, dates and times in
     * this database's form, everything else quoted with its quotes doubled. Text that does not
     * read as a number or boolean is quoted; text that does not read as a date is refused.
     */
    protected String literal(String text, int type) throws QueryException
    {
        if (text == null || (type == Types.NULL && Constants.VALUE_NULL.equals(text)))
            return "NULL";
        switch (type)
        {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.DECIMAL: case Types.NUMERIC: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
                try
                {
                    return new BigDecimal(text.trim()).toPlainString();
                }
                catch (NumberFormatException e)
                {
                    return quote(text);
                }
            case Types.BIT: case Types.BOOLEAN:
                String t = text.trim();
                if (t.equalsIgnoreCase("true") || t.equals("1"))
                    return booleanLiteral(true);
                if (t.equalsIgnoreCase("false") || t.equals("0"))
                    return booleanLiteral(false);
                return quote(text);
            case Types.DATE:
                return dateLiteral(new java.sql.Date(toTimestamp(text).getTime()).toString());
            case Types.TIME: case PDM_TIME:
                return timeLiteral(new Time(toTimestamp(text).getTime()).toString());
            case Types.TIMESTAMP:
                return timestampLiteral(toTimestamp(text).toString());
            default:
                return quote(text);
        }
    }

    protected static String quote(String text)
    {
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * Reads the JDBC forms (yyyy-mm-dd, hh:mm:ss, yyyy-mm-dd hh:mm:ss.f) and java.util.Date's
     * toString form.
     */
    private static Timestamp toTimestamp(String text) throws QueryException
    {
        String t = text.trim();
        try
        {
            if (t.length() > 10 && t.charAt(4) == '-')
                return Timestamp.valueOf(t);
            if (t.length() == 10 && t.charAt(4) == '-')
                return new Timestamp(java.sql.Date.valueOf(t).getTime());
            if (t.length() == 8 && t.charAt(2) == ':')
                return new Timestamp(Time.valueOf(t).getTime());
        }
        catch (IllegalArgumentException e)
        {
        }
        try
        {
            return new Timestamp(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(t).getTime());
        }
        catch (ParseException e)
        {
            throw new QueryException("Not a date or time: " + text);
        }
    }

    /**
     * The LIKE pattern of a value, quoted, with an ESCAPE clause when the value holds a wildcard
     * character. For includes, a % at the start or end of the value is a wildcard (as the rules
     * match in memory): "%abc" ends with, "abc%" starts with, "abc" and "%abc%" contain.
     */
    private static String pattern(String op, String value)
    {
        boolean lead = false;
        boolean trail = true;
        String core = value;
        if (op.equals("LIKE"))
        {
            lead = core.startsWith("%");
            if (lead)
                core = core.substring(1);
            trail = core.endsWith("%");
            if (trail)
                core = core.substring(0, core.length() - 1);
            if (!lead && !trail)
                lead = trail = true;
        }
        else if (op.equals("fallsUnder") && !core.endsWith("/"))
            core = core + "/";
        String escaped = core.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        String pattern = quote((lead ? "%" : "") + escaped + (trail ? "%" : ""));
        return escaped.equals(core) ? pattern : pattern + " ESCAPE '\\'";
    }

    private int mappedType(String property)
    {
        Object type = property == null ? null : typeMap.get(property);
        return type instanceof Number ? ((Number) type).intValue() : Types.NULL;
    }

    /**
     * The type of the value's own property, else that of the property it is compared with, else
     * the type it carries.
     */
    private int valueType(IValue value, int leftType)
    {
        int type = mappedType(value.getAttributeName());
        if (type == Types.NULL)
            type = leftType;
        return type == Types.NULL ? value.getDataType() : type;
    }

    private String text(ILeftOperand operand) throws QueryException
    {
        StringBuffer buf = new StringBuffer();
        operand.buildString(this, buf);
        return buf.toString();
    }

    private static String list(List<String> values)
    {
        return "(" + String.join(",", values) + ")";
    }

    private static void one(String op, int n) throws QueryException
    {
        if (n != 1)
            throw new QueryException(op + " takes one value, not " + n);
    }

    private static void two(String op, int n) throws QueryException
    {
        if (n != 2)
            throw new QueryException(op + " takes two values, not " + n);
    }
}
