package com.ibm.websphere.query.callbacks;

import java.util.Map;

/**
 * SQL for Cloudscape (Derby): DB2's date and time functions and FETCH FIRST n ROWS ONLY, with
 * booleans as TRUE and FALSE.
 */
public class CloudscapeSqlSelectQueryCallback extends DB2SqlSelectQueryCallback
{
    public CloudscapeSqlSelectQueryCallback()
    {
        super();
    }

    public CloudscapeSqlSelectQueryCallback(Map propertyToColumnMap, Map propertyToTypeMap)
    {
        super(propertyToColumnMap, propertyToTypeMap);
    }

    protected String booleanLiteral(boolean value)
    {
        return value ? "TRUE" : "FALSE";
    }
}
