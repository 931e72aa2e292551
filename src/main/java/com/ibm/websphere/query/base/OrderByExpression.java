/*
 * Pairs a sort key with its direction operator. SqlSelectQueryCallback writes DESC when the
 * operator renders as DESC, and ASC otherwise, including when no operator is set.
 */
package com.ibm.websphere.query.base;

/**
 * One sort key with its direction, "ASC" or "DES".
 */
public class OrderByExpression implements IOrderByExpression
{
    private IOperator operator;
    private ILeftOperand orderByElement;

    public OrderByExpression()
    {
    }

    public OrderByExpression(IOperator operator, ILeftOperand orderByElement)
    {
        this.operator = operator;
        this.orderByElement = orderByElement;
    }

    public IOperator getOperator()
    {
        return operator;
    }

    public void setOperator(IOperator operator)
    {
        this.operator = operator;
    }

    public ILeftOperand getOrderByElement()
    {
        return orderByElement;
    }

    public void setOrderByElement(ILeftOperand orderByElement)
    {
        this.orderByElement = orderByElement;
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        // With Operator("DES"), buildOperator gives DESC, so a key written PRICE becomes "PRICE
        // DESC"; any other operator name gives ASC.
        callback.buildOrderByExpression(this, buf);
    }

    public String toString()
    {
        return orderByElement + " " + operator;
    }
}
