/*
 * Turns a content rule's XML into a SelectQuery, runs it against a registered resource collection,
 * and post-processes the results. evaluateXML calls evaluateActionXML, which walks the rule's
 * children. evaluateActionStatements, evaluateActionCondition, evaluateActionOperands and
 * evaluateResource build the predicate, while the sort, limit and collection-parameter helpers
 * fill the rest of the query, and doQuery then fetches the items from the resolved resource
 * domain. The params map carries state between steps: doQuery writes the sortable flag and cache
 * statistics into it, and evaluateActionXML reads the flag back afterwards. Results may then be
 * shuffled, resorted in memory, and truncated to the rule's limit.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.AbstractRuleExecutor;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.SortingResourceDomain;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.ArithmeticCondition;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Constants;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ILeftOperand;
import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.IOrderBy;
import com.ibm.websphere.query.base.IOrderByExpression;
import com.ibm.websphere.query.base.IRightOperand;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.IValue;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByExpression;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;
import com.ibm.websphere.query.callbacks.SqlSelectQueryCallback;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Interprets a content rule that gets resources from a resource collection.
 * Used for generating and customising content.
 */
public class PznXMLActionInterpreter extends PznXMLInterpreter
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    private static Hashtable operationMap =
	                                           new Hashtable();   
    
    /**
     * Key in the resources map for the query's cacheable flag; evaluateXML sets it to true before
     * evaluation and evaluateActionXML copies it onto the query just before running it.
     */
    public static final String CACHEABLE_KEY = "WPCP_IS_QUERY_CACHEABLE";
    /**
     * Attribute names that evaluateActionCondition treats as rule references (it compares the same
     * literals "parent" and "child").
     */
    public static final String CM_NODE_PARENT = "parent";
    public static final String CM_NODE_CHILD = "child";
    
    
	private static final Logger log = LogFactory.getLog(PznXMLActionInterpreter.class);
	/**
	 * Separate profiling log, used only around doQuery so the cost of the collection lookup and
	 * fetch can be traced apart from the rest of the interpretation.
	 */
	private static final Logger profLog = LogFactory.getProfilingLog();
	
	/**
     * evaluates the rule XML.
     * @param context the request context of the call.
     * @param params contains the instantiated rule parameters.
     * @param resources contains the RuntimeResources and other resoures.
     * @return the evaluated rule results.
     */
    public Object[] evaluateXML(
        RequestContext context,
        Map params,
        Map resources) throws PersonalizationException {

        if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateXML", new Object[]{context, params, resources});

        ((AbstractRuleExecutor)resources.get("ibmpersonalization:ruleExecutor")).setContentRule(true);
        // Set before evaluation starts, so that the value read at query time is true unless
        // something during evaluation replaces it under the same key.
        resources.put(CACHEABLE_KEY, new Boolean(true));
        
		// evaluate
		RuleResultSet results = evaluateActionXML(
            (org.w3c.dom.Element) this.getRuleElement().getFirstChild(), resources, params, context);
        try {
			// An optional comparator under this key reorders the result list in place; any failure
			// is logged and the results are returned in their current order instead of failing the
			// rule.
			if (resources.get("ibmpersonalization:categorizationOrder") != null) {
				Collections.sort(results.values(), (Comparator)resources.get("ibmpersonalization:categorizationOrder"));
			}
		} catch (Exception ex) {
			log.error(PznXMLActionInterpreter.class.getName(), "evaluateXML", "Categorization Failed", ex);
        }        
        if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateXML", results);
		// The caller receives a plain array snapshot of the result set after any categorization
		// sort.
		return results.toArray();
    }
	
	/**
     * calls ActionStatement resolution for preview.
     * @param params contains the instantiated rule parameters.
     */
    public Predicate resolvePredicate(Map params) throws PersonalizationException {
    	// Used for preview: only the first actionStatements child of the call expression is turned
    	// into a predicate, with the rule parameters as dynamic values and no request context; if
    	// there is no such child the result is null.
    	Element callExpression = (Element) getRuleElement().getFirstChild();
    	for (Element child = (Element) callExpression.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
    		if (child.getTagName().equals("actionStatements")) return evaluateActionStatements(child, params, null);
    	}
    	return null;
    }
	
	/**
	 * evaluates the rule rule XML within the specified context.
	 * @param context the request context of the call.
	 * @param params contains the instantiated rule parameters.
	 * @param resources contains the RuntimeResources and other resoures.
	 * @param actionXML the rule XML for the resources returned from the rule.
	 * @return the evaluated rule results.
	 */
	protected RuleResultSet evaluateActionXML(Element actionXML, Map resources, Map params, RequestContext context) throws PersonalizationException {
	    if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateActionXML", new Object[]{actionXML, resources, params, context});
		    
		// Tracks whether an orderStatements child asked for random order; it only affects a
		// limitStatement that appears after it among the children, because children are handled in
		// document order.
		boolean randomOrder = false;		
		SelectQuery query = null;
		RuleResultSet results = null;
		// -1 means no limit; otherwise it holds the rule's limit so the list can be trimmed after
		// any shuffle or resort.
		int resultLimit = -1;
		try {             
            query = new SelectQuery();
			// Get the target name
			String resourceCollection = actionXML.getAttribute("resourceCollection");
			
			// Registers the collection name against this rule in the request context before the
			// query is built.
			RuleTrigger.addContentResourceCollectionName(resourceCollection, getRuleName(), context); 
			
			Condition[] collectionParams = null;
			for (Element child = (Element) actionXML.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
				// Each recognised child fills one part of the query; children with other tag names
				// are skipped.
				if (child.getTagName().equals("actionStatements")) {	
					query.setPredicate(evaluateActionStatements(child, resources, context));
				} else if (child.getTagName().equals("orderStatements")) {
					String orderStatementType = child.getAttribute("orderType");
					if (orderStatementType.equals("sort")) {
						query.setOrderBy(evaluateSortStatement(child));
                    } else if (orderStatementType.equals("random")) {
                    	randomOrder = true;
					}
				} else if(child.getTagName().equals("limitStatement")){
					ILimit limit = evaluateLimitStatment(child, resources, context);					
                    // With random order the limit is kept off the query, so the domain returns the
                    // full set and the random pick is made from all of it. For example, random
                    // with limit 5 runs unlimited, shuffles, then trims to 5 at the end.
                    if(!randomOrder && limit != null){                    
                        query.setLimit(limit);
                    }
					// The limit is recorded even when it is also pushed into the query, so the
					// final trim still applies when the domain returns more items.
					resultLimit = (limit != null) ? limit.getLimitValue() : resultLimit;
				} else if(child.getTagName().equals("collectionParams")){
					collectionParams = evaluateCollectionParams(child, resources, context);
				}
			}
			//a Custom Resource Collection may sometimes want to add additional query parameters to the xml predicate/orderby
			Query additionalQueryPart = (Query)params.get("ibmpersonalization:addtionalQueryParams");
			if(additionalQueryPart != null){
				if(log.isDebugEnabled())
					log.debug("evaluateActionXML", "found additional query " + additionalQueryPart);
				
				if(additionalQueryPart.getPagination() != null)
					query.setPagination(additionalQueryPart.getPagination());
				if(additionalQueryPart.getPredicate() != null){
					// The extra predicate and the rule's predicate are combined under AND, so both
					// must hold; the extra one comes first.
					Predicate newPredicate = new Predicate();
					newPredicate.setOperator(Constants.OP_AND);
					newPredicate.addPredicateBase(additionalQueryPart.getPredicate());
					newPredicate.addPredicateBase(query.getPredicate());
					query.setPredicate(newPredicate);
				}
				
				if(additionalQueryPart instanceof ISelectQuery){
					// The smaller limit wins. For example, a rule limit of 10 with an additional
					// limit of 5 becomes 5, and a rule limit of 3 with an additional limit of 5
					// stays 3.
					if(((ISelectQuery)additionalQueryPart).getLimit() != null && (query.getLimit() == null || 
							((ISelectQuery)additionalQueryPart).getLimit().getLimitValue() < query.getLimit().getLimitValue()))
						//use the additional limit when the rule has none or a larger one
						query.setLimit(((ISelectQuery)additionalQueryPart).getLimit());
					if(((ISelectQuery)additionalQueryPart).getOrderBy() != null){
						IOrderBy additionalOrderBy = ((ISelectQuery)additionalQueryPart).getOrderBy();
						if(query.getOrderBy() == null)
							query.setOrderBy(additionalOrderBy);
						else {
							//combine order by: additional expressions first, then the rule's own
							IOrderByExpression[] xmlOrderByExpressions = query.getOrderBy().getOrderByExpressions();
							OrderBy orderBy = new OrderBy();
							IOrderByExpression[] additionalOrderByExpressions = additionalOrderBy.getOrderByExpressions();
							orderBy.setOrderByExpressions(additionalOrderByExpressions);
							for (int i=0; i<xmlOrderByExpressions.length; i++)
								orderBy.addOrderByExpression(xmlOrderByExpressions[i]);
							query.setOrderBy(orderBy);
						}
					}
				}
			}
            
            // Copies the cacheable flag from the resources map onto the query, so it reflects
            // whatever value that key holds at this point.
            query.setCacheable((Boolean)resources.get(CACHEABLE_KEY));
			// params is passed as ruleXMLResources, so doQuery writes WPCP_IS_QUERY_SORTABLE and
			// the cache statistics into params, which the resort check below reads.
			results = doQuery(query, resourceCollection, collectionParams, params, resources, context);

			if (randomOrder) {
				// Shuffling happens before the limit trim, so the trimmed items are a random
				// subset of everything returned.
				randomizeResults(results);
			}

            //let the ResourceDomain sort the results, if feature not supported, do resort ourself
            try{
	        	// The sortable flag is only present after doQuery has written it. An in-memory
	        	// resort is done only when the domain reported it could not apply the order by;
	        	// any failure here, including a missing flag, is logged and leaves the order as
	        	// returned.
	        	if (!((Boolean)params.get("WPCP_IS_QUERY_SORTABLE")).booleanValue() && query.getOrderBy() != null){
	        		resortResults(query.getOrderBy(), results);
	        	}
            }
            catch(Exception ex) {
				log.error(PznXMLActionInterpreter.class.getName(), "evaluateActionXML", "Resorting Failed", ex);
            }

			// Trims after shuffling and resorting, so the kept items are the first ones in the
			// final order.
			if (resultLimit > -1) {
				results.limit(resultLimit);
			}

        } catch(Throwable t) {
			// Every failure while building or running the query, including Errors, goes to the
			// shared handler with an empty message.
			handleException(t, "", context);
		}
		if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateActionXML", results);
		return results;
	}        
         
    /**
     * Runs the query against the named resource collection and collects the results.
     */
    private RuleResultSet doQuery(SelectQuery query, String collectionName, Condition[] collectionParams, Map ruleXMLResources, Map dynamicValues, RequestContext context) throws PersonalizationException {
		if (log.isEntryExitEnabled())
            log.entering(PznXMLActionInterpreter.class.getName(), "doQuery", new Object[] {query, collectionName, collectionParams, dynamicValues, context});
		if (profLog.isEntryExitEnabled())
		    profLog.entering(PznXMLActionInterpreter.class.getName(), "doQuery", new Object[] {query, collectionName, collectionParams, dynamicValues, context});
        RuleResultSet results = new RuleResultSet();    
        try {        
            // Collections are looked up by name per request context; an unknown name is turned
            // into a PersonalizationException, which the catch below passes to handleException.
            ResourceCollection resCollection = 
                ResourceCollectionRegistry.getResourceCollection(collectionName, context);
            if(resCollection == null)
                throw new PersonalizationException("ResourceCollection not found for " + collectionName);
            
            resCollection.getResourceClass();

            ResourceDomainWrapper resourceDomain = null;
            //call ResourceCollection.getResourceDomain based on collectionParams
            if (collectionParams == null) {
                resourceDomain =  resCollection.getResourceDomain(context);
            } else {
                resourceDomain = resCollection.getResourceDomainWithCollectionParams(collectionParams, context);
            }
            
            // The SQL text is built only for debug logging, and any failure to build it is ignored
            // so that logging can never stop the query.
            if (log.isDebugEnabled()) {
                try {
                    String sql = (new SqlSelectQueryCallback()).buildSelectQuery(query);
                    log.debug("doQuery", sql);
                } catch (Exception ex) { }
            }

            // If enabled, we get all available items.
            Enumeration resultsLocal = null;
            if(resourceDomain != null){
                boolean maxAvailableItems = false;
                // The flag is read through toString, so either a Boolean or a string such as
                // "true" enables it; any other value counts as false.
                if(ruleXMLResources != null && ruleXMLResources.get("ibmpersonalization:maxAvailableItems") != null)
                    maxAvailableItems = Boolean.valueOf(ruleXMLResources.get("ibmpersonalization:maxAvailableItems").toString()).booleanValue();
                // When the flag is set, the domain is asked for all available items rather than
                // one page of them.
                resultsLocal = resourceDomain.findResourcesByQuery(query, maxAvailableItems, context);            
                // Cache statistics are reported back through the same map only for normal,
                // non-max-available calls.
                if(ruleXMLResources != null && !maxAvailableItems){  
                    ruleXMLResources.put("ibmpersonalization:allItemsCached", new Boolean(resourceDomain.getAllItemsCached()));
                    ruleXMLResources.put("ibmpersonalization:cachedItems", new Integer(resourceDomain.getItemsCached()));
                    ruleXMLResources.put("ibmpersonalization:firstPageRetrieved", new Integer(resourceDomain.getFirstPageRetrieved()));
                }else if (maxAvailableItems){
                    // After a max-available call this key holds the Integer count RuleTrigger reads
                    // instead of a flag. If the same map is reused, the count's string form parses
                    // as false.
                    ruleXMLResources.put("ibmpersonalization:maxAvailableItems", new Integer((int) resourceDomain.getMaxAvailableItems()));
                }
                
                // A domain that implements SortingResourceDomain decides for itself whether it can
                // apply this order by; any other domain, or no domain at all, is recorded as
                // sortable, which stops evaluateActionXML from resorting in memory.
                if (resourceDomain instanceof SortingResourceDomain) {
                    ruleXMLResources.put("WPCP_IS_QUERY_SORTABLE", ((SortingResourceDomain)resourceDomain).orderBySupported(query.getOrderBy()));
                } else {
                    ruleXMLResources.put("WPCP_IS_QUERY_SORTABLE", Boolean.TRUE);
                }
            } else {
                ruleXMLResources.put("WPCP_IS_QUERY_SORTABLE", Boolean.TRUE);
                if (log.isDebugEnabled()) {
                    log.debug("doQuery", "RuntimeResourceDomain not found");
                }
            }
            // When no domain was found resultsLocal is still null here, and that null is handed to
            // addToResults.
            addToResults(resultsLocal, results);
        } catch(Throwable t) { 
            handleException(t, "Exception Thrown in PznXMLActionInterpreter.doQuery()", context);
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLActionInterpreter.class.getName(), "doQuery", results);
		if (profLog.isEntryExitEnabled())
		    profLog.exiting(PznXMLActionInterpreter.class.getName(), "doQuery", results);
        
        return results;
    }
	
	
 	/**
 	 * Evaluates any collectionParams within the tag
 	 */
 	private Condition[] evaluateCollectionParams(Element collectionParamsElement, Map dynamicValues, RequestContext context) throws PersonalizationException{
 		if(collectionParamsElement == null)
 			throw new IllegalArgumentException("collectionParamsElement cannot be null");
        if(!"collectionParams".equals(collectionParamsElement.getTagName()))
        	throw new IllegalArgumentException("argument is not a collectionParams element");
       
        List paramsList = new ArrayList();
        for(Element childXml = (Element)collectionParamsElement.getFirstChild(); childXml != null; childXml = (Element)childXml.getNextSibling()){      
        	if(!"actionCondition".equals(childXml.getTagName()))
        		throw new IllegalStateException("Invalid rule xml.  Expected actionStatement element, saw : " + childXml.getTagName() + "for element " + childXml);
        	if(childXml == null)
     			throw new IllegalArgumentException("collectionParamsElement cannot be null");
            if(!"actionCondition".equals(childXml.getTagName()))
            	throw new IllegalArgumentException("argument is not a collectionParams element");
            
            paramsList.add(evaluateActionCondition(childXml, dynamicValues, context));
                
        }
        
 		return (Condition[])paramsList.toArray(new Condition[0]);
 	}
 
	/**
     * Runs the query without collection parameters.
     */
    private RuleResultSet doQuery(SelectQuery query, String bsoType, Map dynamicValues, RequestContext context) throws PersonalizationException {
        // Convenience form with no collection parameters and no map for the sortable flag or cache
        // statistics.
        return doQuery(query, bsoType, null, null, dynamicValues, context);
    }
    
    /**
     * Evaluates the predicate for preview, combining the results of its conditions.
     */
    private boolean includePreviewUser(Predicate resolvedPredicate, String ruleId, Map dynamicValues, RequestContext context) {
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "includePreviewUser", new Object[]{resolvedPredicate, ruleId, dynamicValues, context});
        boolean includeCandidateItem = false;
        try {
            // An AND predicate starts from true and is narrowed with &=, while any other operator
            // starts from false and is widened with |=. For example, AND over results true and
            // false gives false, and OR over the same gives true. An empty AND predicate yields
            // true, an empty OR predicate false.
            boolean tripleANDPredicate = resolvedPredicate.getOperator().getName().equals("AND");
            includeCandidateItem = tripleANDPredicate;
            
            PredicateBase[] predicateBaseArray = resolvedPredicate.getPredicateBases();
            
            for (int i = 0; i < predicateBaseArray.length; i++) {
                boolean conditionResult = false;
                if (predicateBaseArray[i] instanceof Predicate) {
                    // Nested predicates recurse, so mixed AND/OR trees are folded bottom-up.
                    conditionResult = includePreviewUser((Predicate)predicateBaseArray[i], ruleId, dynamicValues, context);
                } else if (predicateBaseArray[i] instanceof Condition) {
                    conditionResult = executePreviewUserCondition((Condition)predicateBaseArray[i], ruleId, dynamicValues, context);
                }
                
                if (tripleANDPredicate) {
                    includeCandidateItem &= conditionResult;
                } else {
                    includeCandidateItem |= conditionResult;
                }
            }
        } catch(Exception e) { e.printStackTrace(System.out);}
        if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "includePreviewUser", new Boolean(includeCandidateItem));
		return includeCandidateItem;
    }
    
    /**
     * Handles conditions from preview.
     * The operands are resolved, but no comparison is made; the result is always false.
     */        
    private boolean executePreviewUserCondition(Condition condition, String bsoType, Map dynamicValues, RequestContext context) {
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "executePreviewUserCondition", new Object[]{condition, bsoType, dynamicValues, context});
        boolean includeCandidateItem = false;
        try {
            String leftOperand;           
            
            
            // The left operand is either an arithmetic expression, evaluated with
            // performArithmeticCondition, or an attribute name looked up on the "pzn.user"
            // resource.
            if (condition.getLeftOperand() instanceof ArithmeticCondition) {
                performArithmeticCondition((ArithmeticCondition)condition.getLeftOperand(), bsoType, dynamicValues, context);
            } else {
                leftOperand = ((Attribute)condition.getLeftOperand()).getName();
                performEvalAttribute(null, leftOperand, "pzn.user", bsoType, dynamicValues, context);
            }        
            IRightOperand[] rightOperands = condition.getRightOperands();    
            String rightOperand = null;
            // A single right operand is converted according to its JDBC type; other types need no
            // conversion.
            if (rightOperands.length == 1) {
                rightOperand = ((Value)rightOperands[0]).getValueString();
                switch(((Value)rightOperands[0]).getDataType()) {
                    case Types.DATE:
                    convertValueToSQLDate(rightOperand, context);
                    break;
                    case Types.TIMESTAMP:
                    convertValueToSQLTimestamp(rightOperand, context);
                    break;
                    case Types.TIME:
                    // Type code 94 is the code getType assigns to PdmTime, and it takes the same
                    // conversion as TIME.
                    case 94:      // PDM Time
                    convertValueToSQLTime(rightOperand, context);
                    break;
                    default:
                    break;
                }
            } else if (rightOperands.length > 1) {
                // With several right operands each slot is filled with its raw string and then,
                // for date and time types, with the converted value.
                Object[] rightOperandStringArray = new Object[rightOperands.length];
                
                for (int i = 0; i < rightOperands.length; i++) {
                    rightOperandStringArray[i] = ((Value)rightOperands[i]).getValueString();
                    switch(((Value)rightOperands[i]).getDataType()) {
                    case Types.DATE:
                    rightOperandStringArray[i] = convertValueToSQLDate(rightOperandStringArray, context);
                    break;
                    case Types.TIMESTAMP:
                    rightOperandStringArray[i] = convertValueToSQLTimestamp(rightOperandStringArray, context);
                    break;
                    case Types.TIME:
                    case 94:   //  PDM Time
                    rightOperandStringArray[i] = convertValueToSQLTime(rightOperandStringArray, context);
                    break;
                    default:
                    break;
                }
                }
            }
            // Whatever the operands were, the result stays false, and exceptions are swallowed
            // with the same outcome.
            includeCandidateItem = false;
        } catch(Exception e) { 
        }
        if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "executePreviewUserCondition", new Boolean(includeCandidateItem));
		return includeCandidateItem;
    }
    
    /**
     * Handles ArithmeticCondition from preview.
     */
    private Object performArithmeticCondition(ArithmeticCondition arithmeticCondition, String bsoType, Map dynamicValues, RequestContext context) throws PersonalizationException {  
        // Folds the elements left to right with one operator, starting from a null accumulator, so
        // the first call to performArithmeticOperation receives null as its left side. Nested
        // conditions recurse, while attributes and values are turned into Double first.
        Object result = null;
        String arithmeticOperation = arithmeticCondition.getArithmeticOperation();
        ILeftOperand []arithmeticElements =  arithmeticCondition.getArithmeticConditionElements();
        for (int i = 0; i < arithmeticElements.length; i++) {            
            if (arithmeticElements[i] instanceof ArithmeticCondition) {
                result =  performArithmeticOperation(result, performArithmeticCondition((ArithmeticCondition)arithmeticElements[i], bsoType, dynamicValues, context), arithmeticOperation);
            } else if (arithmeticElements[i] instanceof Attribute) {
                // The attribute value is read from the "pzn.user" resource and parsed as a Double
                // through its string form, so a non-numeric value throws NumberFormatException.
                result = performArithmeticOperation(result, new Double(performEvalAttribute(null,((Attribute)arithmeticElements[i]).getName(), "pzn.user", bsoType, dynamicValues, context).toString()), arithmeticOperation);
            } else if (arithmeticElements[i] instanceof Value) {
                result = performArithmeticOperation(result, new Double(((Value)arithmeticElements[i]).getValueString()), arithmeticOperation);
            }
        }
        return result;
    }
	
    /**
     * Sorts the results in memory by the given order by.
     */
    public static void resortResults(IOrderBy orderBy, RuleResultSet results) {
        if (log.isEntryExitEnabled()) 
            log.entering(PznXMLActionInterpreter.class.getName(), "resortResults", new Object[]{orderBy, results});
        // A null order by leaves the results untouched.
        if (orderBy != null) {
            IOrderByExpression orderByExpressions[] = orderBy.getOrderByExpressions();
            PznOrderComparator comparator = new PznOrderComparator();
            for (int i = 0; i < orderByExpressions.length; i++) {
                String property = ((Attribute)orderByExpressions[i].getOrderByElement()).getName();
                // Only the exact operator name "DES" sorts descending; every other operator name
                // sorts ascending.
                String direction = (orderByExpressions[i].getOperator().getName()).equals("DES") ? "descending" :"ascending";
                if (log.isDebugEnabled()) {
                    log.debug(PznXMLActionInterpreter.class.getName(), "getter & direction", new Object[]{property, direction});
                }
                // Conditions are added in the same order as the order-by expressions, and an
                // expression with an empty property name is skipped.
                if (!direction.equals("") && !property.equals("")) {
                    comparator.addCondition(property, direction);
                }
            }
            // Sorts the result set's list in place.
            Collections.sort(results.values(), comparator);
        }
    }
    
	/**
	 * Returns an OrderBy from the sortStatement element.
	 * @param sortStatement the resolved XML to transform.
	 * @return the OrderBy.
	 */
	public OrderBy evaluateSortStatement(Element sortStatement) {
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateSortStatement", sortStatement);
		OrderBy orderBy = new OrderBy();             
		// Every child element becomes one order-by expression, in document order, using its
		// sortOrder and propertyName attributes.
		for (Element child = (Element) sortStatement.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
			OrderByExpression orderByExpression = new OrderByExpression();
			String order = child.getAttribute("sortOrder");
			orderByExpression.setOperator(getOrderDirection(order));
			orderByExpression.setOrderByElement(new Attribute(child.getAttribute("propertyName")));
			orderBy.addOrderByExpression(orderByExpression);
		}
		if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateSortStatement", orderBy);
		return orderBy;
	}
    
	
	/**
	 * Reads the limit from the first child operand. For example, a value "7.9" becomes 7, because
	 * BigDecimal.intValue drops the fraction. A missing child or a null value gives no limit, and
	 * a non-numeric value throws NumberFormatException.
	 */
	public ILimit evaluateLimitStatment(Element limitStatement, Map dynamicValues, RequestContext context) throws PersonalizationException{
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateLimitStatment", new Object[]{limitStatement, dynamicValues, context});
		ILimit ret = null;
		Element limit = ((Element) limitStatement.getFirstChild());
        
        if (limit != null) {
            Object limitValue = handleOperands(limit, dynamicValues, context);
            if (limitValue != null) {
                int limitValueInt = (new BigDecimal(limitValue.toString())).intValue();
                ret = new Limit(limitValueInt);
            }
        }
        
		if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateLimitStatement", ret);
		return ret;
	}
	
	
	/**
	 * Returns a Predicate from the actionStatements element.
	 * @param actionStatements the resolved XML to transform.
	 * @return the Predicate.
	 */
	private Predicate evaluateActionStatements(Element actionStatements, Map dynamicValues, RequestContext context) throws PersonalizationException{
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateActionStatements", new Object[]{actionStatements, dynamicValues, context});
		Predicate predicate = new Predicate();
	    
		String operationString = actionStatements.getAttribute("operation");
		if(log.isDebugEnabled())
		    log.debug("evaluateActionStatements", "operationString", operationString);
			
		// An absent operation attribute reads as an empty string under DOM rules. Without an
		// operation only one child is allowed; with more than one the rule is rejected.
		if("".equals(operationString) || operationString == null){
			//only a single statement, does not need to specified an operation
			if(actionStatements.getChildNodes().getLength() > 1){
				throw new PersonalizationException("Invalid rule XML.  ActionStatements element must contain an operator attribute if ActionStatements contains more than one child statement: " + actionStatements.toString());
			}
		}else{
			predicate.setOperator(getOperator(operationString));
		}
		
	    for (Element child = (Element) actionStatements.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
			if (child.getTagName().equals("actionCondition")) {
				Object result = evaluateActionCondition(child, dynamicValues, context);
				if(!(result instanceof Condition))
				    predicate.addPredicateBase((PredicateBase)result);
				else {
				    Condition actionResondition = (Condition)result;
				    //if result is isBetweenNE
				    if(actionResondition.operatorNameEquals("isBetweenButNotEqual")){
				        //transform into new predicate
				        Predicate betweenAnd = new Predicate();
                        betweenAnd.setOperator(new Operator("AND"));
                        
                        actionResondition.setOperator(new Operator("BETWEEN"));
                        betweenAnd.addPredicateBase(actionResondition);
                        
                        //create operands that are not equal to lower and upper bound
                        Condition upperValue = new Condition(actionResondition.getLeftOperand(),
                                                   new Operator("<>"),
                                                   actionResondition.getRightOperands()[0]);
                        Condition lowerValue = new Condition(actionResondition.getLeftOperand(),
													new Operator("<>"),                       
													actionResondition.getRightOperands()[1]);
    					//add as new predicate base                                          
                        betweenAnd.addPredicateBase(upperValue);
                        betweenAnd.addPredicateBase(lowerValue);
                        predicate.addPredicateBase(betweenAnd);
				    }else
                        predicate.addPredicateBase((PredicateBase)actionResondition);
				}
			} else if (child.getTagName().equals("actionStatements")) {
				// Nested actionStatements become nested predicates, which gives grouping such as
				// (A OR B) AND C.
				predicate.addPredicateBase(evaluateActionStatements(child, dynamicValues, context));
			} else if (child.getTagName().equals("resourceInstance")) {	
				// A resourceInstance child replaces the whole predicate built so far rather than
				// being added to it.
				predicate = evaluateResourceInstance(child);
			}
	    }
		if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateActionStatements", predicate);
	    return predicate;
    }
    
	/**
	 * Returns a Predicate from the resourceInstance element.
	 * @param resourceInstance the resolved XML to transform.
	 * @return the Predicate.
	 */
	public Predicate evaluateResourceInstance(Element resourceInstance) {
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateResourceInstance", resourceInstance);
		Predicate predicate = new Predicate();
		Condition condition = new Condition();
		// Each keyField child overwrites the left operand, so only the last keyField counts; the
		// compared value and its type come from the resourceInstance element itself, not from the
		// keyField.
		for (Element child = (Element) resourceInstance.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
			if (child.getTagName().equals("keyField")) {
                condition.setLeftOperand(new Attribute(child.getAttribute("id"))); 
				condition.setOperator(getOperator("equal")); 
                condition.addRightOperand(new Value(resourceInstance.getAttribute("value"), resourceInstance.getAttribute("type")));
			}
		}
		predicate.addPredicateBase(condition);
		if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateResourceInstance", predicate);
		return predicate;
	}
    
    
	/**
	 * Returns an Condition from the actionCondition element.
	 * @param actionCondition the resolved XML to transform.
	 * @return the Condition.
	 */
	public Condition evaluateActionCondition(Element actionCondition, Map dynamicValues, RequestContext context) throws PersonalizationException{
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateActionCondition", new Object[]{actionCondition, dynamicValues, context});
		
		// Raw operand values are kept beside the typed right operands so that BETWEEN bounds can
		// be compared before they are formatted as strings.
		List operandList = new ArrayList(); //to hold all the operands to detect BETWEEN and isBetweenButNotEqual
		Condition condition = new Condition();
	    
	    
		for (Element child = (Element) actionCondition.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
			if (child.getTagName().equals("actionOperands")) {
				condition.setLeftOperand(evaluateActionOperands(child, dynamicValues, context));
			} else if (child.getTagName().equals("operation")) {
				Operator op = getOperator(child.getAttribute("operation"));
				condition.setOperator(op);
				// IS and ISNOT compare against NULL, so the loop stops here and any later operands
				// children are ignored.
				if(op.getName().equals("IS") ||
				   op.getName().equals("ISNOT")){
					condition.addRightOperand(new Value(Constants.VALUE_NULL));
					//no other operands
					break;				
				}
			} else if (child.getTagName().equals("operands")) {
			    Object operands = handleOperands(child, dynamicValues, context);
			    
                operandList.add(operands);
				
				if(log.isDebugEnabled())
				    log.debug("evaluateActionCondition", "Value = ", new Object[]{operands, operands == null ? null : operands.getClass()});
				
				// A single value becomes one right operand typed like the left operand, while an
				// array adds one right operand per element, as IN needs.
				if(operands != null && !operands.getClass().isArray()){
                    if(log.isDebugEnabled())
                        log.debug("evaluateActionCondition", "Value is not an array", new Object[]{operands, operands.getClass().isArray() });
					// A value whose type differs from the property's type means the property holds
					// several values, so LIKE becomes MVANY. For example, a Vector property (type
					// -1) compared with a String (VARCHAR) switches to MVANY.
					if((getType(operands.getClass().getName())
						!= condition.getLeftOperand().getDataType())){
							//is a different type than the property to compare, must be multi valued
						if(condition.getOperator().getName().equals("LIKE")){
                            if(log.isDebugEnabled())
                                log.debug("evaluateActionCondition", "Setting operator to MVANY", new Object[]{operands});
                            
							condition.setOperator(new Operator("MVANY"));
						}
					}
					condition.addRightOperand(new Value(operands.toString(), condition.getLeftOperand().getDataType()));
				}else if(operands != null){ 
				    if(log.isDebugEnabled())
                        log.debug("evaluateActionCondition", "Value is an array", new Object[]{operands, operands.getClass().isArray() });
                    
                    for(int i=0; i<((Object[])operands).length; ++i)
					    condition.addRightOperand(new Value(((Object[])operands)[i].toString(), condition.getLeftOperand().getDataType()));
				}
			}
		}
		
		// resolve BETWEEN and not between		
		if(condition.getOperator().getName().equals("BETWEEN") ||
		   condition.getOperator().getName().equals("isBetweenButNotEqual")){
		   
			IRightOperand[] operands = condition.getRightOperands();

		    //order operands
			
			if(compare(operandList.get(0), operandList.get(1), "greaterThan", context)){
				//swap operands so that the lower value is at the front
				IRightOperand temp = operands[0];
				operands[0] = operands[1];
				operands[1] = temp;
				condition.setRightOperands(operands);
			}				
						
		}
		
		//resolve rule ref
		ILeftOperand lhs = condition.getLeftOperand();
		IRightOperand[] rhs = condition.getRightOperands();
		// When the left attribute is named "parent" or "child", the first right value is a rule
		// name; the right operand is replaced by the predicate that rule produces.
		if(lhs instanceof IAttribute
				&& rhs.length > 0
				&&	rhs[0] instanceof IValue){
			//check for rule ref
			if(((IAttribute)lhs).getName().equals("parent")){
				condition.setRightOperand(resolveRuleRef(((IValue)rhs[0]).getValueString(), dynamicValues));
			}
			if(((IAttribute)lhs).getName().equals("child")){
				condition.setRightOperand(resolveRuleRef(((IValue)rhs[0]).getValueString(), dynamicValues));
			}
		}
		
		if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateActionCondition", condition);
		return condition;
	}    
	
	protected Predicate resolveRuleRef(String ruleName, Map dynamicValues) throws
	PersonalizationException{
		// A new RuntimeRuleExecutor builds the referenced rule's predicate each time, with the
		// same dynamic values.
		RuntimeRuleExecutor executor = new RuntimeRuleExecutor();
		return executor.createPredicate(ruleName, dynamicValues);		
	}
    
	/**
	 * Returns an attribute or an ArithmeticCondition from the actionOperands element.
	 * @param actionOperands the resolved XML to transform.
	 * @return the left operand.
	 */
	public ILeftOperand evaluateActionOperands(Element actionOperands, Map dynamicValues, RequestContext context) throws PersonalizationException{
		if (log.isEntryExitEnabled())
		    log.entering(PznXMLActionInterpreter.class.getName(), "evaluateActionOperands", new Object[]{actionOperands, dynamicValues, context});
		ILeftOperand returnValue = null;
		String arithmetic = actionOperands.getAttribute("arithmetic");
	    // "none" means the first child is a plain resource. Any other value, including an absent
	    // attribute read as an empty string, builds an arithmetic expression whose operator comes
	    // from getQueryArithmeticOperation and may be null for unknown names.
	    if (arithmetic.equals("none")) {
            returnValue = evaluateResource((Element) actionOperands.getFirstChild());
		} else {
            ArithmeticCondition arithmeticCondition = new ArithmeticCondition();
			arithmeticCondition.setArithmeticOperation( getQueryArithmeticOperation(arithmetic));
	        for (Element child = (Element) actionOperands.getFirstChild(); child != null; child = (Element) child.getNextSibling()) {
	            if (child.getTagName().equals("resource")) {
                    arithmeticCondition.addArithmeticConditionElement(evaluateResource(child));
				} else if (child.getTagName().equals("actionOperands")) {
				    arithmeticCondition.addArithmeticConditionElement(
				        evaluateActionOperands(child, dynamicValues, context));
				} else if (child.getTagName().equals("operands")) {
				    // Literal operands take the arithmetic condition's data type, and a null
				    // operand value throws when toString is called on it.
				    arithmeticCondition.addArithmeticConditionElement(
				            new Value(handleOperands(child,dynamicValues, context).toString(), 
				                    arithmeticCondition.getDataType()));
				}
			}
        	returnValue = arithmeticCondition;
		}
		if (log.isEntryExitEnabled())
		    log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateActionOperands", returnValue);
		return returnValue;
	}
    
	/**
	 * Returns an Attribute from the resource element.
	 * @param resource the resolved XML to transform.
	 * @return the Attribute.
	 */
	public IAttribute evaluateResource(Element resource) {
		String target = resource.getAttribute("propertyName");
		String propertyTypeReference = resource.getAttribute("propertyTypeJava");
		// The Java type name in propertyTypeJava decides the attribute's JDBC data type through
		// getType.
		return new Attribute(target, getType(propertyTypeReference));
	}
    
	/**
	 * Maps the rule XML arithmetic operation to its query operator.
	 * @param operation the arithmetic operation from the rule XML.
	 * @return the query operator, or null if not supported.
	 */
	public String getQueryArithmeticOperation(String operation) {
		// Names other than the four supported ones, including the empty string, map to null.
		String operation_2 = null;
	    if (operation.equals("add"))
	        operation_2 = "+";
		else if (operation.equals("subtract"))
    	   operation_2 =  "-";
		else if (operation.equals("multiply"))
    	   operation_2 =  "*";
		else if (operation.equals("divide"))
    	   operation_2 =  "/";
		return operation_2;
	}
	
	/**
	 * Maps XML operator names to query-model operator names. isBetweenButNotEqual, isExactly and
	 * fallsUnder pass through unchanged, and evaluateActionStatements later expands
	 * isBetweenButNotEqual into BETWEEN plus two inequalities.
	 */
	private static final Map xmlToModelOperatorStringMap = new HashMap();
    static {
        xmlToModelOperatorStringMap.put("equal",                 "="); 
        xmlToModelOperatorStringMap.put("notEqual",              "<>");
        xmlToModelOperatorStringMap.put("lessThan",              "<"); 
        xmlToModelOperatorStringMap.put("greaterThan",           ">");  
        xmlToModelOperatorStringMap.put("lessThanOrEqual",       "<="); 
        xmlToModelOperatorStringMap.put("greaterThanOrEqual",    ">="); 
        xmlToModelOperatorStringMap.put("isBetween",             "BETWEEN"); 
        xmlToModelOperatorStringMap.put("isBetweenButNotEqual",  "isBetweenButNotEqual"); 
        xmlToModelOperatorStringMap.put("includes",              "LIKE");
        xmlToModelOperatorStringMap.put("includesAny",           "MVANY");
        xmlToModelOperatorStringMap.put("includedIn",            "IN");
        xmlToModelOperatorStringMap.put("isEmpty",               "IS"); 
        xmlToModelOperatorStringMap.put("isNotEmpty",            "ISNOT"); 
        xmlToModelOperatorStringMap.put("or",                    "OR"); 
        xmlToModelOperatorStringMap.put("and",                   "AND"); 
        xmlToModelOperatorStringMap.put("startsWith",            "STARTSWITH");

        xmlToModelOperatorStringMap.put("isExactly",             "isExactly");
        xmlToModelOperatorStringMap.put("fallsUnder",            "fallsUnder");
    }
	protected Operator getOperator(String operatorText) {
		if(log.isEntryExitEnabled())
			log.entering(PznXMLActionInterpreter.class.getName(), "getOperator", operatorText);
		
		// The lookup is exact and case-sensitive; an unknown name such as "contains" throws
		// IllegalArgumentException.
		String modelOperator = (String)xmlToModelOperatorStringMap.get(operatorText);
		if (modelOperator == null) {
			throw new IllegalArgumentException("Operator not supported: '" + operatorText + "'");
		}
		
		Operator operator = new Operator(modelOperator);
		
		if (log.isEntryExitEnabled())
            log.exiting(PznXMLActionInterpreter.class.getName(), "getOperator", operator);
        return operator;
    }	
	
	public int getType(String javaType) {
		// Matches substrings at any position after the first character. For example,
		// "java.lang.String" gives VARCHAR, while "[Ljava.lang.String;" or any name containing
		// Vector gives -1 for multi-valued. Order matters: PdmTime is tested before Time so it
		// gets 94. java.lang.Boolean gives BIT, and any other name, for example java.lang.Double,
		// falls through to INTEGER.
		if (javaType.indexOf("String") > 0 ||
			javaType.indexOf("NodeReference") > 0 ||
			javaType.indexOf("Person") > 0 ||
			javaType.indexOf("Group") > 0 ||
			javaType.indexOf("Vector") > 0 ) {
			if(javaType.startsWith("[") || javaType.indexOf("Vector") > 0)
				return -1;
			else
				return Types.VARCHAR;
		} else if (javaType.indexOf("Date") > 0) {
			return Types.DATE;
		} else if (javaType.indexOf("Timestamp") > 0) {
			return Types.TIMESTAMP;
		} else if (javaType.indexOf("PdmTime") > 0) {
			return 94;
		} else if (javaType.indexOf("Time") > 0) {
			return Types.TIME;
        } else if (javaType.equals("java.lang.Boolean")) {
            return Types.BIT;
		} else {
			return Types.INTEGER;
		}
	}
		
    public Operator getOrderDirection(String orderDirection) {
    	// The comparison ignores case, and any unrecognised or empty value falls back to
    	// ascending.
    	if (orderDirection.equalsIgnoreCase("ascending")) {
    		return new Operator("ASC"); 
    	} else if (orderDirection.equalsIgnoreCase("descending")) {
    		return new Operator("DES"); 
    	} else {
    		return new Operator("ASC"); // Default direction is ascending.
    	}
    }


    
}
