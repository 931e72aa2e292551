/*
 * Runs a scheduled rule event on top of the content spot machinery. An event pairs a user rule
 * with an execution rule. runTask(String) looks the event up in the repository service for the
 * current context and passes it to runTask(Event). runTask(Event) evaluates the user rule once,
 * then triggers the execution rule once per result. Before each trigger, reset() installs a fresh
 * request object, and when the result is a Resource, that object carries the result's id as the
 * session's user name.
 */
package com.ibm.websphere.personalization.scheduler;

import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PznPortletRequestObjectImplementor;
import com.ibm.websphere.personalization.campaigns.CampaignsFinder;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.service.ServiceException;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

/**
 * This task type takes an intent as an argument and triggers it as a content spot
 */
public class PznRuleTask extends ContentSpot {    
    private static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
        "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Vendor.";

    private static final Logger log = LogFactory.getLog(PznRuleTask.class);
    
    /**
     * Request object most recently installed by reset(); runTask(Event) writes the per-result user
     * id into it, so it must refer to the request the next trigger() will use.
     */
    private PznPortletRequestObjectImplementor requestImplementor = null;
        
    /**
     * Each call creates a new request object, so no session attributes from an earlier result
     * carry over to the next trigger.
     */
    public void reset() {

        if (log.isEntryExitEnabled()) log.entering(PznRuleTask.class.getName(), "reset");
        
        requestImplementor = new PznPortletRequestObjectImplementor();

        setRequest(requestImplementor);
        
        if (log.isEntryExitEnabled()) log.exiting(PznRuleTask.class.getName(), "reset");        
    }
    
    /**
     * Finds an Event definition and runs a trigger  user/execution business intents
     *
     * @param eventName the name of the Event 
     */
    public void runTask(String eventName) {
        if (log.isEntryExitEnabled()) log.entering(PznRuleTask.class.getName(), "runTask",
                                                new Object[]{eventName});

        try {
            // The service is looked up with the task's own context, so a service stored as a
            // request attribute in that context is preferred over a new instance.
            IRepositoryService rs = (IRepositoryService)
                ServiceManager.getInstance().getService(IRepositoryService.class, getContext());

            Event e = rs.findEvent(eventName, getContext()); 

            // An unknown event name only produces a debug message; nothing is triggered.
            if (e != null)
                runTask(e);
            else if(log.isDebugEnabled()) {
                log.debug("runTask", "event not found", eventName);
            }
        }
        catch(ServiceException e) {
            log.error(CampaignsFinder.class.getName(), "runTask",
                      "error getting repository service", e);
        }
        catch(PersonalizationException e) {
            log.error(CampaignsFinder.class.getName(), "runTask",
                      "error getting event from repository", e);
        }
        
        if (log.isEntryExitEnabled()) log.exiting(PznRuleTask.class.getName(), "runTask", null);
    }

    /**
     * Runs a trigger  user/execution business intents
     *
     * @param myEvent an Event object
     */
    public void runTask(Event myEvent) {
        
        if (log.isEntryExitEnabled()) log.entering(PznRuleTask.class.getName(), "runTask",
                                                new Object[]{myEvent});

        try
        {
            String userRuleName = myEvent.getUserRuleName(); 
            String executionRuleName = myEvent.getExecutionRuleName(); 
            
            // The user rule is evaluated against a fresh request with no user name set.
            reset();
            setRuleName(userRuleName);
            
            Object ruleResults[] = getRuleResults();
            
            // The execution rule is set once, before the loop; reset() inside the loop only
            // installs a new request object.
            setRuleName(executionRuleName);
            // An empty result array means the execution rule is never triggered. For example,
            // three Resource results with ids a, b and c give three triggers, each on its own
            // request holding one of those ids.
            for(int i=0; i<ruleResults.length; i++) {
                reset();

                // A result that is not a Resource still triggers the execution rule, but its
                // request has no pzn.userName attribute.
                if(ruleResults[i] instanceof Resource) {
                    String userId = ((Resource)ruleResults[i]).getId();
                    if (log.isDebugEnabled()) log.debug("runTask", "userId", userId);

                    requestImplementor.setSessionAttribute("pzn.userName", userId);
                }

                trigger();
            }
        }
        catch(Throwable t) {
            // Any failure, including one thrown by a single trigger, is logged here and ends the
            // whole loop, so later results are not processed.
            log.error(PznRuleTask.class.getName(), "runTask",
                      "Throwable caught while running task", t);
        }

        if (log.isEntryExitEnabled()) log.exiting(PznRuleTask.class.getName(), "runTask", null);
    }
}
