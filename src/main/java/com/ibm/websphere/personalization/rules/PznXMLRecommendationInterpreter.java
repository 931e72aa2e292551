/*
 * Turns a recommendation element of an XML rule into a set of content resources ranked for the
 * current user. evaluateActionXML walks the element's children, firing referenced rules to build
 * an item context and an include-only id list and reading the limit and ordering settings. It then
 * builds a user object and a recommendation client by reflection, asks the client for predictions,
 * and queries the named resource collection for the resources whose pzn.id is among the predicted
 * ids. A copy of the found resources sorted by id lets addPredictionInfo binary-search each
 * prediction through findResourceIndex and copy its scores onto the resource, after which
 * ordering, randomizing and the limit are applied.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.wcp.analysis.likeminds.ILMRecommendContent;
import com.ibm.wcp.analysis.likeminds.PznLmItem;
import com.ibm.wcp.analysis.likeminds.PznLmUser;
import com.ibm.wcp.runtime.util.RuntimeUtils;
import com.ibm.websphere.personalization.AbstractRuleExecutor;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByExpression;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Evaluates <recommendation> tags defined in an XML rule definition document
 * @ibm-api 
 */


public class PznXMLRecommendationInterpreter extends PznXMLActionInterpreter 
{
	static final private String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private static final Logger log = LogFactory.getLog(PznXMLRecommendationInterpreter.class);

	private static final String copyright =	"Licensed Materials - Property of IBM\n\n5724-B88\n\n\u00a9 Copyright IBM Corp.  2001, 2002";

	/**
	 * Attribute matched against the predicted ids in the IN condition built once the predictions
	 * come back.
	 */
	private static final String PZN_ID = "pzn.id";
	/**
	 * Loaded by name with Class.forName, so the recommendation client is bound only at run time; a
	 * failure to load it reaches the Throwable handler below.
	 */
	private static final String LM_RECOMMEND_CONTENT_CLASS_NAME = "com.ibm.wcp.analysis.likeminds.LMRecommendContent";

	/**
	 * Ascending sort on the id attribute, set up once in the static block; it orders the lookup
	 * copy so findResourceIndex can binary-search it.
	 */
	private static final OrderBy ORDER_BY_ID = new OrderBy();

	static
	{
		ORDER_BY_ID.setOrderByExpression(new OrderByExpression(new Operator("ASC"), new Attribute("id")));
	}

