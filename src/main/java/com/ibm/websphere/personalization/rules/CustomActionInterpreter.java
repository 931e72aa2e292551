/*
 * Runs a pluggable action as a rule. init calls the superclass init, then loads and instantiates
 * the class named by customImpl, and asks it to set up its parameters. evaluateXML then returns
 * whatever runRule gives.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.Map;

/**
 * A rule interpreter that allows for custom actions.
 */
public class CustomActionInterpreter extends PznXMLInterpreter {

	private static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind Software, 5724-E76 and 5724-E77, " +
		"(C) Copyright Northwind Software 2001, 2004 - All Rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Northwind Software.";

	private static final String copyright =
		"Licensed Materials - Property of Northwind Software\n" +
		"\n5724-B88\n" +
		"\n\u00A9 Copyright Northwind Software  2001, 2002";

	public ICustomAction customAction;
	
	public Object[] evaluateXML(RequestContext context, Map rulesParams,
			Map contextParams) throws PersonalizationException {
				
		// The request context and both maps are ignored. init must have set customAction before
		// this call, or this dereferences null.
		Object results[] = customAction.runRule();		
		return results;
	}

	/**
	* Initialize the rule.
	*/	
	@Override
	public void init(String name, String params) throws PersonalizationException {
				
		super.init(name,params);
							
		try {
		  // The class needs a public no-argument constructor and must implement ICustomAction, or
		  // the cast fails. Any such exception goes to handleException.
		  Class iClass = Class.forName(customImpl);
		  customAction = (ICustomAction)iClass.newInstance();
		  customAction.initializeRuleParameters();
		}
		catch (Exception e) {
			handleException(e, "CustomActionInterpreter", null);
		}

	}

}
