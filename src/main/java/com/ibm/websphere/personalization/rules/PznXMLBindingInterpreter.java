/*
 * Interprets a content rule held as an XML DOM tree and turns it into an array of resources. A
 * profiler element fires a named profiler through the rule executor to get the visitor's profile
 * set, and then runs the actions of each binding whose profiles test passes. An inline profiler
 * element instead computes an operand value and compares it against each inline binding's
 * operands. Fired actions add resources to a RuleResultSet, which excludeActions shrinks and
 * orderStatements and limitStatement reorder or trim. Sibling order in the XML matters throughout,
 * because every step acts on the results collected so far, and nested profilers recurse through
 * the same methods.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.AbstractRuleExecutor;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The BindingInterpreter subclass of PznXMLInterpreter: owns the 
 *  binding condition evaluation and action firing logic. 
 */
public class PznXMLBindingInterpreter extends PznXMLInterpreter{

    private static final String COPYRIGHT = "Licensed Materials - "
            + "Property of Example, 5724-E76 and 5724-E77, (C) "
            + "Copyright Example Corp. 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Example Corp.";
    
    private static final String copyright = 
            "Licensed Materials - Property of Example\n\n" +
            "5724-B88\n\n" +
            "\u00A9 Copyright Example Corp.  2001, 2002";
    
    
    /**
     * Each entry, exit and debug call in this class sits behind the matching isEntryExitEnabled or
     * isDebugEnabled check, so the argument arrays and message strings are only built when that
     * level is on.
     */
    private static final Logger log = LogFactory.getLog(PznXMLBindingInterpreter.class);
    

    /**
     * Creates a binding interpreter.
     * 
     */
    public PznXMLBindingInterpreter()
    {
        super();
    }

