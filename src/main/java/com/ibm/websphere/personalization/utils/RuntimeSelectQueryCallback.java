package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.query.base.IArithmeticCondition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ICondition;
import com.ibm.websphere.query.base.IFunction;
import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IOrderBy;
import com.ibm.websphere.query.base.IOrderByExpression;
import com.ibm.websphere.query.base.IPredicate;
import com.ibm.websphere.query.base.IQuery;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.IValue;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.callbacks.CloudscapeSqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.DB2390SqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.DB2400SqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.DB2SqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.OracleSqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.SelectQueryCallbackAdapter;
import com.ibm.websphere.query.callbacks.SqlSelectQueryCallback;

import java.util.Map;

/**
 * The RuntimeSelectQueryCallback class is an implementation of the ISelectQueryCallback
 * interface for use by the Personalization Runtime. It delegates all work to a wrapped
 * callback chosen by the database type.
 */
public class RuntimeSelectQueryCallback extends SelectQueryCallbackAdapter implements ISelectQueryCallback {

private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Assigned once in the constructor; every switch branch sets it, so it is never null when the
     * build methods run.
     */
    private ISelectQueryCallback wrappedCallback = null;

    /**
     * Creates the callback.
     * @param attributedNameToColumnNameMap the first map passed to the wrapped callback.
     * @param virtualAttributeNamesToColumnNameMap the second map passed to the wrapped callback.
     * @param databaseType the database type code used to choose the wrapped callback.
     */
    public RuntimeSelectQueryCallback(Map attributedNameToColumnNameMap, Map virtualAttributeNamesToColumnNameMap, int databaseType) {
        
        // Initialize a wrapped callback based on the database type.
    	switch (databaseType)
    	{
    		// Several codes map to one callback: 1, 10 and 11 share DB2SqlSelectQueryCallback, and
    		// 2 and 9 share DB2400SqlSelectQueryCallback.
    		case 1:
    		case 10:
    		case 11:
                // Both maps are passed as given, in the same order, to whichever callback is
                // chosen; this class keeps no reference to them.
                wrappedCallback = new DB2SqlSelectQueryCallback(attributedNameToColumnNameMap, virtualAttributeNamesToColumnNameMap);
                break;
            case 6:
                wrappedCallback = new DB2390SqlSelectQueryCallback(attributedNameToColumnNameMap, virtualAttributeNamesToColumnNameMap);
                break;
            case 2:
            case 9:
                wrappedCallback = new DB2400SqlSelectQueryCallback(attributedNameToColumnNameMap, virtualAttributeNamesToColumnNameMap);
                break;
            case 4:
                wrappedCallback = new OracleSqlSelectQueryCallback(attributedNameToColumnNameMap, virtualAttributeNamesToColumnNameMap);
                break;
            case 12:
                wrappedCallback = new CloudscapeSqlSelectQueryCallback(attributedNameToColumnNameMap, virtualAttributeNamesToColumnNameMap);
                break;
            // Any code not listed, including negative or unknown values, falls back to the generic
            // SqlSelectQueryCallback rather than failing.
            default:
                wrappedCallback = new SqlSelectQueryCallback(attributedNameToColumnNameMap, virtualAttributeNamesToColumnNameMap);

        }
    	
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildAttribute(IAttribute attribute) throws QueryException {
        // Every build method is overridden to delegate, so the adapter's own implementations are
        // never used through this class, and any QueryException comes from the wrapped callback
        // unchanged.
        return wrappedCallback.buildAttribute(attribute);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildCondition(ICondition condition) throws QueryException {
        return wrappedCallback.buildCondition(condition);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildFunction(IFunction function) throws QueryException {
    	    return wrappedCallback.buildFunction(function);
    	}
    /**
     * Delegates to the wrapped callback.
     */
    public String buildArithmeticCondition(IArithmeticCondition pArithmeticCondition) throws QueryException {
        return wrappedCallback.buildArithmeticCondition(pArithmeticCondition);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildOperator(IOperator operator) throws QueryException {
        return wrappedCallback.buildOperator(operator);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildOrderBy(IOrderBy orderBy) throws QueryException {
        // Overloads are chosen by the argument's compile-time type, so a null argument needs a
        // cast to pick IOrderBy or ISelectQuery.
        return wrappedCallback.buildOrderBy(orderBy);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildOrderBy(ISelectQuery pQuery) throws QueryException {
        return wrappedCallback.buildOrderBy(pQuery);
    }
    
    /**
     * Build the SQL fragment for the specified order-by expression
     * by delegating to the wrapped callback.
     * @return the SQL fragment.
     * @throws QueryException if an error occurs while building the SQL fragment.
     */
    public String buildOrderByExpression(IOrderByExpression orderByExpression) throws QueryException {
    	    return wrappedCallback.buildOrderByExpression(orderByExpression);

    	}
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildLimit(ILimit pLimit) throws QueryException {
        // A null argument needs a cast to choose between the ILimit and ISelectQuery overloads.
        return wrappedCallback.buildLimit(pLimit);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildLimit(ISelectQuery pQuery) throws QueryException {
        return wrappedCallback.buildLimit(pQuery);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildPredicate(IPredicate predicate) throws QueryException {
        // A null argument needs a cast to choose between the IPredicate and IQuery overloads.
        return wrappedCallback.buildPredicate(predicate);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildPredicate(IQuery query) throws QueryException {
        return wrappedCallback.buildPredicate(query);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildQuery(IQuery query) throws QueryException {
        // buildQuery and buildSelectQuery go to separate wrapped methods; this class does not
        // route one through the other.
        return wrappedCallback.buildQuery(query);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildSelectQuery(ISelectQuery query) throws QueryException {
        return wrappedCallback.buildSelectQuery(query);
    }
    
    /**
     * Delegates to the wrapped callback.
     */
    public String buildValue(IValue value) throws QueryException {
        return wrappedCallback.buildValue(value);
    }

}
