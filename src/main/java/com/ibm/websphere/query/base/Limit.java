package com.ibm.websphere.query.base;

/**
 * The most rows a query returns. 0 returns none; a negative value sets no limit.
 */
public class Limit implements ILimit
{
    private final int limitValue;

    public Limit(int limitValue)
    {
        this.limitValue = limitValue;
    }

    public int getLimitValue()
    {
        return limitValue;
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildLimit(this, buf);
    }

    public String toString()
    {
        return "Limit[" + limitValue + "]";
    }
}