    /**
     * This method is used to evaluate the binding logic for content rules.
     * It walks through the bindings and evaluates them, determining the
     *    profiles that apply, and therefore which actions should be fired.
     *   
     * 
     * @param ctx
     *          the context used to evaluate the rule
     * @param profileMap
     *          the Map of all profiles for the Portal
     * @param propertyMap
     *          the Map of general properties of the portal 
     * @return 
     *          the result of the rule evaluated
     * @exception PersonalizationException
     *              exception that may occur during evaluation
     */
    public Object[] evaluateXML(final RequestContext ctx, Map profileMap, Map propertyMap) 
    throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "evaluateXML", new Object[]{ctx,profileMap, propertyMap});
        // Created before the try so the final return still has something to convert when the top
        // element matches neither profiler nor inlineProfiler; in that case the caller gets an
        // empty array.
        RuleResultSet results = new RuleResultSet();
            
        ((AbstractRuleExecutor)propertyMap.get("ibmpersonalization:ruleExecutor")).setContentRule(true);
        try
        {
            // Expects rule element, then its first child, then that child's first child to be the
            // profiler or inlineProfiler element. If either first child is not an Element, such as
            // a whitespace text node, the cast fails and the failure goes to handleException.
            Element lElement = (Element)(((Element) getRuleElement().getFirstChild()).getFirstChild());
            // The callee looks up the ruleExecutor key in the map passed as its second argument,
            // so propertyMap must hold the executor here; profileMap is handed on as the map given
            // to each fire call.
            if (lElement.getTagName().equals("profiler"))
                addToResults(evaluateProfilerElement(lElement,propertyMap,profileMap,ctx), results);
            else if (lElement.getTagName().equals("inlineProfiler"))
                addToResults (evaluateInlineProfilerElement(lElement,propertyMap,profileMap,ctx), results);
            
            // The sort only runs when a comparator is stored under the categorizationOrder key.
            // Any failure, such as an entry that is not a Comparator or a comparator that throws,
            // is swallowed, and the order the profiler produced is kept.
            try{
                //If we have to categorize - do the categorization
                if (propertyMap.get("ibmpersonalization:categorizationOrder")!=null)
	                Collections.sort(results.values(), (Comparator)propertyMap.get("ibmpersonalization:categorizationOrder"));
            } catch (Exception ex) { }
            
        } 
        catch (Throwable ex) 
        { 
            // Every Throwable, errors included, goes to handleException with an empty message, so
            // a failure anywhere in profiler evaluation ends up in one place.
            handleException(ex, "", ctx);           
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateXML", results);
        // Converted after the optional categorization sort, so the array order is the final order.
        return results.toArray();
    }
    

    /**
     * This method is used to interpret a profiler element 
     * 
     * 
     * @param profilerElement
     *          the profiler element in the XML. This is the element that wraps
     *           the binding statements. 
     * @param profileMap
     *          the map of profile objects for the portal
     * @param ctx
     *          the context used to evaluate the rule
     * @param propertyMap
     *          the Map of general properties of the portal 
     * @return 
     *          the result of the profiler element
     * @exception Exception
     *              exception that may occur during evaluation
     */
    public RuleResultSet evaluateProfilerElement(
            final Element profilerElement, 
            Map profileMap, Map propertyMap,
            final RequestContext ctx) throws Exception
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "evaluateProfilerElement", new Object[]{profilerElement,profileMap, propertyMap, ctx});
        
        // Starts true and is ANDed with each binding's result; it turns false once any binding
        // runs its actions, which then suppresses a later otherwiseActions sibling.
        boolean executeOtherwise = true;
        RuleResultSet returnObj = new RuleResultSet();
        // DOM getAttribute returns an empty string when the attribute is absent, so a nameless
        // profiler fires with an empty name rather than null.
        final String profilerName = profilerElement.getAttribute("name");
        
        // Fired once, before any child is examined, so every binding in this profiler tests
        // against the same profile set. The executor is the one stored under the ruleExecutor key
        // of profileMap.
        final Object result = ((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap, profilerName);
        // Each profile is logged only when the profiler returned an array; any other result is
        // passed on to the bindings without logging.
        if (log.isDebugEnabled()) {
            log.debug("evaluateProfilerElement", "profilerName", profilerName);
            if ((result!=null) && (result.getClass().isArray()))
            {
                for (int i=0; i<((Object[]) result).length; i++)
                    log.debug("evaluateProfilerElement", "profile", ((Object[]) result)[i]);
            }
        } 

        // Walks the children in document order, casting each to Element. The advance step sits
        // outside the try below, so a non-element sibling ends the walk with a ClassCastException
        // thrown to the caller.
        for (Element lElement = (Element)(profilerElement.getFirstChild()); 
            lElement != null; 
            lElement = (Element)(lElement.getNextSibling())) 
        {
            // Per-child try: a failure in one child is logged at debug level and the loop goes on,
            // so later siblings such as alwaysActions or limitStatement still run.
            try 
            {
                // The non-short-circuit & still calls evaluateBindingsElement for every later
                // binding after the flag turns false, so each matching binding fires its actions.
                // Example: bindings returning true, false, true leave the flag true, then false,
                // then false.
                if (lElement.getTagName().equals("binding"))
                   executeOtherwise = (executeOtherwise & evaluateBindingsElement(lElement, profileMap, result, returnObj,propertyMap, ctx));
                else if (lElement.getTagName().equals("otherwiseActions") && executeOtherwise)
                {
                    // Reached only while no binding earlier in sibling order has run its actions.
                    // A binding placed after otherwiseActions cannot suppress it, because the flag
                    // is read at this point.
                    if (log.isDebugEnabled()) 
                        log.debug("evaluateProfilerElement", "otherwiseActions");
                    // Each action has its own try, so one failing reference does not stop the
                    // others. Nested profiler and inlineProfiler children recurse, and their
                    // result sets are merged into returnObj.
                    for (Element actionElement = (Element)(lElement.getFirstChild()); 
                        actionElement != null; 
                        actionElement = (Element)(actionElement.getNextSibling())) 
                    {
                        try
                        { 
                            if (actionElement.getTagName().equals("actionRef"))
                            {
                                // Fires the named action through the executor and adds what it
                                // returns. The content resource collection name looked up for that
                                // action is then passed to RuleTrigger together with this rule's
                                // name.
                                addToBindingResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx,propertyMap,actionElement.getAttribute("name")), returnObj);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("ruleRef"))
                            {
                                // ruleRef follows exactly the same path as actionRef: fire by
                                // name, merge the results, record the collection name.
                                addToBindingResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), returnObj);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("profiler"))
                                addToBindingResults(evaluateProfilerElement(actionElement, profileMap, propertyMap,ctx), returnObj);
                            else if (actionElement.getTagName().equals("inlineProfiler"))
                                addToBindingResults(evaluateInlineProfilerElement(actionElement, profileMap, propertyMap,ctx), returnObj);
                        }
                        catch (Exception ex)
                        {
                            if (log.isDebugEnabled())
                                log.debug("evaluateProfilerElement", "Exception processing "+actionElement.getTagName(),ex);
                        }
                    }
                }
                else if (lElement.getTagName().equals("alwaysActions"))
                {
                    // Runs whatever the bindings decided. Only actionRef and ruleRef are handled
                    // here; a nested profiler child is silently skipped.
                    if (log.isDebugEnabled()) 
                        log.debug("evaluateProfilerElement", "alwaysActions");

                    for (Element actionElement = (Element)(lElement.getFirstChild()); 
                        actionElement != null; 
                        actionElement = (Element)(actionElement.getNextSibling())) 
                    {
                        try
                        {
                            // A resource already in returnObj may be added again; how duplicates
                            // are treated depends on RuleResultSet.add.
                            if (actionElement.getTagName().equals("actionRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), returnObj);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("ruleRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), returnObj);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                        }
                        catch (Exception ex)
                        {
                            if (log.isDebugEnabled())
                                log.debug("evaluateProfilerElement", "Exception processing "+actionElement.getTagName(),ex);
                        }
                    }
                }
                else if (lElement.getTagName().equals("excludeActions"))
                {
                    // Removes the resources of each referenced action from what has been collected
                    // so far. Resources added by siblings after this element are not affected and
                    // can bring excluded items back.
                    if (log.isDebugEnabled()) 
                        log.debug("evaluateProfilerElement", "excludeActions");
                    
                   for (Element actionElement = (Element)(lElement.getFirstChild()); 
                       actionElement != null; 
                      actionElement = (Element)(actionElement.getNextSibling())) 
                    {
                        try
                        {
                            if (actionElement.getTagName().equals("actionRef"))
                            {
                                 // removeFromResults needs an array. A null or non-array result
                                 // throws, and the catch below logs it and moves to the next
                                 // reference.
                                 removeFromResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), returnObj);
                            }
                            else if (actionElement.getTagName().equals("ruleRef"))
                            {
                                 removeFromResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), returnObj);
                            }
                        }
                        catch (Exception ex)
                        {
                            if (log.isDebugEnabled())
                                log.debug("evaluateProfilerElement", "Exception processing "+actionElement.getTagName(),ex);
                        }                       
                    }    
                }
                else if (lElement.getTagName().equals("orderStatements"))
                {
                    // Sorts only what has been collected up to this sibling; results added by
                    // later siblings are appended unsorted.
                    handleSort(lElement, returnObj);
                }
                else if (lElement.getTagName().equals("limitStatement"))
                {
                    // Trims the results collected so far; placing it after orderStatements keeps
                    // the first N in sorted order.
                    handleLimit(lElement, returnObj, profileMap, ctx);
                }
            }
            catch (Exception ex)
            {
                if (log.isDebugEnabled())
                    log.debug("evaluateProfilerElement", "Exception processing "+lElement.getTagName(),ex);
            }
           
        }                       
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateProfilerElement", returnObj);

        // May be empty when no binding matched, no otherwise or always action produced anything,
        // or everything was excluded.
        return returnObj;
    }
    

    /**
     * This method is used to interpret the binding element in the 
     *   content rule. 
     *   
     * @param bindingElement
     *          the binding element in the XML. 
     * @param profileMap
     *          the map of profile objects for the portal
     * @param profileSet
     *          the set of profiles that apply for the user in the request
     * @param vect
     *          Vector confaining the results so far, if any actions have been fired.
     * @param propertyMap
     *          the Map of general properties of the portal 
     * @param ctx
     *          the context used to evaluate the rule
     * @return 
     *          Flag indicating whether to continue and execute the remaining bindings or not.
     * @exception Exception
     *              exception that may occur during evaluation
     */
    public boolean evaluateBindingsElement(Element bindingElement, Map profileMap, 
            Object profileSet, 
            RuleResultSet vect,
            Map propertyMap, 
            RequestContext ctx) 
        throws Exception
    { 
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "evaluateBindingsElement", new Object[]{bindingElement,profileMap,profileSet,vect,propertyMap,ctx});

        
        // Expected children are a profiles test followed by an actions list. Because the walk is
        // sequential, an actions element placed before profiles runs unconditionally.
        for (Element lElement = (Element)(bindingElement.getFirstChild());
            lElement != null;
            lElement = (Element)(lElement.getNextSibling()))
        {
            // An exception from the profiles test is caught at the end of this try, so the loop
            // carries on to the actions, which then run as if the test had passed.
            try
            {
                if (lElement.getTagName().equals("profiles"))
                {
                    if (log.isDebugEnabled())
                       log.debug("evaluateBindingsElement", "profile", lElement.getAttribute("name"));
                    // A failed profiles test returns true at once, skipping the actions and
                    // leaving the caller's otherwiseActions enabled.
                    if (!evaluateProfilesElement(lElement, profileSet, ctx))
                    {
                        if (log.isDebugEnabled())
                            log.debug("evaluateBindingsElement", "not executing the actions");
                        if (log.isEntryExitEnabled())
                            log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateBindingsElement", Boolean.valueOf(true));
                        return true;
                    }
                }
                else if (lElement.getTagName().equals("actions"))
                {
                    // Also reached when the binding has no profiles child, so such a binding
                    // always runs its actions.
                    if (log.isDebugEnabled())
                        log.debug("evaluateBindingsElement", "running actions for previous profile");
    
                    // Handles the same action kinds as the otherwise branch of a profiler, adding
                    // into the caller's result set vect instead of a local one.
                    for (Element actionElement = (Element)lElement.getFirstChild();
                        actionElement != null;
                        actionElement = (Element)(actionElement.getNextSibling()))
                    {
                        try
                        {
                            if (actionElement.getTagName().equals("actionRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("ruleRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)profileMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("profiler"))
                                addToBindingResults(evaluateProfilerElement(actionElement, profileMap, propertyMap,ctx), vect);
                            else if (actionElement.getTagName().equals("inlineProfiler"))
                                addToBindingResults(evaluateInlineProfilerElement(actionElement, profileMap, propertyMap,ctx), vect);
                            }
                        catch (Exception ex)
                        {
                            if (log.isDebugEnabled())
                                log.debug("evaluateBindingsElement", "Exception processing "+actionElement.getTagName(),ex);
                        }
                        
                    }
                }
            }
            catch (Exception ex)
            {
                if (log.isDebugEnabled())
                    log.debug("evaluateBindingsElement", "Exception processing "+lElement.getTagName(),ex);
            }
            
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateBindingsElement", Boolean.valueOf(false));
        // Returning false tells the caller that this binding matched, which turns off
        // otherwiseActions. It does so even if every action in the list failed.
        return false;
    }
    
    
    /**
     * This method is used to interpret the profiles element in the XML.
     * This is a child of the binding element. The profiles element 
     *   contains profile elements. Each profile element references a 
     *   profile object.
    *
    * @param profilesElement
    *          the profiles element in the XML. 
    * @param profileSet
    *          the set of profiles that apply for the user in the request
    * @param ctx
    *          the context used to evaluate the rule
    * @return 
    *          the results of the profile element evaluation
    * @exception PersonalizationException
    *              exception that may occur during evaluation
    */
    public boolean evaluateProfilesElement(Element profilesElement, Object profileSet, RequestContext ctx)
       throws PersonalizationException
    { 
        if (log.isEntryExitEnabled()) 
            log.entering(PznXMLBindingInterpreter.class.getName(), "evaluateProfilesElement", new Object[]{profilesElement,profileSet,ctx});
        
        // Only the exact value "and" selects all-must-match. Any other value, including an absent
        // attribute, selects any-may-match.
        String operation = profilesElement.getAttribute("operation");
        int i=0;
        boolean returnVal;
        if (operation.equals("and"))
        {
            // Starts true and switches to false at the first name compare does not report as
            // included. There is no break, so compare runs for every profile element. An empty
            // profiles element yields true. Example: names A and C where only A is reported
            // included gives false.
            returnVal = true;
            for (Element profileElement = (Element)(profilesElement.getFirstChild()); 
               profileElement != null; 
                  profileElement = (Element)(profileElement.getNextSibling())) 
            {
                // do compare
                if (!(compare(profileSet, profileElement.getAttribute("name"), "includes", ctx)) && (returnVal == true))
                    returnVal = false;
            }
        }
        else
        {
            // Starts false and switches to true at the first included name, again without a break.
            // An empty profiles element yields false, so its binding never fires.
            returnVal = false;
            for (Element profileElement = (Element)(profilesElement.getFirstChild()); 
               profileElement != null; 
                  profileElement = (Element)(profileElement.getNextSibling())) 
            {
                // do compare
                if ((compare(profileSet, profileElement.getAttribute("name"), "includes", ctx)) && (returnVal == false))
                    returnVal = true;
            }
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateProfilesElement", Boolean.valueOf(returnVal));

        return returnVal;
    }

    

    /**
     * This method is used to interpret the inline Profiler element 
     * 
     * 
     * @param inlineProfilerElement
     *          the inline profiler element in the XML. This is the element that wraps
     *           the binding statements. 
     * @param ruleMap
     *          the map of rule templates for the portal
     * @param ctx
     *          the context used to evaluate the rule
     * @param propertyMap
     *          the Map of general properties of the portal 
     * @return 
     *          the result of the profiler element
     * @exception Exception
     *              exception that may occur during evaluation
     */
    public RuleResultSet evaluateInlineProfilerElement(
            final Element inlineProfilerElement, 
            Map ruleMap, Map propertyMap,
            final RequestContext ctx) throws Exception
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "evaluateInlineProfilerElement", new Object[]{inlineProfilerElement,ruleMap, propertyMap, ctx});
        
        // Same role as in evaluateProfilerElement: any inline binding that fires clears it and
        // suppresses a later otherwiseActions.
        boolean executeOtherwise = true;
        RuleResultSet vect = new RuleResultSet();
        // Stays null until an operand sibling is seen, so an inlineBinding placed before any
        // operand compares against null.
        Object result=null;
        
        for (Element lElement = (Element)(inlineProfilerElement.getFirstChild()); 
            lElement != null; 
            lElement = (Element)(lElement.getNextSibling())) 
        {
            try 
            {
                if (lElement.getTagName().equals("operand"))
               {
                   // The value each following inline binding compares against. A later operand
                   // element replaces it only for the bindings after it.
                   result = handleValue(lElement, ruleMap, ctx);
               }
                else if (lElement.getTagName().equals("inlineBinding"))
                {
                    // Uses & so that every inline binding is evaluated and can fire even after one
                    // has matched. A binding returns true when its comparison fails.
                    executeOtherwise = (executeOtherwise & evaluateInlineBindingElement(lElement, result, 
                            vect,
                            ruleMap, propertyMap, 
                            ctx));
                }
                else if (lElement.getTagName().equals("otherwiseActions") && executeOtherwise)
                {
                    // Same action handling as the profiler's otherwise branch, with the executor
                    // taken from ruleMap.
                    if (log.isDebugEnabled())
                        log.debug("evaluateInlineProfilerElement", "otherwiseActions");
                    for (Element actionElement = (Element)(lElement.getFirstChild()); 
                        actionElement != null; 
                        actionElement = (Element)(actionElement.getNextSibling())) 
                    {
                        try
                        {
                            if (actionElement.getTagName().equals("actionRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("ruleRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("profiler"))
                                addToBindingResults(evaluateProfilerElement(actionElement, ruleMap, propertyMap, ctx), vect);
                            else if (actionElement.getTagName().equals("inlineProfiler"))
                                addToBindingResults(evaluateInlineProfilerElement(actionElement, ruleMap, propertyMap, ctx), vect);
                        }
                        catch (Exception ex)
                        {
                            if (log.isDebugEnabled())
                                log.debug("evaluateInlineProfilerElement", "Exception processing "+actionElement.getTagName(),ex);
                        }
                    }
                }
                else if (lElement.getTagName().equals("alwaysActions"))
                {
                    // Only actionRef and ruleRef are handled; nested profilers are ignored here.
                    if (log.isDebugEnabled())
                        log.debug("evaluateInlineProfilerElement", "alwaysActions");
                    for (Element actionElement = (Element)(lElement.getFirstChild()); 
                        actionElement != null; 
                        actionElement = (Element)(actionElement.getNextSibling())) 
                    {
                        try
                        {
                            if (actionElement.getTagName().equals("actionRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                            else if (actionElement.getTagName().equals("ruleRef"))
                            {
                                addToBindingResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                                RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                            }
                        }
                        catch (Exception ex)
                        {
                            if (log.isDebugEnabled())
                                log.debug("evaluateInlineProfilerElement", "Exception processing "+actionElement.getTagName(),ex);
                        }
                    }
                }
                else if (lElement.getTagName().equals("excludeActions"))
                {
                    // Removes the referenced resources from vect as collected so far; later
                    // additions are unaffected.
                    if (log.isDebugEnabled())
                    log.debug("evaluateInlineProfilerElement", "excludeActions");
                    
                   for (Element actionElement = (Element)(lElement.getFirstChild()); 
                       actionElement != null; 
                      actionElement = (Element)(actionElement.getNextSibling())) 
                    {
                        try
                        {
                            if (actionElement.getTagName().equals("actionRef"))
                            {
                                 removeFromResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                            }
                            else if (actionElement.getTagName().equals("ruleRef"))
                            {
                                 removeFromResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), vect);
                            }
                        }
                        catch (Exception ex)
                        {
                            if (log.isDebugEnabled())
                                log.debug("evaluateInlineProfilerElement", "Exception processing "+actionElement.getTagName(),ex);
                        }                       
                    }    
                }
                else if (lElement.getTagName().equals("orderStatements"))
                {
                    // Sorting and limiting act on vect at this point in sibling order, as in
                    // evaluateProfilerElement.
                    handleSort(lElement, vect);
                }
                else if (lElement.getTagName().equals("limitStatement"))
                {
                    handleLimit(lElement, vect, ruleMap, ctx);
                }
            }
            catch (Exception ex)
            {
                if (log.isDebugEnabled())
                    log.debug("evaluateInlineProfilerElement", "Exception processing "+lElement.getTagName(),ex);
            }
        }                       
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateInlineProfilerElement", vect);
        // Returned to evaluateXML, or merged into the parent set when reached through a nested
        // inlineProfiler action.
        return vect;
    }
    
    
    /**
     * This method is used to interpret the inlineBinding element in the 
     *   content rule. 
     *   
     * @param binding
     *          the binding element in the XML. 
     * @param result
     *          the value of the left operand
     * @param bindingvect
     *          the results vector set to be returned.
     * @param ruleMap
     *          the map of rule templates for the portal
     * @param propertyMap
     *          the Map of general properties of the portal 
     * @param ctx
     *          the context used to evaluate the rule
     * @return 
     *          Flag indicating whether to continue and execute the remaining bindings or not.
     * @exception Exception
     *              exception that may occur during evaluation
     */
    public boolean evaluateInlineBindingElement(Element binding, Object result, 
            RuleResultSet bindingvect,
            Map ruleMap, Map propertyMap, 
            RequestContext ctx) 
        throws Exception
    { 
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "evaluateInlineBindingElement", new Object[]{binding,result,bindingvect, ruleMap, propertyMap, ctx});
        // Default true: an inline binding with no actions child counts as not matched and leaves
        // otherwiseActions enabled.
        boolean returnval = true;
        // operator and operands are filled from earlier siblings, so operation and operands must
        // come before actions; otherwise compare receives nulls.
        String operator = null;
        Object operands = null;
        
        for (Element lElement = (Element)(binding.getFirstChild());
            lElement != null;
            lElement = (Element)(lElement.getNextSibling()))
        {
            try
            {
                if (lElement.getTagName().equals("operation"))
                {
                    // A later operation element replaces the operator for any actions element that
                    // follows it.
                    operator = lElement.getAttribute("operation");
                }
                else if (lElement.getTagName().equals("operands"))
                {
                    // Several operands elements build one combined value. Example: values x, y, z
                    // give x, then Vector[x, y], then Vector[x, y, z]. If the first value is
                    // itself a Collection, later values are added into that same collection, and a
                    // later collection value is added as a single element.
                    if (operands == null)
                        operands = handleOperands(lElement, ruleMap, ctx);
                    else if (!(operands instanceof Collection))
                    {
                        Vector opVect = new Vector();
                        opVect.add(operands);
                        opVect.add(handleOperands(lElement, ruleMap, ctx));
                        operands = new Vector(opVect);
                    }
                    else
                        ((Collection) operands).add(handleOperands(lElement, ruleMap, ctx));
                }
                else if (lElement.getTagName().equals("actions"))
                {
                    // One comparison decides the whole actions list, using the operand value from
                    // the inline profiler, the operands gathered so far and the operator.
                    boolean bool = compare(result, operands, operator, ctx);
                    // When there are several actions elements, each one overwrites the flag, so
                    // the last comparison decides the return value.
                    returnval = !(bool);
                    // steam roll through the actions
                    if (bool)
                    {
                        // Fired in document order into bindingvect, which is the caller's result
                        // set. Nested profilers recurse with ruleMap.
                        for (Element actionElement = (Element)(lElement.getFirstChild());
                            actionElement != null;
                            actionElement = (Element)(actionElement.getNextSibling()))
                        {
                            try
                            {
                                if (actionElement.getTagName().equals("actionRef"))
                                {
                                    addToBindingResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), bindingvect);
                                    RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                                }
                                else if (actionElement.getTagName().equals("ruleRef"))
                                {
                                    addToBindingResults(((AbstractRuleExecutor)ruleMap.get("ibmpersonalization:ruleExecutor")).fire(ctx, propertyMap,actionElement.getAttribute("name")), bindingvect);
                                    RuleTrigger.addContentResourceCollectionName(RuleTrigger.getContentResourceCollectionName(actionElement.getAttribute("name"), ctx), getRuleName(), ctx);
                                }
                                else if (actionElement.getTagName().equals("profiler"))
                                    addToBindingResults(evaluateProfilerElement(actionElement, ruleMap, propertyMap, ctx), bindingvect);
                                else if (actionElement.getTagName().equals("inlineProfiler"))
                                    addToBindingResults(evaluateInlineProfilerElement(actionElement, ruleMap, propertyMap, ctx), bindingvect);
                            }
                            catch (Exception ex)
                            {
                                if (log.isDebugEnabled())
                                    log.debug("evaluateInlineBindingElement", "Exception processing "+actionElement.getTagName()+" in "+lElement.getTagName(),ex);
                            }
                         }
                    }
                }
            }
            catch (Exception ex)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("evaluateInlineBindingElement", "Exception processing "+lElement.getTagName()+" in "+binding.getTagName(),ex);
                }
            }
        }
        
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateInlineBindingElement", Boolean.valueOf(returnval));
        // true means the comparison failed or no actions element was present; false means the
        // actions were run.
        return returnval;
    }

    
    /**
     * Add results to the existing list.
     *  
     * @param e
     *          input object to be added to the existing results
     * @param vect
     *          the vector to be returned at the end of this fire.
     * @exception PersonalizationException
     *              exception that may occur while adding the results
     */
    protected void addToBindingResults(Object e, RuleResultSet vect)
        throws PersonalizationException 
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "addToBindingResults", new Object[]{e,vect});
        // A null result, for example from an action that returned nothing, adds nothing.
        if (e != null)
        {
	        // Each array element is cast to Resource. A non-Resource element throws
	        // ClassCastException after earlier elements have already been added.
	        if (e.getClass().isArray())
	        {
	            for (int j=0; j<((Object[]) e).length; j++)
	            vect.add((Resource) ((Object[]) e)[j]);
	        }
	        else if (e instanceof RuleResultSet)
	        {
	           // A nested profiler's result set is merged in its current order. A return value of
	           // any other type is ignored.
	           vect.addAll(((RuleResultSet) e).values());
	        }
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "addToBindingResults");
    }
    
    /**
     * Remove results to from existing list. This supports the 
     *  exclude processsing.
     *  
     * @param e
     *          input object whose resources are removed from the existing results
     * @param vect
     *          the vector to be returned at the end of this fire.
     * @exception PersonalizationException
     *              exception that may occur while removing the results
     */
    protected void removeFromResults(Object e, RuleResultSet vect)
    throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "removeFromResults", new Object[]{e,vect});
        // Assumes an array: a null argument gives a NullPointerException and any other type gives
        // a ClassCastException, both left for the caller's catch to log.
        for (int j=0; j<((Object[]) e).length; j++)
            vect.remove((Resource) (((Object[]) e)[j]));
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "removeFromResults");
    }
    
    /**
     * This method is used to handle the sorting of the results, based on the statements. 
     *  
     * 
     * @param orderStatementElement
     *          the orderStatements element
     * @param vect
     *          the vector to be returned at the end of this fire.
     * @exception PersonalizationException
     *              exception that may occur while sorting
     */
    protected void handleSort(Element orderStatementElement, RuleResultSet vect)
    throws PersonalizationException 
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "handleSort", new Object[]{orderStatementElement,vect});
        
        // handles the order statements
        try{
            // Only "random" and "sort" do anything; any other value, including a missing
            // attribute, leaves the order unchanged.
            String orderType = orderStatementElement.getAttribute("orderType");
            PznOrderComparator comparator;
            String methodName; 
            String methodAscDesc;
            if (orderType.equals("random"))
            {
                // Shuffles in place, so each request can produce a different order.
                Collections.shuffle(vect.values());
            }
            else if (orderType.equals("sort"))
            {    
                // Conditions are added in document order; how several conditions combine is
                // decided by PznOrderComparator.
                comparator = new PznOrderComparator();
                for (Element orderElement = (Element)(orderStatementElement.getFirstChild());
                orderElement != null;
                orderElement = (Element)(orderElement.getNextSibling()))
                {
                	// Spaces are stripped from the property name, so "last Name" becomes
                	// "lastName".
                	methodName = removeMethodSpaces(orderElement.getAttribute("propertyName"));
                    methodAscDesc = orderElement.getAttribute("sortOrder");
                    // An order element missing either propertyName or sortOrder is skipped rather
                    // than added with a default.
                    if (!methodAscDesc.equals("") && !methodName.equals(""))
                        comparator.addCondition(methodName, methodAscDesc);
                }
                Collections.sort(vect.values(), comparator);
            }

        }
        catch (Exception ex)
        {
            // Any failure while reading the attributes or comparing is logged at debug level and
            // not rethrown, so the caller keeps whatever order the list is left in.
            if (log.isDebugEnabled())
                log.debug("handleSort", "Exception processing sort",ex);
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "handleSort");
    }
    
    

    
    /**
     * This method is used handle to the limit statement
     *   
     * 
     * @param limitStatementElement
     *          the limit element in the XML. 
     * @param vect
     *          the vector to be returned at the end of this fire.
     * @param ruleMap
     *          the map of rule templates for the portal
     * @param ctx
     *          the context used to evaluate the rule
     * @exception PersonalizationException
     *              exception that may occur while evaluating the limit
     */
    protected void handleLimit(Element limitStatementElement,  
    		RuleResultSet vect,				   
    		Map ruleMap,
    		RequestContext ctx)
    throws PersonalizationException 
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLBindingInterpreter.class.getName(), "handleLimit", new Object[]{limitStatementElement,vect,ruleMap,ctx});
        
        // -1 stands for no limit and is kept when there is no child element or the value is null.
        int limit = -1;
        Object limitObj = null;
        // The first child is evaluated as an operand expression, so the limit can be a literal or
        // a value computed from the context.
        Element lElement = (Element) (limitStatementElement.getFirstChild());
        if (lElement != null)
        {
                limitObj = handleOperands(lElement, ruleMap, ctx);
                // The value's string form is parsed as a BigDecimal and truncated, so "2.9" gives
                // 2. A non-numeric string throws NumberFormatException out of this method. Very
                // large values wrap, following BigDecimal.intValue.
                if (limitObj != null)
                	limit = new BigDecimal(limitObj.toString()).intValue();
        }
        // A limit of zero or below, including "0", leaves every result in place.
        if (limit > 0)
        {
           // Removes from the end down to index limit. Example: 5 results with limit 3 removes
           // indices 4 and 3 and keeps the first three. When the size is at most the limit, the
           // loop never runs.
           for (int y = vect.size()-1; y >= limit; y--)
           {
              vect.remove(y);
           }
        }
        
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLBindingInterpreter.class.getName(), "handleLimit");
    }


    /* removes the spaces from the method name.  */
    private String removeMethodSpaces(String method)
    {
    	// Scans only when the first space comes after position 0; otherwise the string is returned
    	// as it is.
    	if (method.indexOf(' ')>0){
	    	// Capacity is one less than the input length because at least one space will be
	    	// dropped.
	    	StringBuffer l = new StringBuffer(method.length()-1);
	    	for (int i = 0 ; i< method.length(); i++){
	    		if (method.charAt(i) != ' ')
	    				l.append(method.charAt(i));
	    	}
	    	// Every space is removed, not only the first; "a b c" becomes "abc".
	    	return l.toString();
	    }
    	return method;
    }
}
