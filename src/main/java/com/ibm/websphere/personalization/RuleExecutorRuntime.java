/*
 * Runs a named rule through a wrapped RuntimeRuleExecutor after pointing that executor at a scope
 * folder taken from the rule input map. The three-argument fire passes a null trigger to the
 * four-argument form, which does all the work: it reads the scope ID, sets the folder on the
 * executor, runs the rule and returns the rule's result. Entry and exit are traced on a class log
 * and on a profiling log whenever either one has entry/exit tracing enabled.
 */
package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.RuntimeRuleExecutor;

import java.util.Map;

/**
 * Rule executor that delegates to a RuntimeRuleExecutor.
 */
public class RuleExecutorRuntime extends AbstractRuleExecutor {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
    private static final Logger log = LogFactory.getLog(RuleExecutorRuntime.class);
    /**
     * Separate profiling log; fire checks it independently of the class log, so either trace can
     * be turned on without the other.
     */
    private static final Logger profLog = LogFactory.getProfilingLog();

    /**
     * Wrapped rule executor.
     */
    protected RuntimeRuleExecutor tp = new RuntimeRuleExecutor();

    /**
     * Simple constructor.
     */
    public RuleExecutorRuntime() {
        super();
    }

    /**
     * Fires the rule without a trigger.
     */
    @Override
    public Object fire(RequestContext requestContext, Map ruleInput, String ruleName) throws Exception {
        // The trigger is passed on to runRule as null.
        return fire(requestContext, ruleInput, null, ruleName);
    }

    /**
     * Fires the rule with the given trigger, using the scope ID from the rule input as the scope folder.
     */
    @Override
    public Object fire(RequestContext requestContext,
                       Map ruleInput,
                       String trigger,
                       String ruleName) throws Exception {

        // Each trace call is guarded so the argument array is built only when that log level is
        // enabled.
        if (log.isEntryExitEnabled())
            log.entering(RuleExecutorRuntime.class.getName(), "fire", new Object[] {requestContext, ruleInput, ruleName});
        if (profLog.isEntryExitEnabled())
            profLog.entering(RuleExecutorRuntime.class.getName(), "fire",
                             new Object[] {requestContext, ruleInput, ruleName});

        Object result = null;
        if ((tp != null)) {

            // Get the scope ID for the request and convert it to the folder name.
            String scopeId = (String) ruleInput.get("ibmpersonalization:scopeId");

            // An empty scope ID is used as the folder unchanged, while any other ID gets a leading
            // slash, so "sales" becomes "/sales". The folder is stored on the executor field, and
            // runRule below reads it, so it must be set first on every call.
            if (scopeId.equals("")) {
                tp.setScopeFolder(scopeId);
            } else {
                tp.setScopeFolder("/" + scopeId);
            }

            // Run the rule
            result = tp.runRule(trigger, ruleName, ruleInput, requestContext);
        } else {
            // Reached only when the executor field is null; the message lists the inputs to help
            // diagnose the call.
            throw new PersonalizationException("RuleExecutorRuntime.fire invalid params - requestContext=" + requestContext + " ruleInput=" + ruleInput + " ruleName=" + ruleName + " tp=" + tp);
        }

        if (log.isEntryExitEnabled())
            log.exiting(RuleExecutorRuntime.class.getName(), "fire", result);
        if (profLog.isEntryExitEnabled())
            profLog.exiting(RuleExecutorRuntime.class.getName(), "fire", result);

        return result;
    }

}