	/**
	 * Returns the resources recommended for the request user, or an empty set when there is no
	 * user name or no predictions. staticAttributes must hold the rule executor under
	 * ibmpersonalization:ruleExecutor whenever an itemContext or includeOnlyActions child
	 * references a rule.
	 */
	protected RuleResultSet evaluateActionXML(Element element, Map staticAttributes, Map attributes, RequestContext rc)
		throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLRecommendationInterpreter.class.getName(), "evaluateActionXML");

		RuleResultSet results = new RuleResultSet();
		ArrayList itemContext = new ArrayList();
		ArrayList includeOnly = new ArrayList();
		int limit = 0;
		boolean randomize = false;
		boolean shuffle = false;
		try
		{
			SelectQuery queryObject = new SelectQuery();
			String resourceCollectionName = element.getAttribute("resourceCollection");

			// caching
			RuleTrigger.addContentResourceCollectionName(resourceCollectionName, getRuleName(), rc);

			// Each child is cast directly to Element, so a text or comment node between tags
			// raises a ClassCastException, which the outer handler receives.
			for (Element child = (Element) element.getFirstChild(); child != null; child = (Element) child.getNextSibling())
			{
				if (child.getTagName().equals("itemContext"))
				{
					for (Element node = (Element) child.getFirstChild(); node != null;
						node = (Element) node.getNextSibling())
					{
						if (node.getTagName().equals("actionRef") ||
							node.getTagName().equals("ruleRef")){
							// Each referenced rule is fired in turn; its result, an Enumeration or
							// an array, becomes item context entries.
							AbstractRuleExecutor executor = (AbstractRuleExecutor) staticAttributes.get("ibmpersonalization:ruleExecutor");
							Object item = executor.fire(rc, attributes, node.getAttribute("name"));
							// The collection recorded for the fired rule wins, then the ref's own
							// resourceCollection attribute, then the recommendation's collection.
							// Example: with no recorded name and an empty attribute, the items are
							// tagged with the outer resourceCollection.
							String rcName = RuleTrigger.getContentResourceCollectionName(node.getAttribute("name"), rc);
							if (rcName == null || rcName.length() == 0)
							{
								rcName = node.getAttribute("resourceCollection");
								if (rcName == null || rcName.length() == 0)
									rcName = resourceCollectionName;
								
							}
							addToItemContext(item, rcName, itemContext);
						}
					}
				} 
				else if (child.getTagName().equals("limitStatement")) {
					queryObject.setLimit(evaluateLimitStatment(child, staticAttributes, rc));
				}
				else if (child.getTagName().equals("orderStatements"))
				{
					// An orderType of sort sets an order by on the query, random sets randomize,
					// and any other value, including an empty one, sets shuffle.
					String orderType = child.getAttribute("orderType");
					if (orderType.equals("sort"))
						queryObject.setOrderBy(evaluateSortStatement(child));
					else if (orderType.equals("random"))
						randomize = true;
					else
						shuffle = true;
				} 
				else if (child.getTagName().equals("includeOnlyActions"))
				{
					for (Element node = (Element) child.getFirstChild(); node != null;
						node = (Element) node.getNextSibling())
					{
						if (node.getTagName().equals("actionRef") ||
							node.getTagName().equals("ruleRef")){
							AbstractRuleExecutor executor = (AbstractRuleExecutor) staticAttributes.get("ibmpersonalization:ruleExecutor");
							// Results fired here contribute only their ids, which are passed to
							// the client as the include-only list.
							Object item = executor.fire(rc, attributes, node.getAttribute("name"));
							addToIncludeOnly(item, includeOnly);
						}
					}
				} 
			}

			// Get the LikeMinds context information
			String userId = rc.getRequestUsername();
			if (log.isDebugEnabled())
				log.debug("evaluateActionXML", "LikeMinds user key", new Object[]{userId});
			// Without a user name there is nothing to recommend: an empty result set.
			if (userId == null)
				return results;

			// initialize call parameters
			PznLmUser user = null;
			try
			{
				// The user object is built reflectively from the user name; if the class is
				// missing, the error goes to handleException and user stays null unless that call
				// throws.
				Class lmUserClass = Class.forName("com.ibm.wcp.analysis.likeminds.PznLmUser");
				Class[] parms = new Class[1];
				parms[0] = String.class;
				Constructor construct = lmUserClass.getConstructor(parms);
				Object[] objs = new Object[1];
				objs[0] = userId.toString();
				user = (PznLmUser) construct.newInstance(objs);	
			} 
			catch (ClassNotFoundException e)
			{
				handleException(e, "PznXMLRecommendationInterpreter.evaluateActionXML: could not create LikeMinds Recommendation Content class." +
									  "  Check that the LikeMinds client is properly installed.", rc);
			}
			
			// A missing limit statement becomes -1, which is passed to getRecommendations and
			// skips the trim at the end.
			if (queryObject.getLimit() != null)
				limit = queryObject.getLimit().getLimitValue();
			else
				limit = -1;
			
			String engType = element.getAttribute("engineType");
			
			ILMRecommendContent recommendContent = null;

			try
			{
				recommendContent = (ILMRecommendContent) Class.forName(LM_RECOMMEND_CONTENT_CLASS_NAME).newInstance();
				// The runtime's exception handling scheme is handed to the client before any
				// filters are added.
				recommendContent.setExceptionStrategy(RuntimeUtils.getRuntimeExceptionHandlingScheme(rc));
				// Filters come from request attributes: LMFilter lists filter names, and each
				// name's own attribute holds a String or String[] of values; other types and nulls
				// are skipped.
				Object filterNames = rc.getRequestAttribute("LMFilter");
				if (filterNames != null && filterNames instanceof String[])
				{
					String[] names = (String[])filterNames;
					for (int index = 0; index < names.length; index++)
					{
						Object filterValues = rc.getRequestAttribute(names[index]);
						if (filterValues != null && filterValues instanceof String[])
							recommendContent.addFilter(names[index], (String[])filterValues);
						else if (filterValues != null && filterValues instanceof String)
							recommendContent.addFilter(names[index], (String)filterValues);
					}
				}
			}
			catch (Throwable t) 
			{
				handleException(t, "PznXMLRecommendationInterpreter.evaluateActionXML: could not create LikeMinds Recommendation Content class." +
									  "  Check that the LikeMinds client is properly installed.", rc);
			}

			// Maps the rule's engine names to the client's engine identifiers; any other value is
			// passed through unchanged.
			if (engType.equals("clickStream"))
				engType = "engActivity";
			else if (engType.equals("preference"))
				engType = "engPreference";
			else if (engType.equals("itemAffinity"))
				engType = "engSampleItmAffinity";

			// Each prediction row holds the item id at index 0, followed by score, confidence,
			// ratability, rating and average rating at indexes 1 to 5, as read by
			// addPredictionInfo.
			Object[][] predictions = recommendContent.getRecommendations(user, 
						(PznLmItem[])itemContext.toArray(new PznLmItem[itemContext.size()]), null, 
						limit, resourceCollectionName, engType, (String[])includeOnly.toArray(new String[includeOnly.size()]));
			// No predictions: nothing to load (a query with an empty IN list is not valid SQL).
			if (predictions == null || predictions.length == 0)
				return results;

			// setup and query repository resource collection for recommendations
			ResourceDomainWrapper rd = ResourceCollectionRegistry.getResourceCollection(resourceCollectionName, rc).getResourceDomain(rc);
			// One query fetches every predicted resource at once through an IN condition on
			// pzn.id, keeping any sort order or limit already set on queryObject.
			Condition condition = new Condition(new Attribute(PZN_ID), new Operator("IN"));
			ArrayList values = new ArrayList();
			for (int ii = 0; ii < predictions.length; ii++)
				values.add(new Value((String)predictions[ii][0], PZN_ID));
			condition.setRightOperands((Value[])(values.toArray(new Value[values.size()])));
			queryObject.setPredicate(condition);
			addToResults(rd.findResourcesByQuery(queryObject, rc), results);

			// sort a copy of the results by id for lookup
			RuleResultSet ruleRes = new RuleResultSet();
			// ruleRes is a second set, sorted by id for the binary search, while results stays in
			// query order.
			addToResults(results, ruleRes);
			resortResults(ORDER_BY_ID, ruleRes);

			// now need to add LikeMinds prediction info to the resources found
			addPredictionInfo(ruleRes, predictions, shuffle);
			// Only the shuffle case replaces results, so its order follows the prediction ranking
			// rather than the query order.
			if (shuffle)	// ruleRes now holds the resources in prediction order
				results = ruleRes;

			// randomize results if requested
			if (randomize)
				randomizeResults(results);

			// The trim comes after ordering so the first entries of the final order survive; for
			// example, a limit of 3 over 5 found resources keeps the first 3.
			if (limit > -1)
				results.limit(limit);

		} catch (Exception e)
		{
			// Any failure during evaluation goes to handleException; if that returns, the results
			// built so far are returned.
			handleException(e, "", rc);
		}

		if (log.isEntryExitEnabled())
			log.exiting(PznXMLRecommendationInterpreter.class.getName(), "evaluateActionXML", results);

		return results;
	}
	
	/**
	 * Copies score, confidence, ratability, rating and average rating onto each predicted resource
	 * found in rule, which must be sorted ascending by id. Predictions with no matching resource
	 * are skipped. When shuffled, rule is then reordered into prediction order.
	 */
	protected void addPredictionInfo(RuleResultSet rule, Object[][] predictions, boolean shuffled)
	{
		int index = 0;
		// vals is the set's own backing list, so clearing and refilling it below reorders rule in
		// place.
		ArrayList vals = rule.values();
		ArrayList ranked = new ArrayList();
		for (int ii = 0; ii < predictions.length; ii++)
		{
			// Searches the whole sorted range for the prediction's id; -1 means the query returned
			// no resource whose getId matches it.
			index = findResourceIndex(rule, (String)predictions[ii][0], 0, rule.size() - 1);	
			if (index != -1)
			{
				Resource res = (Resource)vals.get(index);
				res.put("ibmpersonalization:dyn.lm.score", predictions[ii][1]);
				res.put("ibmpersonalization:dyn.lm.confidence", predictions[ii][2]);
				res.put("ibmpersonalization:dyn.lm.ratability", predictions[ii][3]);
				res.put("ibmpersonalization:dyn.lm.rating", predictions[ii][4]);
				res.put("ibmpersonalization:dyn.lm.avgrating", predictions[ii][5]);
				// Collected in prediction order; rule stays sorted for the search until the end.
				if (shuffled)
					ranked.add(res);
			}
		}
		if (shuffled)
		{
			vals.clear();
			vals.addAll(ranked);
		}
	}

	/**
	 * Recursive binary search over positions imin to imax of a set sorted ascending by id,
	 * comparing with String.compareTo; returns the position or -1. Example with ids a, c, e: for
	 * c, mid 1 matches; for d, mid 1 holds c, which is less, so the range becomes 2..2, then e is
	 * greater, giving 2..1 and -1. An empty set searched as 0..-1 returns -1 at once.
	 */
	protected int findResourceIndex(RuleResultSet rule, String pznId, int imin, int imax)
	{
		if ((imax < imin) || (imax >= rule.size()))
		  return -1;
		else
		{
			// Written as imin plus half the gap so the midpoint cannot overflow int.
			int imid = imin + ((imax - imin) / 2);

			int result = rule.get(imid).getId().compareTo(pznId);

			if (result > 0)
				return findResourceIndex(rule, pznId, imin, imid - 1);
			else if (result < 0)
				return findResourceIndex(rule, pznId, imid + 1, imax);
			else
				return imid;
		}
	}

	/**
	 * Gives the id used for recommendations: a Resource's jcr:uuid value when present and
	 * non-empty, else its getId; for any other object, its toString. obj must not be null, since
	 * the non-Resource branch calls toString on it.
	 */
	private String getObjectId(Object obj)
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLRecommendationInterpreter.class.getName(), "getObjectId", obj);

		String pzn_id = null;

		if (obj instanceof Resource)
		{
			Object o = ((Resource)obj).get("jcr:uuid");
			if (o != null)
				pzn_id = o.toString();
			if (pzn_id == null || pzn_id.length() == 0)
				pzn_id = ((Resource)obj).getId();
		}
		else
			pzn_id = obj.toString();

		if (log.isEntryExitEnabled())
			log.exiting(PznXMLRecommendationInterpreter.class.getName(), "getObjectId", pzn_id);

		return pzn_id;
	}
	
	/**
	 * Wraps each id from an Enumeration or Object[] result as an item tagged with rcName; a null
	 * result or any other type adds nothing.
	 */
	protected void addToItemContext(Object obj, String rcName, ArrayList list) 
	throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLRecommendationInterpreter.class.getName(), "addToItemContext", new Object[] {obj, rcName, list});

		if (obj != null)
		{
			// The enumeration is consumed here, so the same result object yields no elements if
			// read again.
			if (obj instanceof Enumeration)
			{
				int counter = 0;
				while (((Enumeration)obj).hasMoreElements())
				{
					String pzn_id = getObjectId(((Enumeration)obj).nextElement());
					PznLmItem action = new PznLmItem(pzn_id, rcName);
					list.add(action);
					counter++;
				}
				if (log.isDebugEnabled())
					log.debug("addToItemContext", "adding " + counter + " content items");
			}
			else if (obj.getClass().isArray())
			{
				if (log.isDebugEnabled())
					log.debug("addToItemContext", "adding " + ((Object[])obj).length + " content items");				
				for (int counter = 0; counter < ((Object[])obj).length; counter++)
				{
					String pzn_id = getObjectId(((Object[])obj)[counter]);
					PznLmItem action = new PznLmItem(pzn_id, rcName);
					list.add(action);
				}
			}
		}

		if (log.isEntryExitEnabled())
			log.exiting(PznXMLRecommendationInterpreter.class.getName(), "addToItemContext");
	}
	
	/**
	 * Walks results the same way as addToItemContext, but collects the bare id strings for the
	 * include-only list.
	 */
	protected void addToIncludeOnly(Object obj, ArrayList list) 
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLRecommendationInterpreter.class.getName(), "addToIncludeOnly", new Object[] {obj, list});

		if (obj != null)
		{
			if (obj instanceof Enumeration)
			{
				int counter = 0;
				while (((Enumeration)obj).hasMoreElements())
				{
					String pzn_id = getObjectId(((Enumeration)obj).nextElement());
					list.add(pzn_id);
					counter++;
				}
				if (log.isDebugEnabled())
					log.debug("addToIncludeOnly", "adding " + counter + " content items");
			}
			else if (obj.getClass().isArray())
			{
				if (log.isDebugEnabled())
					log.debug("addToIncludeOnly", "adding " + ((Object[])obj).length + " content items");
				for (int counter = 0; counter < ((Object[])obj).length; counter++)
				{
					String pzn_id = getObjectId(((Object[])obj)[counter]);
					list.add(pzn_id);
				}
			}
		}

		if (log.isEntryExitEnabled())
			log.exiting(PznXMLRecommendationInterpreter.class.getName(), "addToIncludeOnly");
	}
}
