package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;
import com.ibm.websphere.query.base.Predicate;

import java.util.Map;

/**
 * This class executes a rule.
 *  
 */
public class RuntimeRuleExecutor {
	
	private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final Logger log = LogFactory.getLog(
			RuntimeRuleExecutor.class);

	/**
	 * Read once when the class loads, so a later change to the rule cache setting is not seen by
	 * this class.
	 */
	private final static boolean CACHE_ENABLED = CacheManager.isCacheEnabled("ibmpznnt:rule");
	/**
	 * Starts as an empty string, so the getter returns null only if null was set.
	 */
	private String scopeFolder = new String();
	
	/**
	 * This method will create the predicate
	 * @param ruleName the name of the rule
	 * @param params the parameters used to resolve the predicate
	 * @return Predicate the predicate of the rule, or null if the rule is not an action rule
	 * @exception PersonalizationException if the rule cannot be loaded
	 */
	public Predicate createPredicate (String ruleName, Map params) throws PersonalizationException {
	
		PznXMLInterpreter rule = null;

		// Only action rules can resolve a predicate
		PznRuleInterpreter ruleInterpreter = getInterpreter(null, ruleName, null, null);
		// instanceof is false for null, so a rule missing from the repository also yields null
		// here. The rule set and request context are passed as null, so the lookup takes the
		// non-preview cache path.
		if (ruleInterpreter instanceof PznXMLActionInterpreter) {
			rule =  (PznXMLActionInterpreter) ruleInterpreter;
			return ((PznXMLActionInterpreter)rule).resolvePredicate(params);
		} else {
			return null;
		}
	}

	public Object runRule(String rulesetUID, String ruleName, Map args, RequestContext context) throws PersonalizationException{
		PznRuleInterpreter rule = getInterpreter(rulesetUID, ruleName, args, context);
		if (rule == null) {
			throw new PersonalizationException("The rule could not be found: {0}", new String[] {ruleName});
		}
		return rule.fire(context, args);
	}
	
	/**
	 * Looks in the cache when caching is on and this is not a preview, or in the preview artifacts
	 * in preview mode. It then falls back to the repository and returns null when the repository
	 * has no such rule. args is only traced.
	 */
	public PznRuleInterpreter getInterpreter(String ruleSetName, String ruleName, Map args, RequestContext requestContext) throws PersonalizationException {
		// Trace input parameters
		if (log.isEntryExitEnabled()) {
			log.entering(RuntimeRuleExecutor.class.getName(), "getInterpreter",
	            new Object[] { ruleSetName, ruleName, args, requestContext });
		}
	    
		PznRuleInterpreter ruleInterpreter = null;
	    
		// A null rule set name is concatenated as the text "null". For example, ruleSetName null
		// and ruleName "R1" give the key built from "nullR1".
		String id = FindByIdCacheIdGenerator.getId("ibmpznnt:rule", ruleSetName + ruleName);
		
		// Obtain the rule from the cache if caching is enabled
		if (CACHE_ENABLED && (requestContext == null || !requestContext.isPreviewMode())) {
			ruleInterpreter = 
				(PznRuleInterpreter)CacheManager.get(CacheManager.RULE_CACHE_NAME, id);
			if (log.isDebugEnabled() && ruleInterpreter != null)
				log.debug("getInterpreter", "rules cache hit");
		}
		else if (requestContext != null && requestContext.isPreviewMode()) {
			// Preview lookups bypass the cache both ways: on a preview miss the rule is read from
			// the repository but the result is not stored.
			ruleInterpreter = getPreviewRule(ruleName, requestContext);
		}


		if (ruleInterpreter == null) {
			if ((CACHE_ENABLED) && (log.isDebugEnabled()))
				log.debug("getInterpreter", "rules cache miss");
			
			// Retrieve the rule and cache it
			IRepositoryService repos = 
				(IRepositoryService) ServiceManager.getInstance().getService(IRepositoryService.class, requestContext);
			Rule rule = repos.findRule(ruleSetName, ruleName, requestContext);
			if (rule != null) {
				// This call throws rather than returning null, so ruleInterpreter is non-null past
				// this point whenever a rule was found.
				ruleInterpreter = instantiateRuleImplementor(rule.getImplementorClassName());
				// The rule is initialized before it is put in the cache, so cached entries are
				// always initialized.
				ruleInterpreter.init(rule.getRuleName(), rule.getRuleDefinition());
			}
			else {
				log.debug( "getInterpreter", "rule was null from repository");
			}
			
			if (ruleInterpreter != null ) {
				
				// Same test as the read path, so preview executions never populate the cache.
				if (CACHE_ENABLED && (requestContext == null || !requestContext.isPreviewMode())) {
					int priority = CacheManager.getCachePriority("ibmpznnt:rule");
					int lifespanInSecs = CacheManager.getCacheTimeout("ibmpznnt:rule");
					CacheManager.put (CacheManager.RULE_CACHE_NAME, id, ruleInterpreter, priority, lifespanInSecs);
				}
			}
		}
		
		if (log.isEntryExitEnabled()) {
			log.exiting(RuntimeRuleExecutor.class.getName(), "getInterpreter", 
		               ruleInterpreter);	    
		}
		return ruleInterpreter;
	}
	/**
	 * This method returns an instance of the rule implementor specified
	 * for the rule by reflecting on the class and instantiating it.  If the
	 * class cannot be found on the classpath it is assumed to be one of the six
	 * built-in implementations.  An instance of that implementor is then created.
	 * 
	 * @param className the name of the class
	 * @return a class of type PznXMLInterpreter
	 * @throws PersonalizationException if the implementor cannot be instantiated or is not recognized
	 */
	public static PznXMLInterpreter instantiateRuleImplementor(String className) throws PersonalizationException {
		PznXMLInterpreter xmlInterpreter = null;
		// Null, empty and whitespace-only names are rejected below.
		if (className != null && className.trim().length() != 0) {
		    Object obj = null;
		    // Class.forName uses this class's loader, and newInstance needs an accessible
		    // no-argument constructor; exceptions thrown by that constructor propagate unwrapped.
		    // When the class is not found, the name is matched by substring against the six
		    // built-ins in the order listed. "my.PznXMLEmailInterpreter" yields a new
		    // PznXMLEmailInterpreter, and any other name throws.
		    try {
		        obj = Class.forName(className).newInstance();
		        xmlInterpreter = (PznXMLInterpreter) obj;
		    } catch(IllegalAccessException e) {
		    	throw new PersonalizationException("Unable to instantiate the rule implementor: {0}", new String[] {className});
		    } catch(InstantiationException e) {
		    	throw new PersonalizationException("The rule implementor was an interface or " +
		        "abstract class or did not have a default constructor: {0}", new String[] {className});
		    } catch(ClassCastException e) {
		    	// The instance has already been constructed when this cast fails.
		    	throw new PersonalizationException("The rule implementor must be a sub-class of" +
		        " com.ibm.websphere.personalization.rules.PznXMLInterpreter: {0}", new String[] {className});
		    } catch(ClassNotFoundException e) {
		    	//it is assumed that a built-in implementor is being specified, and thus, we'll set the
				//xmlInterpreter to the corresponding built-in implementor
				if (className.indexOf("PznXMLActionInterpreter") != -1)
					xmlInterpreter = new PznXMLActionInterpreter();
		    	else if (className.indexOf("PznXMLBindingInterpreter") != -1)
		    		xmlInterpreter = new PznXMLBindingInterpreter();
		    	else if (className.indexOf("PznXMLEmailInterpreter") != -1)
		    		xmlInterpreter = new PznXMLEmailInterpreter();
		    	else if (className.indexOf("PznXMLProfilerInterpreter") != -1)
		    		xmlInterpreter = new PznXMLProfilerInterpreter();
		    	else if (className.indexOf("PznXMLRecommendationInterpreter") != -1)
		    		xmlInterpreter = new PznXMLRecommendationInterpreter();
		    	else if (className.indexOf("PznXMLUpdateInterpreter") != -1)
		    		xmlInterpreter = new PznXMLUpdateInterpreter();
		    	else throw new PersonalizationException("The rule's implementor was not recognized: {0}", new String[] {className});
		    }		        
		}
		else {
			throw new PersonalizationException("The rule had no implementor specified");
		}
		return xmlInterpreter;
	}

