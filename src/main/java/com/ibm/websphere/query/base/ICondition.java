package com.ibm.websphere.query.base;

/**
 * A left operand compared by an operator with the right operands.
 */
public interface ICondition
{
    ILeftOperand getLeftOperand();

    IOperator getOperator();

    IRightOperand[] getRightOperands();

    void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException;
}
