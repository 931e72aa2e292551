package com.ibm.websphere.query.base;

/**
 * A property of the resources, optionally of a given table.
 */
public interface IAttribute extends ILeftOperand, IRightOperand, IFunctionElement
{
    String getName();

    ITable getTable();
}
