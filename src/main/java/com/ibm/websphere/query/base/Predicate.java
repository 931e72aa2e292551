package com.ibm.websphere.query.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions and predicates combined by one operator, AND or OR. With no operator the parts are
 * combined by AND.
 */
public class Predicate extends PredicateBase implements IPredicate
{
    private IOperator operator;
    private final List<PredicateBase> predicateBases = new ArrayList<PredicateBase>();

    public IOperator getOperator()
    {
        return operator;
    }

    public void setOperator(IOperator operator)
    {
        this.operator = operator;
    }

    /**
     * A null part is ignored.
     */
    public void addPredicateBase(PredicateBase predicateBase)
    {
        if (predicateBase != null)
            predicateBases.add(predicateBase);
    }

    public PredicateBase[] getPredicateBases()
    {
        return predicateBases.toArray(new PredicateBase[predicateBases.size()]);
    }

    public void buildString(ISelectQueryCallback callback, StringBuffer buf) throws QueryException
    {
        callback.buildPredicate(this, buf);
    }

    public String toString()
    {
        return "Predicate" + predicateBases + " by " + operator;
    }
}
