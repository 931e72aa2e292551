package com.ibm.websphere.query.base;

import java.sql.Types;

/**
 * A literal as text. Its type is a java.sql.Types code, or the type of a named property that the
 * callback looks up in its property type map.
 */
public class Value implements IValue
{
    private final String valueString;
    private final int dataType;
    private final String attributeName;

    /**
     * A value of unknown type, for example Constants.VALUE_NULL.
     */
    public Value(String valueString)
    {
        this(valueString, Types.NULL);
    }

    public Value(String valueString, int dataType)
    {
        this.valueString = valueString;
        this.dataType = dataType;
        this.attributeName = null;
    }

    /**
     * A value typed like the property attributeName.
     */
    public Value(String valueString, String attributeName)
    {
        this.valueString = valueString;
        this.dataType = Types.NULL;
        this.attributeName = attributeName;
    }

    public String getValueString()
    {
        return valueString;
    }

    public int getDataType()
    {
        return dataType;
    }

    public String getAttributeName()
    {
        return attributeName;
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildValue(this, buf);
    }

    public String toString()
    {
        return valueString;
    }
}
