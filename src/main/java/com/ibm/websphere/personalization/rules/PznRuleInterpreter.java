package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.io.Serializable;
import java.util.Map;

/**
 * In this package init(name, params) is called before evaluateXML; CustomActionInterpreter depends
 * on that order, since its action object is only created in init.
 */
public interface PznRuleInterpreter extends Serializable {

	static final String COPYRIGHT =
	    "Licensed Materials - Property of Northwind Software, 5724-E76 and 5724-E77, " +
	    "(C) Copyright Northwind Software 2001, 2004 - All Rights reserved. " + 
	    "US Government Users Restricted Rights - " +
	    "Use, duplication or disclosure restricted by " + 
	    "GSA ADP Schedule Contract with Northwind Software.";

	/**
	 * 
	 *
	 * Called to provide the rule with a name and params
	 * 
	 * @param ruleName
	 * @param params
	 * @throws PersonalizationException
	 */
	public void init(String ruleName, String params)
					throws PersonalizationException;

	/**
	 * 
	 *
	 * Evaluate and fire the rule using the specified context and parameters
	 * 
	 * @param context
	 * @param mapParameters
	 * @return  the result of the rule.
	 * @throws PersonalizationException
	 */
	public Object fire(Object context, Map mapParameters)
						throws PersonalizationException;

    /**
     * 
     *
     * Evaluate and fire the XML rule. This is combined evaluate and fire
     * 
     * @param contextview
     * @param mapRuleParams
     * @param mapContextParams
     * @return  Object[] contains findings or result of rule.
     * @throws PersonalizationException
     */
    public Object[] evaluateXML(
        RequestContext contextview,
        Map mapRuleParams,
        Map mapContextParams)
        throws PersonalizationException;

}
