package com.ibm.websphere.query.callbacks;

import java.util.Map;

/**
 * SQL for DB2 on iSeries, which takes the same literals and row limit as DB2.
 */
public class DB2400SqlSelectQueryCallback extends DB2SqlSelectQueryCallback
{
    public DB2400SqlSelectQueryCallback()
    {
        super();
    }

    public DB2400SqlSelectQueryCallback(Map propertyToColumnMap, Map propertyToTypeMap)
    {
        super(propertyToColumnMap, propertyToTypeMap);
    }
}
