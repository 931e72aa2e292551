package com.ibm.websphere.query.callbacks;

import com.ibm.websphere.query.base.IQuery;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.QueryException;

import java.util.Map;

/**
 * SQL for Oracle: TO_DATE and TO_TIMESTAMP literals, booleans as 1 and 0, and the row limit as
 * "ROWNUM &lt;= n" in the WHERE clause. ROWNUM is counted before ORDER BY sorts, so a sorted
 * query is limited by FETCH FIRST n ROWS ONLY instead (Oracle 12c and later).
 */
public class OracleSqlSelectQueryCallback extends SqlSelectQueryCallback
{
    public OracleSqlSelectQueryCallback()
    {
        super();
    }

    public OracleSqlSelectQueryCallback(Map propertyToColumnMap, Map propertyToTypeMap)
    {
        super(propertyToColumnMap, propertyToTypeMap);
    }

    public String buildPredicate(IQuery query) throws QueryException
    {
        String where = super.buildPredicate(query);
        int rows = rownumLimit(query);
        if (rows > 0)
            where += (where.length() == 0 ? " WHERE " : " AND ") + "ROWNUM <= " + rows;
        return where;
    }

    public String buildLimit(ISelectQuery query) throws QueryException
    {
        return rownumLimit(query) > 0 ? "" : super.buildLimit(query);
    }

    protected String dateLiteral(String jdbcDate)
    {
        return "TO_DATE('" + jdbcDate + "','YYYY-MM-DD')";
    }

    protected String timeLiteral(String jdbcTime)
    {
        return "TO_DATE('" + jdbcTime + "','HH24:MI:SS')";
    }

    protected String timestampLiteral(String jdbcTimestamp)
    {
        return "TO_TIMESTAMP('" + jdbcTimestamp + "','YYYY-MM-DD HH24:MI:SS.FF')";
    }

    protected String booleanLiteral(boolean value)
    {
        return value ? "1" : "0";
    }

    /**
     * The limit that goes into the WHERE clause: that of an unsorted select query, else 0.
     */
    private static int rownumLimit(IQuery query)
    {
        if (!(query instanceof ISelectQuery))
            return 0;
        ISelectQuery select = (ISelectQuery) query;
        boolean sorted = select.getOrderBy() != null && select.getOrderBy().getOrderByExpressions().length > 0;
        return select.getLimit() == null || sorted ? 0 : select.getLimit().getLimitValue();
    }
}
