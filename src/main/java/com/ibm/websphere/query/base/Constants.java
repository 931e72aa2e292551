package com.ibm.websphere.query.base;

/**
 * Shared query constants.
 */
public class Constants
{
    /** Combines the parts of a predicate that must all hold. */
    public static final IOperator OP_AND = new Operator("AND");

    /** The right operand of IS and ISNOT: the SQL NULL. */
    public static final String VALUE_NULL = "NULL";
}
