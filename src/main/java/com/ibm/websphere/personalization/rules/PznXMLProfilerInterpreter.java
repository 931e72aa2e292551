/*
 * Decides which named profiles apply to a request by walking a profiler rule's XML tree and
 * returning the profile names whose conditions hold. evaluateXML starts from the rule element held
 * by the superclass and hands it to evaluateProfilerXML. That method visits each profile statement
 * in order and asks evaluateProfilerStatements for a verdict. evaluateProfilerStatements combines
 * nested groups, conditions and statements with "and"/"or" and stops early when the result is
 * settled. A profilerStatement fires another rule through the executor stored in rigy and compares
 * its output with profile names, while a profilerCondition compares evaluated operands; both use
 * the inherited compare method.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.AbstractRuleExecutor;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Relies on inherited members of PznXMLInterpreter (getRuleElement, handleOperands, compare,
 * handleException, operationIsNegative), so the rule element must be set before evaluateXML is
 * called.
 */
public class PznXMLProfilerInterpreter extends PznXMLInterpreter
{

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " + "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * Handles entry/exit tracing and general debug output for every method here.
     */
    private static final Logger log = LogFactory.getLog(PznXMLProfilerInterpreter.class);
    /**
     * Used only to trace entry and exit of evaluateProfilerXML.
     */
    private static final Logger profLog = LogFactory.getProfilingLog();
    /**
     * Records each include/exclude decision and the operands and operation of every comparison, at
     * debug level.
     */
    private static final Logger evalLog = LogFactory.getEvaluationLog();
    private static final String copyright = "Licensed Materials - Property of Example Corp.\n\n5724-B88\n\n\u00a9 Copyright Example Corp.  2001, 2002";

    public PznXMLProfilerInterpreter()
    {
    }

    /**
     * Returns the chosen profile names in the order they were added, or an empty array when no
     * statement matched and there is no otherwise statement; inputs and rigy are passed through
     * unchanged.
     */
    public Object[] evaluateXML(RequestContext rc, Map rigy, Map inputs)
            throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
        {
            log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateXML");
        }
        // A new list for each call, so results never carry over between evaluations of the same
        // interpreter.
        ArrayList profiles = new ArrayList();
        String type = getRuleElement().getAttribute("type");
        type = type.trim();
        evaluateProfilerXML(getRuleElement(), rigy, profiles, inputs, rc);

