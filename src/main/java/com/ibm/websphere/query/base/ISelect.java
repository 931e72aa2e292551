package com.ibm.websphere.query.base;

import java.util.Collection;

/**
 * The attributes a select returns, each an IAttribute.
 */
public interface ISelect
{
    Collection getAttributes();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
