package com.ibm.websphere.query.callbacks;

import java.util.Map;

/**
 * SQL for DB2 on z/OS, which takes the same literals and row limit as DB2.
 */
public class DB2390SqlSelectQueryCallback extends DB2SqlSelectQueryCallback
{
    public DB2390SqlSelectQueryCallback()
    {
        super();
    }

    public DB2390SqlSelectQueryCallback(Map propertyToColumnMap, Map propertyToTypeMap)
    {
        super(propertyToColumnMap, propertyToTypeMap);
    }
}