        if (log.isEntryExitEnabled())
        {
            log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateXML", profiles);
        }
        return profiles.toArray();
    }

    /**
     * Appends to the caller's profiles list rather than replacing it. Every child walked here is
     * cast to Element, so the tree must hold no text or whitespace nodes between elements, or a
     * ClassCastException is thrown.
     */
    public void evaluateProfilerXML(Element profiler, Map rigy, ArrayList profiles, Map inputs, RequestContext rc) 
        throws PersonalizationException
    {
        

        if (log.isEntryExitEnabled())
        {
            log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");
        }

        if (profLog.isEntryExitEnabled())
        {
            profLog.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");
        }

        // The rule element's first child is a wrapper, and that wrapper's first child is the first
        // profile statement; the loop then walks its siblings.
        Element singleRuleNode = (Element) profiler.getFirstChild();
        singleRuleNode = (Element) singleRuleNode.getFirstChild();
        // iterate over each elementProfile node
        for (Element node = singleRuleNode; node != null;)
        {
            // keep a copy to profile element for later use
            String nodeProfile = node.getAttribute("profile");
            // Sibling elements with any other tag name are skipped without effect.
            if (node.getTagName().equals("profilerParamsStatement"))
            {
                // Evaluate the statements under the profiler parameter and add the profile name to the list
                Element eStatements = (Element) node.getFirstChild();

                // The params statement's first child is the statements group; its combined result
                // decides whether this statement's profile attribute is included.
                if ((evaluateProfilerStatements(eStatements, rigy, inputs, rc)==true))
                {
                    if (evalLog.isDebugEnabled())
                    {
                        evalLog.debug("evaluateProfilerXML", "Including profile " + nodeProfile);
                    }
                    // Nothing removes duplicates, so two statements naming the same profile add it
                    // twice.
                    profiles.add(nodeProfile);
                }
                else
                {
                    if (evalLog.isDebugEnabled())
                    {
                        evalLog.debug("evaluateProfilerXML", "Not including profile " + nodeProfile);
                    }
                }
            }
            else if (node.getTagName().equals("otherwiseProfilerParamsStatement"))
            {
                // The otherwise profile is only added when no other profile was included.
                if (profiles.isEmpty()==true)
                {
                   if (evalLog.isDebugEnabled())
                   {
                      evalLog.debug("evaluateProfilerXML", "Including otherwise profile " + nodeProfile);
                   }
                   profiles.add(nodeProfile);
                }
            }
           // A null sibling ends the loop after the last statement.
           node = (Element) node.getNextSibling();
        }

        /* All nodes have been iterated thru */
        if (log.isEntryExitEnabled())
        {
            log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");
        }

        if (profLog.isEntryExitEnabled())
        {
            profLog.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");
        }
    }

    /**
     * Evaluates children in document order and dispatches on each tag, recursing for nested
     * groups. With "and", the first false returns false; with "or", the first true returns true.
     * With any other operation value, the result is that of the last child. Example: "and" over
     * true, false stops at the second child and returns false; "or" over false, false runs to the
     * end and returns false.
     */
    public boolean evaluateProfilerStatements(Element rightHandSide, Map rigy, Map inputs, RequestContext rc) throws PersonalizationException
    {
       
        if (log.isEntryExitEnabled())
        {
            log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements");
        }
        /* Get the operation from this Profiler Statements element */
        String operation = rightHandSide.getAttribute("operation");
        // Starts as false, so an empty group, or one whose children have no recognised tag, yields
        // false.
        boolean evaluationResult = false;

        try
        {
            // go over each node in the rule, starting at the left hand side
            for (Element node = (Element) rightHandSide.getFirstChild(); node != null; node = (Element) node.getNextSibling())
            {
                // A child with an unrecognised tag leaves the previous child's result in place,
                // and that result is tested against and/or again.
                if (node.getTagName().equals("profilerStatements"))
                {
                    evaluationResult = evaluateProfilerStatements(node, rigy, inputs, rc);
                }
                else if (node.getTagName().equals("profilerStatement"))
                {
                    evaluationResult = evaluateProfilerStatement(node, rigy, inputs, rc);
                }
                else if (node.getTagName().equals("profilerCondition"))
                {
                    evaluationResult = evaluateProfilerCondition(node, rigy, rc);
                }

                // Short-circuit: under "and", later children are not evaluated once one is false,
                // so rules they would fire are not run.
                if ((evaluationResult == false) && (operation.equals("and")))
                {
                    if (log.isEntryExitEnabled())
                    {
                        log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements", Boolean.valueOf(evaluationResult));
                    }
                    return false;
                }

                // Short-circuit for "or": the remaining children are skipped as soon as one is
                // true.
                if ((evaluationResult == true) && (operation.equals("or")))
                {
                    evaluationResult = true;
                    if (log.isEntryExitEnabled())
                    {
                        log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements", Boolean.valueOf(evaluationResult));
                    }
                    return true;
                } /* End else if its "or" */
            }/* End for loop */

        }/* End try block */
        catch (Throwable t)
        {
            // Every Throwable from the children, including cast failures on malformed XML, is
            // passed here. If handleException returns without throwing, the method goes on to
            // return the result reached so far.
            handleException(t, "", rc);
        }

        if (log.isEntryExitEnabled())
        {
            log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements", Boolean.valueOf(evaluationResult));
        }
        return evaluationResult;
    }

    /**
     * Expects the children left operands, operation, then zero or more right operands, in exactly
     * that order, and throws PersonalizationException on any other layout.
     */
    public boolean evaluateProfilerCondition(Element conditionElement, Map rigy, RequestContext rc)
            throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
        {
            log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", new Object[] {conditionElement, rigy, rc});
        }
        if (conditionElement == null)
        {
            throw new PersonalizationException("profilerConditionElement cannot be null");
        }
        Element leftOperands = (Element) conditionElement.getFirstChild();
        if (leftOperands == null)
        {
            throw new PersonalizationException("Invalid rule xml.  ProfilerConditionElement does not contain any children.");
        }
        if (!"operands".equals(leftOperands.getTagName()))
        {
            throw new PersonalizationException("Invalid rule xml.  Expected OPERANDS element on left hand side, but saw: " + leftOperands);
        }
        // The declared Java type comes from the first child of the left operands. A DOM
        // getAttribute gives an empty string when the attribute is absent, so expectedType is
        // never null.
        String expectedType = ((Element) leftOperands.getFirstChild()).getAttribute("propertyTypeJava");
        Object leftValue = handleOperands(leftOperands, rigy, rc);
        // Stays empty when the left value is null, which keeps the null value out of the array
        // branch below.
        String receivedType = "";
        if (leftValue != null)
        {
            receivedType = leftValue.getClass().getName();
            if (log.isDebugEnabled())
            {
                log.debug("evaluateProfilerCondition", "received type", receivedType);
                log.debug("evaluateProfilerCondition", "expected type", expectedType);
            }
        }
        Element operationElement = (Element) leftOperands.getNextSibling();
        if (operationElement == null)
        {
            throw new PersonalizationException("Invalid rule xml.  ProfilerConditionElement does not contain an operation element.");
        }
        if (!"operation".equals(operationElement.getTagName()))
        {
            throw new PersonalizationException("Invalid rule xml.  Illegal ordering.  Expected OPERATION element, but saw: " + operationElement);
        }
        String operation = operationElement.getAttribute("operation");
        if (operation == null)
        {
            throw new PersonalizationException("Invalid rule xml.  Operation element does not contain a valid operation attribute.  operationElement: " + operationElement);
        }
        // A missing operation attribute surfaces here as an empty string from getAttribute, not at
        // the null check above.
        if ("".equals(operation))
        {
            throw new PersonalizationException("Invalid rule xml.  Operation attribute cannot be the empty string.  operationElement: " + operationElement);
        }
        Element rightOperands = (Element) operationElement.getNextSibling();
        // With no right operands, the operation is applied against null.
        if (rightOperands == null)
        {
            // no right hand side, compare against null
            boolean returnValue = compare(leftValue, null, operation, rc);
            if (evalLog.isDebugEnabled())
            {
                evalLog.debug("evaluateProfilerCondition", "leftValue: " + leftValue + " operation " + operation + " rightValue: null");
            }
            if (log.isEntryExitEnabled())
            {
                log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", Boolean.valueOf(returnValue));
            }
            return returnValue;
        }
        if (!"operands".equals(rightOperands.getTagName()))
        {
            throw new PersonalizationException("Invalid rule xml.  Expected OPERANDS element on right hand side, but saw: " + rightOperands);
        }
        Object rightValue = handleOperands(rightOperands, rigy, rc);
        if (log.isDebugEnabled())
        {
            if (rightValue != null)
            {
                log.debug("evaluateProfilerCondition", "rightOperandsValue.getClass()", rightValue.getClass());
            }
            log.debug("evaluateProfilerCondition", "rightOperandsValue", rightValue);
        }
        // Exactly one right operand: decide whether to compare element by element or as a whole.
        if (rightOperands.getNextSibling() == null)
        {
            // single right hand side value
            Class expectedClass = null;
            // An unknown class name is caught and reported only when debug logging is on;
            // expectedClass then stays null and the array test still proceeds.
            try
            {
                if (expectedType != null && expectedType.trim().length() > 0)
                {
                    expectedClass = Class.forName(expectedType);
                }
                if (log.isDebugEnabled())
                {
                    log.debug("evaluateProfilerCondition", "receivedType", receivedType);
                    log.debug("evaluateProfilerCondition", "expectedType", expectedType);
                    if (expectedClass != null)
                    {
                        log.debug("evaluateProfilerCondition", "expectedClass", expectedClass.getName());
                    }
                }
            }
            catch (Exception e)
            {
                if (log.isDebugEnabled())
                {
                    log.error(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", "exception", e);
                }
            }
            boolean returnValue = false;
            // Java array class names begin with "[", so this branch runs when the left side yields
            // an array but the declared type is neither an array nor a Collection.
            if (receivedType.startsWith("[") && !expectedType.startsWith("[") && (expectedClass == null || !Collection.class.isAssignableFrom(expectedClass)))
            {
                // an array was received where a single value was expected: compare each element
                // and stop at the first one that decides the result
                Object[] leftValues = (Object[]) leftValue;
                // For a negative operation the loop stops at the first false, so the result is
                // true only if every element passes. Otherwise it stops at the first true.
                // Example: left ["gold","silver"], a non-negative operation and right "silver"
                // give false then true, and it returns true. An empty array leaves the result
                // false.
                boolean negative = operationIsNegative(operation);
                for (int i = 0; i < leftValues.length; i++)
                {
                    returnValue = compare(leftValues[i], rightValue, operation, rc);
                    if ((negative && !returnValue) || (!negative && returnValue))
                    {
                        if (evalLog.isDebugEnabled())
                        {
                            evalLog.debug("evaluateProfilerCondition", "leftValue: " + leftValues[i] + " operation " + operation + " rightValue: " + rightValue);
                        }
                        break;
                    }
                }
            }
            else
            {
                // Left value used as a whole, including arrays when an array or Collection type
                // was declared.
                returnValue = compare(leftValue, rightValue, operation, rc);
                if (evalLog.isDebugEnabled())
                {
                    evalLog.debug("evaluateProfilerCondition", "leftValue: " + leftValue + " operation " + operation + " rightValue: " + rightValue);
                }
            }
            if (log.isEntryExitEnabled())
            {
                log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", Boolean.valueOf(returnValue));
            }
            return returnValue;
        }
        // several right hand side operands: collect all their values
        Vector rightValues = new Vector();
        rightValues.add(rightValue);
        for (Element node = (Element) rightOperands.getNextSibling(); node != null; node = (Element) node.getNextSibling())
        {
            if (!"operands".equals(node.getTagName()))
            {
                throw new PersonalizationException("Invalid rule xml.  Expected OPERANDS element on right hand side, but saw: " + node);
            }
            Object nodeValue = handleOperands(node, rigy, rc);
            if (nodeValue == null)
            {
                throw new PersonalizationException("Invalid rule xml.  rightOperands evaluates to null.  rightOperandElement:" + rightOperands);
            }
            // Array values from later operands are spread into the Vector element by element.
            if (!nodeValue.getClass().isArray())
            {
                rightValues.add(nodeValue);
            }
            else
            {
                Object[] nodeValues = (Object[]) nodeValue;
                for (int i = 0; i < nodeValues.length; i++)
                {
                    rightValues.add(nodeValues[i]);
                }
            }
        }
        // compare receives the whole Vector as the right side.
        boolean returnValue = compare(leftValue, rightValues, operation, rc);
        if (evalLog.isDebugEnabled())
        {
            evalLog.debug("evaluateProfilerCondition", "leftValue: " + leftValue + " operation " + operation + " rightValue: " + rightValues);
        }
        if (log.isEntryExitEnabled())
        {
            log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", Boolean.valueOf(returnValue));
        }
        return returnValue;
    }

    /**
     * Reads profilerName, profilerOperation and any number of profileName children in one pass. If
     * a child tag repeats, the last profilerName and the last operation win, while profile names
     * accumulate. The operation stays null when no profilerOperation child exists.
     */
    public boolean evaluateProfilerStatement(Element statement, Map rigy, Map inputs, RequestContext rc) throws Exception
    {

       if (log.isEntryExitEnabled())
       {
          log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatement");
       }
       String operation=null;
       Object leftSideName=null;
       Object leftSideResults=null;
       Object rightSideName=null;

       for (Element node=(Element) statement.getFirstChild(); node!=null; node=(Element) node.getNextSibling())
       {
          if (node.getTagName().equals("profilerName") == true)
          {
             // The rule to fire is named by the text of the element's first child node, so that
             // child must exist.
             leftSideName = node.getFirstChild().getNodeValue();
             // rigy must map this key to the rule executor. The named rule is fired with the same
             // request context and rule objects (scope id, executor) as this rule.
             AbstractRuleExecutor ruleEngine = (AbstractRuleExecutor) rigy.get("ibmpersonalization:ruleExecutor");
             // Fired as soon as the name is read, so the named rule runs even when the comparison
             // would reject it.
             leftSideResults = ruleEngine.fire(rc, rigy, (String)leftSideName);
          }
          else if (node.getTagName().equals("profilerOperation") == true)
          {
             operation = node.getAttribute("operation");
          }
          else if (node.getTagName().equals("profileName") == true)
          {
             // The name is the node value of the first child. A single name stays a plain value; a
             // second one turns the right side into a Vector.
             Object localRightSideName = node.getFirstChild().getNodeValue();
             // First name seen: keep it as a single value.
             if (rightSideName == null)
             {
              rightSideName=localRightSideName;
             }
             else if (rightSideName instanceof Vector==false)
             {
                // Second name seen: move the first and the new one into a Vector, spreading an
                // array value element by element. Example: names A, B, C end as [A, B, C].
                Vector v=new Vector();
                v.add(rightSideName);
                if ((localRightSideName != null) && (localRightSideName.getClass().isArray()==false))
                {
                    v.add(localRightSideName);
                }
                else if (localRightSideName != null)
                {
                   for (int i = 0; i <  ((Object[])localRightSideName).length; i++)
                   {
                     v.add( ((Object[])localRightSideName)[i] );
                   }
                }
                rightSideName = v;
             }
             else
             {
                // Third and later names are appended to the existing Vector.
                if ((localRightSideName != null) && (localRightSideName.getClass().isArray()==false))
                {
                    ((Vector)rightSideName).add(localRightSideName);
                }
                else if (localRightSideName != null)
                {
                   for (int i = 0; i <  ((Object[])localRightSideName).length; i++)
                   {
                     ((Vector)rightSideName).add( ((Object[])localRightSideName)[i] );
                   }
                }
             }
          }
       }

       // Compares the fired rule's results with a single profile name or a Vector of names, using
       // the operation read above.
       boolean returnValue = compare(leftSideResults, rightSideName, operation, rc);
       if (evalLog.isDebugEnabled())
       {
           evalLog.debug("evaluateProfilerStatement", "leftSideResults: "+leftSideResults+" operation "+operation+" rightSide: "+rightSideName);
       }

       if (log.isEntryExitEnabled())
       {
           log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatement", Boolean.valueOf(returnValue));
       }

       return returnValue;
    }

}
