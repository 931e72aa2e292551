package com.ibm.websphere.query.base;

import java.sql.Types;

/**
 * A property of the resources by name, with its java.sql.Types code (-1 for a multi-valued
 * property, Types.NULL when not known).
 */
public class Attribute implements IAttribute
{
    private final String name;
    private final int dataType;

    public Attribute(String name)
    {
        this(name, Types.NULL);
    }

    public Attribute(String name, int dataType)
    {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Attributes built by the rules name no table; the callback's property map places them.
     */
    public ITable getTable()
    {
        return null;
    }

    public int getDataType()
    {
        return dataType;
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildAttribute(this, buf);
    }

    public String toString()
    {
        return name;
    }
}
