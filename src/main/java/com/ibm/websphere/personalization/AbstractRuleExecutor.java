package com.ibm.websphere.personalization;

import java.io.Serializable;
import java.util.Map;

/**
 *
 * This serves as the abstract class for rule executors.
 *
 */

public abstract class AbstractRuleExecutor implements Serializable
{
    private final static String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";
    /**
     * Defaults to false. The class is Serializable, so fields added by subclasses must be
     * serializable or transient for instances to serialize.
     */
    protected boolean contentRule;
    
    /**
     * @return Returns the contentRule.
     */
    public boolean isContentRule() {
        return contentRule;
    }
    /**
     * @param isContentRule The contentRule to set.
     */
    public void setContentRule(boolean isContentRule) {
        this.contentRule = isContentRule;
    }    
    
    /** Fires the rule.
    *
    *  @param requestContext the runtime request context.
    *  @param additionalParameters additional parameters, if any.
    *  @param url the URL, may be null.
    */
    public abstract Object fire ( RequestContext requestContext,
                         Map    additionalParameters,
                         String url ) throws Exception;

    /**
    * This is the same as the other fire, with the rule exit to use.
    */
    public abstract Object  fire ( RequestContext requestContext,
                         Map    additionalParameters,
                         String url,
                         String exit )
                         throws Exception;
    
} // AbstractRuleExecutor
