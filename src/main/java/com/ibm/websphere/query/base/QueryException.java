package com.ibm.websphere.query.base;

/**
 * Thrown when a query cannot be built into text or cannot be run.
 */
public class QueryException extends Exception
{
    public QueryException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause, so a caller can tell, for example, a stale connection from other failures.
     */
    public QueryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
