/*
 * Holds a comparison as a left operand, an operator and an ordered list of right operands;
 * constructors and setters build it step by step, and buildString hands the finished condition to
 * the select-query callback, which writes its text.
 */
package com.ibm.websphere.query.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A left operand compared by an operator with its right operands, for example
 * "category = 'news'", "price BETWEEN 1 AND 5" or "id IN ('a','b')".
 */
public class Condition extends PredicateBase implements ICondition
{
    /**
     * Null until a constructor or setter sets it, as is the operator; operatorNameEquals treats a
     * null operator as no match.
     */
    private ILeftOperand leftOperand;
    private IOperator operator;
    /**
     * The no-argument and two-argument constructors leave this empty; addRightOperand appends,
     * while setRightOperand and setRightOperands replace the whole list.
     */
    private final List<IRightOperand> rightOperands = new ArrayList<IRightOperand>();

    public Condition()
    {
    }

    public Condition(ILeftOperand leftOperand, IOperator operator)
    {
        this.leftOperand = leftOperand;
        this.operator = operator;
    }

    public Condition(ILeftOperand leftOperand, IOperator operator, IRightOperand rightOperand)
    {
        this(leftOperand, operator);
        // Appends to the list, which is still empty at this point, so the condition has exactly
        // one right operand.
        addRightOperand(rightOperand);
    }

    public ILeftOperand getLeftOperand()
    {
        return leftOperand;
    }

    public void setLeftOperand(ILeftOperand leftOperand)
    {
        this.leftOperand = leftOperand;
    }

    public IOperator getOperator()
    {
        return operator;
    }

    public void setOperator(IOperator operator)
    {
        this.operator = operator;
    }

    public boolean operatorNameEquals(String name)
    {
        // Exact, case-sensitive comparison of the operator's name.
        return operator != null && operator.getName().equals(name);
    }

    /**
     * A copy: changing the array does not change the condition.
     */
    public IRightOperand[] getRightOperands()
    {
        return rightOperands.toArray(new IRightOperand[rightOperands.size()]);
    }

    public void addRightOperand(IRightOperand rightOperand)
    {
        rightOperands.add(rightOperand);
    }

    /**
     * Replaces all right operands by this one.
     */
    public void setRightOperand(IRightOperand rightOperand)
    {
        rightOperands.clear();
        rightOperands.add(rightOperand);
    }

    public void setRightOperands(IRightOperand[] operands)
    {
        rightOperands.clear();
        // A null array just clears the list, leaving no right operands; null elements inside a
        // given array are kept.
        if (operands != null)
            rightOperands.addAll(Arrays.asList(operands));
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildCondition(this, buf);
    }

    public String toString()
    {
        return "Condition[" + leftOperand + " " + operator + " " + rightOperands + "]";
    }
}
