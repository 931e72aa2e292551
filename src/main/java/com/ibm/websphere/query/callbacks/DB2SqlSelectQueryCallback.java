/*
 * Changes only how SqlSelectQueryCallback writes literals: dates, times and timestamps become DB2
 * cast functions, and booleans become 1 and 0. The FETCH FIRST row limit is inherited unchanged.
 */
package com.ibm.websphere.query.callbacks;

import java.util.Map;

/**
 * SQL for DB2: DATE('yyyy-mm-dd'), TIME('hh:mm:ss'), TIMESTAMP('yyyy-mm-dd hh:mm:ss.f'),
 * booleans as 1 and 0, and FETCH FIRST n ROWS ONLY.
 */
public class DB2SqlSelectQueryCallback extends SqlSelectQueryCallback
{
    public DB2SqlSelectQueryCallback()
    {
        super();
    }

    public DB2SqlSelectQueryCallback(Map propertyToColumnMap, Map propertyToTypeMap)
    {
        super(propertyToColumnMap, propertyToTypeMap);
    }

    /**
     * jdbcDate is the yyyy-mm-dd text of java.sql.Date produced in literal, so it goes inside the
     * quotes as it is.
     */
    protected String dateLiteral(String jdbcDate)
    {
        return "DATE('" + jdbcDate + "')";
    }

    protected String timeLiteral(String jdbcTime)
    {
        return "TIME('" + jdbcTime + "')";
    }

    protected String timestampLiteral(String jdbcTimestamp)
    {
        return "TIMESTAMP('" + jdbcTimestamp + "')";
    }

    protected String booleanLiteral(boolean value)
    {
        return value ? "1" : "0";
    }
}
