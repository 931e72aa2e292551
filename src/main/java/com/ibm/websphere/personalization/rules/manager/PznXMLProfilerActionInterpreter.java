/*
 * Turns an XML profiler rule into a query over a resource collection and returns the resources
 * that match. evaluateXML reads the requested profile names, the combining operation and the
 * collection name from the action parameters. It then calls evaluateProfilerXML, which walks the
 * rule's profiler elements and builds one top-level predicate. Each child predicate comes from
 * evaluateProfilerStatements, which recurses through nested statement groups and builds conditions
 * from attribute, operator and value elements. The finished SelectQuery runs against the
 * collection's resource domain, and the matches are added to a RuleResultSet. The combining
 * operation is kept in a field between evaluateXML and evaluateProfilerXML, so a direct call to
 * the latter uses whatever value the last evaluateXML call stored.
 */
package com.ibm.websphere.personalization.rules.manager;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.personalization.rules.PznXMLActionInterpreter;
import com.ibm.websphere.personalization.rules.RuleResultSet;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ILeftOperand;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;
import com.ibm.websphere.query.callbacks.SqlSelectQueryCallback;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class PznXMLProfilerActionInterpreter extends PznXMLActionInterpreter
{
  private static final String COPYRIGHT="Licensed Materials - Property of Acme, 5724-E76 and 5724-E77, (C) Copyright Acme Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Inc.";
  private static final String copyright =
    "Licensed Materials - Property of Acme\n\n5724-B88\n\n© Copyright Acme Inc.  2001, 2002";

  /**
   * Used for entry and exit tracing, and to log the generated SQL when debug is on.
   */
  private static final Logger log = LogFactory.getLog(PznXMLProfilerActionInterpreter.class);

  /**
   * These three keys name the action parameter entries read by evaluateXML; ProfilerManager fills
   * them when it fires a rule given as inline XML.
   */
  public static final String PROFILER_NAMES_KEY = "ibmpersonalization:profiler:names";
  public static final String COMBINING_OPERATION_KEY = "ibmpersonalization:profiler.combiningOperation";
  public static final String RESOURCE_COLLECTION_KEY = "ibmpersonalization:profiler:resourceCollection";

  /** How the statements of the requested profiles are combined, "and" or "or"; null for and. */
  private String combiningOp;

  public Object[] evaluateXML(RequestContext rcontext, Map actionParams, Map args) throws PersonalizationException
  {
    if (log.isEntryExitEnabled())
      log.entering(PznXMLProfilerActionInterpreter.class.getName(), "evaluateXML");
    // Each call gets a fresh ProfilerManager and result set, so results from earlier calls are
    // never carried over.
    ProfilerManager profiler = new ProfilerManager();
    RuleResultSet pbo = new RuleResultSet();
    // The casts mean a value of the wrong type under any key fails with a ClassCastException
    // before evaluation starts.
    String[] profilerNames=(String[])actionParams.get(PROFILER_NAMES_KEY);
    combiningOp=(String)actionParams.get(COMBINING_OPERATION_KEY);
    String resourceCollection=(String)actionParams.get(RESOURCE_COLLECTION_KEY);
    // Records the collection name against this rule's name in the request context before the query
    // is built.
    RuleTrigger.addContentResourceCollectionName(resourceCollection, this.getRuleName(), rcontext);
    getRuleElement().getAttribute("type").trim();
    evaluateProfilerXML(getRuleElement(), pbo, profiler, profilerNames, resourceCollection, rcontext);
    if (log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerActionInterpreter.class.getName(), "evaluateXML",pbo);
    return pbo.toArray();
  }

  public void evaluateProfilerXML(Element elem, RuleResultSet pbo, ProfilerManager profiler, String[] profilerNames, String resourceCollection, RequestContext rcontext)  throws PersonalizationException
  {
    if (log.isEntryExitEnabled())
      log.entering(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerXML");
    try
    {
      // Expects the rule element's first child to be a document element whose children are the
      // profiler elements, all as Element nodes; any other node type fails the cast and is routed
      // to handleException.
      Element profilerDocElem = (Element) elem.getFirstChild();
      SelectQuery query=new SelectQuery();
      Predicate predExpOverall = new Predicate();
      query.setPredicate(predExpOverall);
      // When no combining operation was given, the overall predicate keeps its default operator.
      if(combiningOp != null)
        predExpOverall.setOperator(getOperator(combiningOp));
      Element profilerElem = (Element) profilerDocElem.getFirstChild();
      while(profilerElem != null)
      {
        String profileName=profilerElem.getAttribute("profile");
        // When performContains reports OTHERWISE among the requested names, every child element is
        // used, whatever its tag, and its statements are added in negated form.
        if(performContains(profilerNames, "OTHERWISE", false, rcontext))
        {
          Predicate predExp = evaluateProfilerStatements((Element)profilerElem.getFirstChild(), pbo, profiler, profilerNames, resourceCollection, rcontext);
          // Negate the predicate:
          IOperator origOp=predExp.getOperator();
          // Only the top operator of the child predicate is replaced; conditions nested under it
          // keep their own operators.
          IOperator newOp=negateOperator(origOp);
          predExp.setOperator(newOp);
          predExpOverall.addPredicateBase(predExp);
        }
        else if(profilerElem.getTagName().equals("profilerParamsStatement"))
        {
          // Check whether we should include this elem.
          if(performContains(profilerNames, profileName, false, rcontext))
          {
            // Only profilerParamsStatement elements whose profile attribute performContains finds
            // among the requested names contribute; with names {"Gold"}, profile="Gold" is added
            // and profile="Silver" is skipped.
            Predicate predExp = evaluateProfilerStatements((Element)profilerElem.getFirstChild(), pbo, profiler, profilerNames, resourceCollection, rcontext);
            predExpOverall.addPredicateBase(predExp);
          }
        }
        profilerElem = (Element) profilerElem.getNextSibling();
      }
      // The query is run through the resource domain of the named collection, not through the rule
      // engine.
      ResourceDomainWrapper resourceDomain=ResourceCollectionRegistry.getResourceCollection(resourceCollection, rcontext).getResourceDomain(rcontext);
      if(log.isDebugEnabled())
      {
        try
        {
          // Renders the query as SQL only for the debug log; a failure here is ignored so that
          // logging cannot stop the query.
          SqlSelectQueryCallback queryCallback = new SqlSelectQueryCallback();
          String queryString=queryCallback.buildSelectQuery(query);
          log.debug("evaluateProfilerXML", queryString);
        }
        catch(Exception ex)
        {
        }
      }
      Object resources=resourceDomain.findResourcesByQuery(query, rcontext);
      // Query matches are added after any resources already added while the profilerStatement
      // elements were walked.
      addToResults(resources, pbo);
    }
    catch(Throwable t)
    {
      // Every Throwable, including DOM cast and null errors, goes to handleException, which
      // decides whether evaluation fails.
      handleException(t, "Error in PznXMLProfilerActionInterpreter", rcontext);
    }
    if (log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerXML");
  }

  /**
   * Returns a new "<>" operator when the name is "="; any other operator comes back unchanged, so
   * ">" stays ">".
   */
  public IOperator negateOperator(IOperator op)
  {
    if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    else if(op.getName().equals("="))
      op=new Operator("<>");
    return op;
  }

  /**
   * Recursively builds a predicate whose children are combined by this element's operation
   * attribute. Nested profilerStatements become child predicates and profilerCondition elements
   * become conditions. An exception ends the walk and is passed on to the caller.
   */
  public Predicate evaluateProfilerStatements(Element elem, RuleResultSet pbo, ProfilerManager profiler, String[] profileNames, String resourceCollection, RequestContext rcontext)  throws PersonalizationException
  {
    if (log.isEntryExitEnabled())
      log.entering(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerStatements");
    // This is always an operator.
    String operator=elem.getAttribute("operation");
    Predicate expression = new Predicate();
    // The operation attribute sets how this group's children combine; a missing attribute passes
    // an empty string to getOperator.
    expression.setOperator(getOperator(operator));
    try{
      Element childElem = (Element) elem.getFirstChild();
      while(childElem != null)
      {
        if(childElem.getTagName().equals("profilerStatements"))
        {
          Predicate predExp = evaluateProfilerStatements(childElem, pbo, profiler, profileNames, resourceCollection, rcontext);
          expression.addPredicateBase(predExp);
        }
        else if(childElem.getTagName().equals("profilerStatement"))
        {
          String rule=evaluateProfilerStatement(childElem);
          // The statement's rule string is used as the profiler folder, with all requested names
          // required, and its members go straight into pbo instead of into the predicate.
          Object[] resources=profiler.getGroupMembersAll(resourceCollection, rule, profileNames, rcontext);
          addToResults(resources, pbo);
        }
        else if(childElem.getTagName().equals("profilerCondition"))
        {
          Condition cond=evaluateProfilerCondition(childElem, rcontext);
          expression.addPredicateBase( cond );
        }
        childElem = (Element) childElem.getNextSibling();
      }
    }
    catch(Exception ex)
    {
      // If handleException returns normally, the partly built expression is still returned to the
      // caller.
      handleException(ex, "Error in PznXMLProfilerActionInterpreter", rcontext);
    }
    if (log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerStatements", expression);
    return expression;
  }

  /**
   * Builds one condition from its children: the first operands element becomes the left attribute,
   * an operation element sets the operator, and each later operands element adds a right value
   * typed like the left attribute.
   */
  public Condition evaluateProfilerCondition(Element elem, RequestContext rcontext)
    throws PersonalizationException {
    if (log.isEntryExitEnabled())
      log.entering(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerCondition");
    Condition cond = new Condition();
    ILeftOperand lvalue = null;
    Object rvalue = null;
    Object operator = null;
    Element childElem = (Element) elem.getFirstChild();
    while(childElem != null)
    {
      if(lvalue == null && childElem.getTagName().equals("operands"))
      {
        lvalue = evaluateProfilerOperands(childElem);
        cond.setLeftOperand(lvalue);
      }
      else if(childElem.getTagName().equals("operation"))
      {
        cond.setOperator(getOperator(childElem.getAttribute("operation")));
      }
      else if(childElem.getTagName().equals("operands"))
      {
        // The operand value is resolved with an empty argument map, and only its string form is
        // kept.
        rvalue = handleOperands(childElem, new HashMap(), rcontext);
        
        // For example, a left attribute of a numeric type and an operand resolving to 30 give
        // Value("30", that numeric type).
        Value v=new Value(rvalue.toString(), lvalue.getDataType());
        cond.addRightOperand(v);
      }
      childElem = (Element) childElem.getNextSibling();
    }
    if (log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerCondition",cond);
    return cond;
  }

  public ILeftOperand evaluateProfilerOperands(Element elem) throws PersonalizationException {
    if (log.isEntryExitEnabled())
      log.entering(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerOperands");
    IAttribute value = null;
    // No arithmetic operations supported for resources.
    if (elem.getAttribute("arithmetic").equals("none")) {
      Element leftOperandElem = (Element) elem.getFirstChild();
        value = evaluateResource(leftOperandElem);
    }
    if (log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerOperands", value);
    return value;
  }

    @Override
    public IAttribute evaluateResource(Element elem){
    if (log.isEntryExitEnabled())
      log.entering(PznXMLProfilerActionInterpreter.class.getName(), "evaluateResource");
        // The attribute's name and type come from the propertyName and propertyTypeJava
        // attributes, and getType converts the Java type name into the query data type.
        String name=elem.getAttribute("propertyName");
        String typeName=elem.getAttribute("propertyTypeJava");
        Attribute a = new Attribute(name, getType(typeName));
        if (log.isEntryExitEnabled())
          log.exiting(PznXMLProfilerActionInterpreter.class.getName(), "evaluateResource",a);

        return a;
    }

  public String evaluateProfilerStatement(Element elem) throws PersonalizationException {
    if (log.isEntryExitEnabled())
      log.entering(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerStatement");
    String value = null;
    if (log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerActionInterpreter.class.getName(), "evaluateProfilerStatement",value);
    return value;
  }
}
