/*
 * Holds an arithmetic expression as an operation name and an ordered list of operands; buildString
 * hands it to a select-query callback, which writes the query text, and getDataType infers the
 * expression's type from its operands.
 */
package com.ibm.websphere.query.base;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Its elements combined by one arithmetic operation, for example "price * 2".
 */
public class ArithmeticCondition implements IArithmeticCondition
{
    private String arithmeticOperation;
    /**
     * Kept in insertion order; getArithmeticConditionElements returns a new array each time, so
     * callers cannot change this list through it.
     */
    private final List<ILeftOperand> elements = new ArrayList<ILeftOperand>();

    public String getArithmeticOperation()
    {
        return arithmeticOperation;
    }

    public void setArithmeticOperation(String arithmeticOperation)
    {
        this.arithmeticOperation = arithmeticOperation;
    }

    public void addArithmeticConditionElement(ILeftOperand element)
    {
        elements.add(element);
    }

    public ILeftOperand[] getArithmeticConditionElements()
    {
        return elements.toArray(new ILeftOperand[elements.size()]);
    }

    /**
     * The type of the first element whose type is known; INTEGER when none is.
     */
    public int getDataType()
    {
        for (ILeftOperand element : elements)
            if (element != null && element.getDataType() != Types.NULL)
                return element.getDataType();
        return Types.INTEGER;
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        // The text is written by the callback, not here, so each query language decides how the
        // operation and its elements are spelled.
        callback.buildArithmeticCondition(this, buf);
    }

    public String toString()
    {
        return "Arithmetic[" + arithmeticOperation + " " + elements + "]";
    }
}
