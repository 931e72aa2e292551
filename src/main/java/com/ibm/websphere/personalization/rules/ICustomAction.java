package com.ibm.websphere.personalization.rules;

/**
 *
 * This interface is the basis of a custom action that can be used by a rule
 */
public interface ICustomAction {

    /**
     * Implementations are created by reflection in CustomActionInterpreter, so they need a public
     * no-argument constructor; initializeRuleParameters is called once before any runRule.
     */
    static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Software, 5724-E76 and 5724-E77, "
            + "(C) Copyright Northwind Software 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with Northwind Software.";

    /**
     * Runs the rule.
     */
    public Object[] runRule();

    /**
     * Initialize any custom properties that you require.
     */
    public void initializeRuleParameters();
}