	/**
	 * Not supported; always returns null.
	 */
	public Object runRule(String uid, Object[] args, RequestContext requestContext, String scope) throws PersonalizationException {
		return null;
	}

	/**
	 * Returns the scopeFolder.
	 * @return the scope folder
	 */
	public String getScopeFolder() {
		return scopeFolder;
	}

	/**
	 * set scope folder
	 * @param scopeFolder
	 */
	public void setScopeFolder(String scopeFolder) {
		this.scopeFolder = scopeFolder;
	}
	
	/**
	 * If this is a preview execution, try to get the rule from the request context
	 */
	protected PznRuleInterpreter getPreviewRule(
			String ruleName, RequestContext requestContext) {
		
		if (log.isEntryExitEnabled()) {
			log.entering(RuntimeRuleExecutor.class.getName(), "getPreviewRule",
	            new Object[] { ruleName, requestContext });
		}
		PznRuleInterpreter ruleInterpreter = null;
		
		// Attempt to get rule in preview mode from request context
		Object previewArtifacts = requestContext.getRequestAttribute(
				"pzn.previewArtifacts");
		// Preview artifacts are keyed by rule name alone; the rule set is not consulted. A missing
		// or non-Map attribute gives null, so the caller falls back to the repository.
		if (previewArtifacts instanceof Map) {
			Object interpreter = ((Map)previewArtifacts).get(ruleName);
			// An entry of another type is treated the same as no entry.
			if (interpreter instanceof PznRuleInterpreter) {
				ruleInterpreter = (PznRuleInterpreter) interpreter;
				if (log.isDebugEnabled())
					log.debug("getPreviewRule", 
							"found artifact from preview artifact map", interpreter);
			}
			else {
				if (log.isDebugEnabled())
					log.debug("getPreviewRule", 
							"artifact from preview artifact map is not of expected type", interpreter);
			}
		}
		
		if (log.isEntryExitEnabled()) {
			log.exiting(RuntimeRuleExecutor.class.getName(), "getPreviewRule", 
		               ruleInterpreter);	    
		}
		
		return ruleInterpreter;
	}	
}
