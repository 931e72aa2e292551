package com.ibm.websphere.query.base;

/**
 * Its elements combined by one arithmetic operation: "+", "-", "*" or "/".
 */
public interface IArithmeticCondition extends ILeftOperand
{
    String getArithmeticOperation();

    ILeftOperand[] getArithmeticConditionElements();
}
