package com.ibm.websphere.query.base;

/**
 * Conditions and predicates combined by AND or OR.
 */
public interface IPredicate extends IRightOperand
{
    IOperator getOperator();

    PredicateBase[] getPredicateBases();
}
