package com.ibm.websphere.query.base;

/**
 * An operator by name, for example "=", "LIKE", "AND" or "DES". Its name never changes, so one
 * instance may be shared.
 */
public class Operator implements IOperator
{
    private final String name;

    public Operator(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildOperator(this, buf);
    }

    public String toString()
    {
        return name;
    }
}
