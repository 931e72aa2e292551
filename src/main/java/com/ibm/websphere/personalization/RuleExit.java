package com.ibm.websphere.personalization;

/**
 * Rule Exit Interface - to be implemented for users who would like to control the behavior of rules. This is called
 * before rules are executed and results of rules are returned.
 */
public interface RuleExit {

    /**
     * As an interface field this is implicitly public, static and final, so every implementing
     * class inherits it.
     */
    static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    /**
     * Will be called before executing the rule.
     */
    public void aboutToExecuteRule(RuleTrigger trigger, RequestContext context);

    /**
     * This will be called after the rules have been executed and prior to returning the results of the rules to make
     * changes or filter the generated output.
     */
    public Object[] getFilteredResults(RuleTrigger trigger, RequestContext context, Object[] campaigns);
}
