/*
 * Evaluates personalization rule logic held as an XML string. init stores the name and XML and
 * parses the root element once; fire sets up a per-execution map, attrValues, and hands the work
 * to evaluateXML. The helpers walk DOM elements: handleOperands and handleQuantifiable combine or
 * count results from handleValue, which reads literal text or fetches attributes from context
 * objects through getContextObject, reflective getters or Resource.get. Fetched objects and values
 * are cached in attrValues under dotted keys. Dates become SQL Date, Time or Timestamp, unlike
 * operands are normalized before compare, and every failure passes through handleException, which
 * always throws.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.wcp.runtime.util.RuntimeUtils;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.DateApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.PortletAttributeApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.RequestApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.SessionAttributeApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * <P>
 * Abstract base class for interpreters of rule and segment logic that is kept as XML.
 * The XML of the rule logic is passed in on <CODE>init</CODE>; <CODE>fire</CODE> prepares
 * the attribute value cache and hands the evaluation of the XML to the subclass.
 */

public abstract class PznXMLInterpreter implements PznRuleInterpreter, XMLConstants
{

    // -----------------------------------------------------------------------
    // class-wide fields
    // -----------------------------------------------------------------------
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp, "
            + "5724-E76 and 5724-E77, "
            + "(C) Copyright Example Corp. 2001, 2004"
            + " - All Rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with Example Corp.";

    /**
     * Class logger. Entry, exit and debug calls are wrapped in isEntryExitEnabled or
     * isDebugEnabled checks, so the Object arrays passed as arguments are only built when that
     * level is switched on.
     */
    private static final Logger log =
        LogFactory.getLog(PznXMLInterpreter.class);
    /**
     * Separate profiling logger; in this class only fire reports to it, so it brackets whole rule
     * executions rather than the individual helper calls.
     */
    private static final Logger profLog = LogFactory.getProfilingLog();

    // -----------------------------------------------------------------------
    // instance fields
    // -----------------------------------------------------------------------
    protected String ruleName;
    /**
     * Raw rule XML saved by init. getRuleElement parses it on first use, so it must be set before
     * any evaluation reaches the element.
     */
    protected String ruleXML;
    /**
     * Root element of the parsed rule XML, filled lazily by getRuleElement and then reused. Being
     * transient, it is left out if the object is serialized, and the next getRuleElement call
     * rebuilds it from ruleXML.
     */
    private transient Element ruleElement;
    /**
     * Value of the root element's customImpl attribute, set as a side effect of parsing; it stays
     * null until getRuleElement has parsed successfully.
     */
    protected String customImpl;

    // -----------------------------------------------------------------------
    // Constant variables
    // -----------------------------------------------------------------------

    // keys used in the attribute value map and on the request context
    public static final String RULE_EXECUTOR_KEY = "ibmpersonalization:ruleExecutor";
    /**
     * The same cache map is stored under this key both in the objects map given to fire and as a
     * request attribute, so a later fire that receives the same objects map reuses every value
     * cached by earlier rules.
     */
    public static final String ATTRVALUES_KEY = "ibmpersonalization:attrValues";
    public static final String ADDITIONAL_QUERY_KEY = "ibmpersonalization:addtionalQueryParams";
    public static final String SCOPE_ID_KEY = "ibmpersonalization:scopeId";
    public static final String CATEGORIZATION_ORDER_KEY = "ibmpersonalization:categorizationOrder";
    public static final String ALL_ITEMS_CACHED = "ibmpersonalization:allItemsCached";
    public static final String FIRST_PAGE_RETRIEVED = "ibmpersonalization:firstPageRetrieved";
    public static final String CACHED_ITEMS = "ibmpersonalization:cachedItems";
    public static final String MAX_AVAILABLE_ITEMS = "ibmpersonalization:maxAvailableItems";
    public static final String SORTABLE_KEY = "WPCP_IS_QUERY_SORTABLE";
    /**
     * Empty argument array for reflective calls to no-argument getters; having length zero, one
     * shared instance serves every call.
     */
    private static final Object[] NO_PARAMS = new Object[0];

    /**
     * Retrieve the XML element for the rule
     * 
     * @return the rule XML
     * @throws PersonalizationException
     */
    protected Element getRuleElement() throws PersonalizationException
    {
        // The XML is parsed only once per instance and later calls return the cached root. There
        // is no locking, so concurrent first calls may each parse the same XML, and the last
        // assignment wins.
        if (ruleElement == null)
        {
            // Any failure, such as malformed XML or a null ruleXML when init has not run, goes to
            // handleException, which always throws, so the return below is only reached with a
            // parsed element.
            try
            {
                org.apache.xerces.parsers.DOMParser parser =
                    new org.apache.xerces.parsers.DOMParser();
                // external entities are not resolved
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The rule XML is read from memory through a StringReader; nothing is loaded from
                // a file or URL here.
                parser.parse(new InputSource(new StringReader(ruleXML)));
                Document doc = parser.getDocument();
                Element docElem = doc.getDocumentElement();
                // Both fields are set only after a successful parse, so a failed parse leaves
                // ruleElement null and the next call tries again.
                customImpl = docElem.getAttribute("customImpl");
                ruleElement = docElem;
            } catch (Throwable e)
            {
                // No request exists at parse time, so null is passed as the context for the
                // exception-scheme lookup, and the empty message leaves the cause as the only
                // detail.
                handleException(e, "", null);
            }
        }
        return ruleElement;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.websphere.personalization.rules.PznRuleInterpreter#init(java.lang.String, java.lang.String)
     */
    public void init(String name, String xml) throws PersonalizationException
    {

        //-------------------------------------------------
        // Save the rule name and XML
        //-------------------------------------------------

        if (log.isEntryExitEnabled()) {
            log.entering(PznXMLInterpreter.class.getName(), "init", new Object[] { xml });
        }
        
        // A null XML is rejected at once; an empty or malformed string passes this check and fails
        // inside getRuleElement instead.
        if (xml == null)
            throw new PersonalizationException(
                "Rule XML is null");

        // Name and XML are stored before parsing because getRuleElement reads ruleXML. Parsing
        // during init makes malformed XML fail here rather than at the first fire.
        this.ruleName = name;
        this.ruleXML = xml;

        // parse the rule element now so that customImpl is set
        getRuleElement();

        if (log.isEntryExitEnabled()) {
            log.exiting(PznXMLInterpreter.class.getName(), "init"); 
        }
    }

    /**
     * Runs one rule evaluation. requestObj must be a RequestContext and objects a mutable Map; a
     * wrong type, a null map or an unmodifiable map fails inside the try and becomes a
     * PersonalizationException through handleException.
     */
    public Object fire(Object requestObj, Map objects) throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "fire", new Object[] { ruleName, requestObj, objects });

        // Profiling entry and exit bracket the whole evaluation, including every attribute fetch
        // and comparison made by evaluateXML.
        if (profLog.isEntryExitEnabled())
            profLog.entering(PznXMLInterpreter.class.getName(), "fire", new Object[] {ruleName, requestObj, objects });
            
        // ret stays null on the error path, but that path always throws, so a null return can only
        // come from evaluateXML itself.
        Object ret = null;
        RequestContext context = null;
        
        try {
            // The cast happens inside the try, so a caller object of the wrong type is turned into
            // a PersonalizationException; context then stays null and handleException receives
            // null.
            context = (RequestContext) requestObj;
            
            // the attrValues map caches retrieved values for the whole rule execution
            Map attrValues;

            // An existing cache is reused when the caller already ran a rule with this objects
            // map, so context objects and attributes fetched by that earlier rule are not fetched
            // again.
            if (objects.containsKey(ATTRVALUES_KEY)) {
                attrValues = (Map) objects.get(ATTRVALUES_KEY);
            } else {
                // A new cache is registered in objects and as a request attribute, so code holding
                // either the map or the request sees the same instance.
                attrValues = new HashMap();
                objects.put(ATTRVALUES_KEY, attrValues);
                if (log.isDebugEnabled()) {
                    log.debug("fire", "Setting attrValues after creating HashMap...");
                }
                context.setRequestAttribute(ATTRVALUES_KEY, attrValues);
            }
            
            // The rule executor and categorization order are copied from objects on every fire,
            // overwriting earlier entries; when objects lacks them, null is stored under these
            // keys.
            attrValues.put(RULE_EXECUTOR_KEY, objects.get(RULE_EXECUTOR_KEY));
            attrValues.put(CATEGORIZATION_ORDER_KEY, objects.get(CATEGORIZATION_ORDER_KEY));

            // evaluateXML receives the same attrValues that getContextObject, performEvalAttribute
            // and performEvalDynAttribute read and fill, so every lookup in this execution shares
            // one cache.
            ret = evaluateXML(context, objects, attrValues);
        } catch (Throwable t) {
            // Every throwable, Errors included, goes to handleException: a
            // PersonalizationException keeps its own message, anything else is wrapped with an
            // empty one.
            handleException(t, "", context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "fire", ret);

        if (profLog.isEntryExitEnabled())
            profLog.exiting(PznXMLInterpreter.class.getName(), "fire", ret);
            
        return ret;
    }

    /**
     * Any time there is a general validation error or exception during rule processing this method is called - a chokepoint.
     * Handles the exception based on the exception handling scheme in the config file.
     */
    public static void handleException(Throwable t, String msg, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLInterpreter.class.getName(),
                "handleException",
                new Object[] { t, msg, context });

        // A PersonalizationException is rethrown before any scheme is consulted, so an error
        // already wrapped deeper in the call chain is neither printed again nor wrapped a second
        // time.
        if (t instanceof PersonalizationException)
        {
            // personalization exceptions are rethrown as they are
            throw (PersonalizationException) t;
        }

        // The scheme name decides only what is printed: the message, the stack trace or both, to
        // stderr or stdout. 'ignore' and any unrecognized name print nothing, and each _rethrow
        // name prints exactly what its plain twin prints.
        String scheme =
            RuntimeUtils.getRuntimeExceptionHandlingScheme(context);
        if (!"ignore".equals(scheme))
        {
            if ("logMessage_stderr".equals(scheme)
                || "logMessage_stderr_rethrow".equals(scheme))
            {
                System.err.println(t.getMessage());
            }
            else
            {
                if ("logMessage_stdout".equals(scheme)
                    || "logMessage_stdout_rethrow".equals(scheme))
                {
                    System.out.println(t.getMessage());
                }
                else
                {
                    if ("logStackTrace_stderr".equals(scheme)
                        || "logStackTrace_stderr_rethrow".equals(scheme))
                    {
                        // printStackTrace with no argument writes to System.err, matching the
                        // stderr schemes.
                        t.printStackTrace();
                    }
                    else
                    {
                        if ("logStackTrace_stdout".equals(scheme)
                            || "logStackTrace_stdout_rethrow".equals(scheme))
                        {
                            t.printStackTrace(System.out);
                        }
                        else
                        {
                            if ("logMessageAndStackTrace_stderr".equals(scheme)
                                || "logMessageAndStackTrace_stderr_rethrow".equals(scheme))
                            {
                                System.err.println(t.getMessage());
                                t.printStackTrace();
                            }
                            else
                            {
                                if ("logMessageAndStackTrace_stdout".equals(scheme)
                                    || "logMessageAndStackTrace_stdout_rethrow".equals(scheme))
                                {
                                    System.out.println(t.getMessage());
                                    t.printStackTrace(System.out);
                                }
                            }
                        }
                    }
                }

            }
        }
        // Reached for every scheme, 'ignore' included: a non-PersonalizationException is wrapped
        // with msg as the message and t as the cause. Because this method never returns normally,
        // code placed after a handleException call in a catch block never runs.
        throw new PersonalizationException(msg, t);
    }

    /**
     * Evaluates the operands element: a single value, a list of values, a count of a quantifiable,
     * or an arithmetic combination of values and nested operands.
     * @param operands
     * @param attrValues
     * @param context
     * @return
     * @throws PersonalizationException
     */
    protected Object handleOperands(Element operands, Map attrValues, RequestContext context) throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "handleOperands", new Object[] { operands, attrValues, context });
            
        Object operandRet = null;

        Element nestedElem = null;
        // The arithmetic attribute picks the mode: 'none' returns the value or values unchanged,
        // 'count' returns how many left-side items pass a comparison, and any other string is an
        // operator for performArithmeticOperation: add, subtract, multiply, divide or +, -, *, /.
        String arithmeticString = operands.getAttribute("arithmetic");

        if (arithmeticString == null)
            throw new PersonalizationException("Invalid rule xml.  Arithmetic token not specified for Operands element: " + operands);

        if (log.isDebugEnabled())
            log.debug("handleOperands", "arithmeticString", arithmeticString);

        if (arithmeticString.equals("none"))
        {
            // An operands element without children is rejected in the 'none' mode before any cast.
            if (!operands.hasChildNodes())
                throw new PersonalizationException("Invalid rule xml.  Operands element has no child nodes: " + operands);
            //Single operand element
            if (operands.getFirstChild() == operands.getLastChild())
            {
                if (log.isDebugEnabled())
                    log.debug("handleOperands", "just one value");

                // First and last child are the same node only when there is exactly one child.
                // Children are cast to Element without a check, so the operands element must hold
                // only element children; text or whitespace between them raises
                // ClassCastException.
                Element singleelement = (Element) operands.getFirstChild();
                Object rightvalue = handleValue(singleelement, attrValues, context);

                //If list toArray
                if (rightvalue instanceof Collection)
                {
                    if (log.isDebugEnabled())
                        log.debug("handleOperands", "converting collection to array", new Integer(((Collection) rightvalue).size()));
                    // A Collection from handleValue, such as the List built for nested value
                    // elements, becomes an Object[], because the comparison helpers detect lists
                    // with getClass().isArray() rather than by Collection.
                    operandRet = ((Collection) rightvalue).toArray();
                }
                else
                {

                    operandRet = rightvalue;
                }
            }
            //List of operand element
            else
            {
                if (log.isDebugEnabled())
                    log.debug("handleOperands", "values as a list");
                // Several children give an Object[] with one slot per child in document order. A
                // child that yields a list contributes a nested array, not its flattened items:
                // children 'a' and a value holding 'b' and 'c' give {'a', {'b', 'c'}}.
                List listOfOperandRet = new ArrayList();
                nestedElem = (Element) operands.getFirstChild();
                while (nestedElem != null)
                {
                    Object rightvalue = handleValue(nestedElem, attrValues, context);

                    //If list toArray
                    if (rightvalue instanceof Collection)
                    {
                        if (log.isDebugEnabled())
                            log.debug("handleOperands", "converting collection to array", new Integer(((Collection) rightvalue).size()));
                        listOfOperandRet.add(((Collection) rightvalue).toArray());
                    }
                    else
                    {
                        listOfOperandRet.add(rightvalue);
                    }

                    // getNextSibling returns null after the last child, ending the loop; like the
                    // first child, every sibling must be an Element.
                    nestedElem = (Element) nestedElem.getNextSibling();

                }
                operandRet = listOfOperandRet.toArray();
            }

        }

        //Take the count
        else if (arithmeticString.equals("count"))
        {
            // The count mode reads only the first child, which must be the quantifiable element;
            // its Integer result can in turn be folded into an enclosing arithmetic operands
            // element.
            operandRet = handleQuantifiable((Element) operands.getFirstChild(), attrValues, context);
        }
        //Arithmetic
        else
        {

            // returnVal starts null and performArithmeticOperation returns the other side when one
            // side is null, so the first child becomes the running value and each later child is
            // folded in left to right. With subtract and text values '10', '3', '2' the running
            // value is '10', then Double 7.0, then Double 5.0, since text goes through the
            // string-parsing branch.
            Object returnVal = null;
            nestedElem = (Element) operands.getFirstChild();
            while (nestedElem != null)
            {
                // Only value and operands children take part; an element with any other tag is
                // skipped. A nested operands element is evaluated with its own arithmetic
                // attribute before its result is folded in with this one.
                if (nestedElem.getTagName().equals("value"))
                {
                    Object rightvalue = handleValue(nestedElem, attrValues, context);
                    returnVal = this.performArithmeticOperation(returnVal, rightvalue, arithmeticString);

                }
                else
                    if (nestedElem.getTagName().equals("operands"))
                    {
                        Object rightvalue = handleOperands(nestedElem, attrValues, context);
                        returnVal = this.performArithmeticOperation(returnVal, rightvalue, arithmeticString);

                    }
                nestedElem = (Element) nestedElem.getNextSibling();

            }
            operandRet = returnVal;
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "handleOperands", operandRet);
            
        return operandRet;
    }

    /**
     * Combines two operands with add, subtract, multiply or divide, as a word or a symbol.
     * Branches are tried in order: null sides, two Numbers, a Date on either side, then any other
     * pair parsed as doubles or, failing that, concatenated. With an unknown operator the number
     * branches and the parsed-string branch return null.
     */
    protected Object performArithmeticOperation(Object leftSide, Object rightSide, String arithmeticString)
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performArithmeticOperation", new Object[] { leftSide, rightSide, arithmeticString });
            
        Object ret = null;

        // Null acts as an identity: null with x gives x, which is what lets handleOperands start
        // its fold from null; two nulls give null.
        if (leftSide == null && rightSide == null)
        {
            ret = null;
            // if left side or right side are null then return the other not null obect
        }
        else
            if (leftSide == null)
            {
                ret = rightSide;
            }
            else
                if (rightSide == null)
                {
                    ret = leftSide;

                }
                //If both are numbers perform the arithmetic in the widest type involved
                else
                    if (leftSide instanceof Number && rightSide instanceof Number)
                    {
                        double retValDouble;
                        float retValFloat;
                        int retValInt = 0;
                        long retValLong = 0;
                        BigInteger retValBigInteger;
                        Number leftOperand = (Number) leftSide;
                        Number rightOperand = (Number) rightSide;

                        if (leftSide instanceof BigDecimal || rightSide instanceof BigDecimal)
                        {
                            BigDecimal retValBigDecimal;
                            BigDecimal convertedLeft = null;
                            BigDecimal convertedRight = null;
                            // A non-BigDecimal side is converted through its toString, so Double
                            // 0.1 becomes exactly 0.1 rather than the long binary expansion that
                            // new BigDecimal(double) would produce.
                            if (!(leftSide instanceof BigDecimal))
                                convertedLeft = new BigDecimal(leftSide.toString());
                            else
                                convertedLeft = (BigDecimal) leftSide;
                            if (!(rightSide instanceof BigDecimal))
                                convertedRight = new BigDecimal(rightSide.toString());
                            else
                                convertedRight = (BigDecimal) rightSide;

                            if (arithmeticString.equals("add")
                                || arithmeticString.equals("+"))
                            {
                                retValBigDecimal = convertedLeft.add(convertedRight);
                                ret = retValBigDecimal;

                            }
                            else
                                if (arithmeticString.equals("subtract")
                                    || arithmeticString.equals("-"))
                                {
                                    retValBigDecimal = convertedLeft.subtract(convertedRight);
                                    ret = retValBigDecimal;

                                }
                                else
                                    if (arithmeticString.equals("multiply")
                                        || arithmeticString.equals("*"))
                                    {
                                        retValBigDecimal = convertedLeft.multiply(convertedRight);
                                        ret = retValBigDecimal;

                                    }
                                    else
                                        if (arithmeticString.equals("divide")
                                            || arithmeticString.equals("/"))
                                        {
                                            // divide with only a rounding mode keeps the scale of
                                            // the left operand and, as the update rule's divide,
                                            // rounds toward zero: 10 / 4 at scale 0 gives 2, and
                                            // 10.00 / 4 gives 2.50. A zero divisor throws
                                            // ArithmeticException.
                                            retValBigDecimal =
                                                convertedLeft.divide(convertedRight, BigDecimal.ROUND_DOWN);
                                            ret = retValBigDecimal;
                                        }
                        }
                        else
                            // a Float combined with a Long is computed as a double
                            if (leftSide instanceof Double || rightSide instanceof Double
                                || ((leftSide instanceof Float || rightSide instanceof Float)
                                    && (leftSide instanceof Long || rightSide instanceof Long)))
                            {
                                // doubleValue widens both sides; for a Float mixed with a Long
                                // this keeps more of the long's digits than float arithmetic
                                // would.
                                retValDouble = leftOperand.doubleValue();
                                double rightDouble = rightOperand.doubleValue();

                                if (arithmeticString.equals("add")
                                    || arithmeticString.equals("+"))
                                {
                                    retValDouble += rightDouble;
                                    ret = new Double(retValDouble);
                                }
                                else
                                    if (arithmeticString.equals("subtract")
                                        || arithmeticString.equals("-"))
                                    {
                                        retValDouble -= rightDouble;
                                        ret = new Double(retValDouble);
                                    }
                                    else
                                        if (arithmeticString.equals("multiply")
                                            || arithmeticString.equals("*"))
                                        {
                                            retValDouble *= rightDouble;
                                            ret = new Double(retValDouble);
                                        }
                                        else
                                            if (arithmeticString.equals("divide")
                                                || arithmeticString.equals("/"))
                                            {
                                                // Division by zero does not throw here: the original
                                                // leftSide object is returned, not a Double, so
                                                // Integer 10 divided by Double 0.0 gives Integer 10.
                                                if (rightDouble == 0)
                                                {
                                                    // cannot divide by zero
                                                    if (log.isDebugEnabled())
                                                        log.debug("performArithmeticOperation", "cannot divide by 0");

                                                    ret = leftSide;
                                                }
                                                else
                                                    ret = new Double(retValDouble / rightDouble);
                                            }
                            }
                            else
                                if (leftSide instanceof Float || rightSide instanceof Float)
                                {
                                    // Reached for a Float with Integer, Short, Byte, Float or
                                    // BigInteger; every operand is narrowed by floatValue, so a
                                    // large BigInteger loses precision or becomes infinity.
                                    retValFloat = leftOperand.floatValue();
                                    float rightFloat = rightOperand.floatValue();

                                    if (arithmeticString.equals("add")
                                        || arithmeticString.equals("+"))
                                    {
                                        retValFloat += rightFloat;
                                        ret = new Float(retValFloat);
                                    }
                                    else
                                        if (arithmeticString.equals("subtract")
                                            || arithmeticString.equals("-"))
                                        {
                                            retValFloat -= rightFloat;
                                            ret = new Float(retValFloat);
                                        }
                                        else
                                            if (arithmeticString.equals("multiply")
                                                || arithmeticString.equals("*"))
                                            {
                                                retValFloat *= rightFloat;
                                                ret = new Float(retValFloat);
                                            }
                                            else
                                                if (arithmeticString.equals("divide")
                                                    || arithmeticString.equals("/"))
                                                {
                                                    // A zero divisor returns leftSide unchanged, as in
                                                    // the double branch.
                                                    if (rightFloat == 0)
                                                    {
                                                        // cannot divide by zero
                                                        if (log.isDebugEnabled())
                                                            log.debug("performArithmeticOperation", "cannot divide by 0");

                                                        ret = leftSide;
                                                    }
                                                    else
                                                        ret = new Float(retValFloat / rightFloat);
                                                }
                                }
                                else
                                    if (leftSide instanceof BigInteger || rightSide instanceof BigInteger)
                                    {
                                        // The other side is converted through toString, which for
                                        // Long, Integer, Short or Byte is a plain digit string.
                                        // Division truncates toward zero, so 7 divided by 2 gives
                                        // 3, and a zero divisor throws ArithmeticException instead
                                        // of returning leftSide as the double, float, long and int
                                        // branches do.
                                        BigInteger convertedLeft = null;
                                        BigInteger convertedRight = null;
                                        if (!(leftSide instanceof BigInteger))
                                            convertedLeft = new BigInteger(leftSide.toString());
                                        else
                                            convertedLeft = (BigInteger) leftSide;
                                        if (!(rightSide instanceof BigInteger))
                                            convertedRight = new BigInteger(rightSide.toString());
                                        else
                                            convertedRight = (BigInteger) rightSide;
                                        if (arithmeticString.equals("add")
                                            || arithmeticString.equals("+"))
                                        {
                                            retValBigInteger = convertedLeft.add(convertedRight);
                                            ret = retValBigInteger;

                                        }
                                        else
                                            if (arithmeticString.equals("subtract")
                                                || arithmeticString.equals("-"))
                                            {
                                                retValBigInteger = convertedLeft.subtract(convertedRight);
                                                ret = retValBigInteger;

                                            }
                                            else
                                                if (arithmeticString.equals("multiply")
                                                    || arithmeticString.equals("*"))
                                                {
                                                    retValBigInteger = convertedLeft.multiply(convertedRight);
                                                    ret = retValBigInteger;

                                                }
                                                else
                                                    if (arithmeticString.equals("divide")
                                                        || arithmeticString.equals("/"))
                                                    {
                                                        retValBigInteger = convertedLeft.divide(convertedRight);
                                                        ret = retValBigInteger;

                                                    }
                                    }
                                    else
                                        if (leftSide instanceof Long || rightSide instanceof Long)
                                        {
                                            // Long arithmetic wraps on overflow without an
                                            // exception, so Long.MAX_VALUE plus 1 gives
                                            // Long.MIN_VALUE; division truncates toward zero.
                                            retValLong = leftOperand.longValue();
                                            long rightLong = rightOperand.longValue();

                                            if (arithmeticString.equals("add")
                                                || arithmeticString.equals("+"))
                                            {
                                                retValLong += rightLong;
                                                ret = new Long(retValLong);
                                            }
                                            else
                                                if (arithmeticString.equals("subtract")
                                                    || arithmeticString.equals("-"))
                                                {
                                                    retValLong -= rightLong;
                                                    ret = new Long(retValLong);
                                                }
                                                else
                                                    if (arithmeticString.equals("multiply")
                                                        || arithmeticString.equals("*"))
                                                    {
                                                        retValLong *= rightLong;
                                                        ret = new Long(retValLong);
                                                    }
                                                    else
                                                        if (arithmeticString.equals("divide")
                                                            || arithmeticString.equals("/"))
                                                        {
                                                            // A zero divisor returns leftSide unchanged.
                                                            if (rightLong == 0)
                                                            {
                                                                // cannot divide by zero
                                                                if (log.isDebugEnabled())
                                                                    log.debug("performArithmeticOperation", "cannot divide by 0");

                                                                ret = leftSide;
                                                            }
                                                            else
                                                                ret = new Long(retValLong / rightLong);
                                                        }
                                        }
                                        else
                                            if (leftSide instanceof Integer
                                                || rightSide instanceof Integer
                                                || leftSide instanceof Short
                                                || rightSide instanceof Short
                                                || leftSide instanceof Byte
                                                || rightSide instanceof Byte)
                                            {
                                                // Integer, Short and Byte are all computed as int
                                                // and returned as Integer, so Short 3 plus Byte 4
                                                // gives Integer 7; int overflow wraps the same way
                                                // as long.
                                                retValInt = leftOperand.intValue();
                                                int rightInt = rightOperand.intValue();
                                                if (arithmeticString.equals("add")
                                                    || arithmeticString.equals("+"))
                                                {
                                                    retValInt += rightInt;
                                                    ret = new Integer(retValInt);
                                                }
                                                else
                                                    if (arithmeticString.equals("subtract")
                                                        || arithmeticString.equals("-"))
                                                    {
                                                        retValInt -= rightInt;
                                                        ret = new Integer(retValInt);
                                                    }
                                                    else
                                                        if (arithmeticString.equals("multiply")
                                                            || arithmeticString.equals("*"))
                                                        {
                                                            retValInt *= rightInt;
                                                            ret = new Integer(retValInt);
                                                        }
                                                        else
                                                            if (arithmeticString.equals("divide")
                                                                || arithmeticString.equals("/"))
                                                            {
                                                                if (rightInt == 0)
                                                                {
                                                                    // cannot divide by zero
                                                                    if (log.isDebugEnabled())
                                                                        log.debug("performArithmeticOperation", "cannot divide by 0");

                                                                    ret = leftSide;
                                                                }
                                                                else
                                                                    ret = new Integer(retValInt / rightInt);
                                                            }
                                            }
                    }
                    else
                        if (leftSide instanceof Date || rightSide instanceof Date)
                        {
                            // arithmetic on a timestamp, time or date...
                            // first convert left and right side Longs
                            // do arithemetic operation
                            // set the return type to the same subclass as the timestamp, time or date object...
                            Date retDate = null;
                            Object leftSideLong = null, rightSideLong = null;
                            // tmpDate records which date class to rebuild; when both sides are
                            // dates the right side is assigned last and wins, so a Timestamp minus
                            // a java.sql.Date returns a java.sql.Date built from the millisecond
                            // difference.
                            Date tmpDate = null;

                            if (leftSide instanceof Date)
                            {
                                // The milliseconds are boxed as Long so that the recursive call
                                // below runs in the Long branch when the other side is an integer
                                // type.
                                leftSideLong = new Long(((Date) leftSide).getTime());
                                tmpDate = (Date) leftSide;
                            }
                            else
                            {
                                // a number is taken as days, converted to milliseconds
                                long MILLISECS_PER_DAY = 24L * 60L * 60L * 1000L;
                                Long daySize = new Long(MILLISECS_PER_DAY);
                                // A side that is neither Date nor Number, such as the String '2',
                                // reaches the string branch of the recursive call and yields a
                                // Double, which then sends the final step into the double branch.
                                leftSideLong =
                                    performArithmeticOperation(leftSide, daySize, "multiply");
                            }

                            if (rightSide instanceof Date)
                            {
                                rightSideLong = new Long(((Date) rightSide).getTime());
                                tmpDate = (Date) rightSide;
                            }
                            else
                            {
                                long MILLISECS_PER_DAY = 24L * 60L * 60L * 1000L;
                                Long daySize = new Long(MILLISECS_PER_DAY);
                                rightSideLong =
                                    performArithmeticOperation(rightSide, daySize, "multiply");
                            }

                            //now perform the arithmetic on the longs of the leftSide & rightSide
                            Number retValLong = (Number) performArithmeticOperation(leftSideLong, rightSideLong, arithmeticString);
                            // Example: Timestamp plus Integer 2 multiplies 2 by the Long 86400000
                            // in the Long branch, giving 172800000, adds that to the timestamp's
                            // milliseconds, and the sum is rebuilt below as a Timestamp.
                            if (log.isDebugEnabled())
                                log.debug("performArithmeticOperation", "retValLong: ", retValLong);

                            // Only Timestamp, Time and java.sql.Date are rebuilt; a plain
                            // java.util.Date as the model raises InvalidParameterException, a
                            // RuntimeException that this method does not catch.
                            Object retObj = null;

                            // set the return data type to the same subclass as the original timestamp, time or date object...            	
                            // use the temp date to get the class type
                            if (tmpDate instanceof Timestamp)
                            {
                                // set as a timestamp
                                retDate = new Timestamp(retValLong.longValue());
                                // timestamp
                            }
                            else
                                if (tmpDate instanceof Time)
                                {
                                    // set as a time
                                    retDate = new Time(retValLong.longValue());
                                    // time
                                }
                                else
                                    if (tmpDate instanceof java.sql.Date)
                                    {

                                        retDate = new java.sql.Date(retValLong.longValue());
                                        // sql date

                                    }
                                    else
                                    {
                                        // unsupported date object...
                                        throw new InvalidParameterException("unsupported date object: " + tmpDate);

                                    }

                            if (log.isDebugEnabled())
                                log.debug("performArithmeticOperation", "retDate after set: ", retDate);

                            ret = retDate;

                        }
                        else
                        {
                            // Reached when neither side is a Date and at least one is not a
                            // Number: both are rendered with toString and parsed as doubles. '3'
                            // plus '4' gives Double 7.0, and Integer 3 plus '4' gives Double 7.0
                            // as well.
                            try
                            {
                                // First see if they are string values that can be parsed
                                double leftSideDouble = Double.parseDouble(leftSide.toString());
                                double rightSideDouble = Double.parseDouble(rightSide.toString());
                                if (arithmeticString.equals("add")
                                    || arithmeticString.equals("+"))
                                {
                                    leftSideDouble += rightSideDouble;
                                    ret = new Double(leftSideDouble);
                                }
                                else
                                    if (arithmeticString.equals("subtract")
                                        || arithmeticString.equals("-"))
                                    {
                                        leftSideDouble -= rightSideDouble;
                                        ret = new Double(leftSideDouble);
                                    }
                                    else
                                        if (arithmeticString.equals("multiply")
                                            || arithmeticString.equals("*"))
                                        {
                                            leftSideDouble *= rightSideDouble;
                                            ret = new Double(leftSideDouble);
                                        }
                                        else
                                            if (arithmeticString.equals("divide")
                                                || arithmeticString.equals("/"))
                                            {
                                                // A zero divisor returns the original left object,
                                                // so '8' divided by '0' gives the String '8'.
                                                if (rightSideDouble == 0)
                                                {
                                                    // cannot divide by zero
                                                    if (log.isDebugEnabled())
                                                        log.debug("performArithmeticOperation", "cannot divide by 0");

                                                    ret = leftSide;
                                                }
                                                else
                                                    ret = new Double(leftSideDouble / rightSideDouble);
                                            }

                            }
                            catch (Exception e)
                            {
                                // values that cannot be parsed as numbers are concatenated
                                String leftSideString = String.valueOf(leftSide);
                                // Unparseable values are joined as strings whatever the operator,
                                // so 'ab' subtract 'c' gives 'abc'.
                                String rightSideString = String.valueOf(rightSide);
                                ret = leftSideString + rightSideString;
                            }
                        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performArithmeticOperation", ret);
            
        return ret;
    }

    /**
     * Return the number of left side values that satisfy the comparison of the quantifiable element.
     * 
     * @param quantifiable
     * @param attrValues
     * @param context
     */
    protected Integer handleQuantifiable(Element quantifiable, Map attrValues, RequestContext context)
        throws PersonalizationException
    {

        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "handleQuantifiable");

        // operator stays null when no operation child exists; compare then throws
        // IllegalArgumentException before its try block, so it escapes without passing through
        // handleException.
        String operator = null;
        Object operand1 = null;
        // operand2 collects every value after the first in document order, so isBetween later
        // finds the floor at index 0 and the ceiling at index 1.
        Vector operand2 = new Vector();
        int count = 0;

        Element operatorElement = null;

        // iterate over the children and process each operand, the first will be the value object 
        Element nestedElem = (Element) quantifiable.getFirstChild();
        while (nestedElem != null)
        {
            // The operand1 == null test makes the first value that evaluates to non-null the left
            // side; if the first value yields null, the next value element takes its place. Every
            // child is cast to Element, so only element children may appear.
            if (nestedElem.getTagName().equals("value") && operand1 == null)
            {
                operand1 = handleValue(nestedElem, attrValues, context);
            }
            else
                if (nestedElem.getTagName().equals("operation"))
                {
                    operatorElement = nestedElem;
                    operator = operatorElement.getAttribute("operation");

                }
                else
                    if (nestedElem.getTagName().equals("value"))
                    {
                        // may have more than one value, for the between comparisons... so loop 
                        Object rightValue = handleValue(nestedElem, attrValues, context);
                        operand2.add(rightValue);

                    }

            nestedElem = (Element) nestedElem.getNextSibling();
        }

        // Only an Object[] left side is counted item by item, each passing item adding one, so the
        // count can exceed 1. Example: left {3, 7, 9}, greaterThan, right '5': the String is
        // normalized to Integer 5 for each item, 7 and 9 pass, and the result is 2.
        if (operand1 != null && operand1.getClass().isArray())
        {
            // if the left side is an array we need to loop and check each item 
            for (int itemCount = 0; itemCount < ((Object[]) operand1).length; itemCount++)
            {
                // Several right values are passed as the whole Vector, which compare routes to its
                // List-based range branches; a single right value is unwrapped and compared
                // directly; with none, null is passed.
                if (operand2.size() > 1)
                {
                    // compare against the list of right side values
                    if (compare(((Object[]) operand1)[itemCount], operand2, operator, context))
                    {
                        // if we see a match then we increment count
                        count++;
                    }
                }
                else
                    if (operand2.size() == 1)
                    {
                        if (compare(((Object[]) operand1)[itemCount], operand2.get(0), operator, context))
                        {
                            // if we see a match then we increment count
                            count++;
                        }
                    }
                    else
                    {
                        if (compare(((Object[]) operand1)[itemCount], null, operator, context))
                        {
                            // if we see a match then we increment count
                            count++;
                        }
                    }
            }
        }
        else
            if (compare(operand1, operand2, operator, context))
            {
                // if we see a match then we increment count
                count++;
            }

        // For a left side that is not an array, null included, the one compare above is made
        // against the whole Vector of right values whatever its size, so the count is 0 or 1.
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "handleQuantifiable", new Integer(count));
            
        return new Integer(count);
    }

    /**
     * Evaluates a value element: literal text and nested values, or an attribute
     * retrieved from a context object according to the property type.
     */

    protected Object handleValue(Element valueElement, Map attrValues, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "handleValue", new Object[] {valueElement, attrValues, context});

        // Both value and operand tag names are accepted; any other element raises
        // IllegalArgumentException rather than a PersonalizationException.
        if (!"value".equals(valueElement.getTagName())
            && !"operand".equals(valueElement.getTagName()))
            throw new IllegalArgumentException("valueElement must be a value element.  saw:" + valueElement);

        // get fixed or dynamic values and the object type name
        Object ret = null;

        // The attributes describe where a value comes from: propertyType is the source kind,
        // propertyTypeJava the Java type used to pick a date conversion, and pznContextId with
        // resourceCollection form the key of the context object.
        String applicationObjectId = valueElement.getAttribute("beanName");
        String propterty = valueElement.getAttribute("propertyName");
        String propertyType = valueElement.getAttribute("propertyType");
        String propertyTypeJava = valueElement.getAttribute("propertyTypeJava");
        String contextId = valueElement.getAttribute("pznContextId");
        String resourceType = valueElement.getAttribute("resourceCollection");

        if (log.isDebugEnabled())
        {
            log.debug("handleValue", "valueElement.getTagName()", valueElement.getTagName());
            log.debug("handleValue", "beanName", applicationObjectId);
            log.debug("handleValue", "propertyName", propterty);
            log.debug("handleValue", "propertyType", propertyType);
            log.debug("handleValue", "propertyTypeJava", propertyTypeJava);
            log.debug("handleValue", "pznContextId", contextId);
            log.debug("handleValue", "resourceCollection", resourceType);
        }
        
        // nested value elements and text content are literal values
        if (valueElement.hasChildNodes())
        {
            // Nested value elements are evaluated recursively and text nodes are taken as strings,
            // or as dates when propertyType is date; other node kinds, such as comments, add
            // nothing.
            List values = new ArrayList();
            Node childNode = valueElement.getFirstChild();
            while (childNode != null)
            {
                if (childNode instanceof Element && ((Element)childNode).getTagName().equals("value"))
                {
                    Object object =  handleValue((Element)childNode, attrValues, context);
                    if (log.isDebugEnabled()) log.debug("handleValue", "handled nested value " + object);
                    values.add(object);
                }
                else if (childNode.getNodeType() == Node.TEXT_NODE)
                {
                    if (log.isDebugEnabled()) log.debug("handleValue", "handling primitive value case");
                    // The text is kept raw, with no trimming and no number parsing, so numbers in
                    // rule XML stay strings until normalizeForComparison or
                    // performArithmeticOperation converts them.
                    String object = childNode.getNodeValue();
    
                    if (!"date".equals(propertyType))
                    {
                        if (log.isDebugEnabled()) log.debug("handleValue", "handled primitive value " + object);
                        values.add(object);
                    }
                    else
                    {
                        if (log.isDebugEnabled()) log.debug("handleValue", "handling date value");
                        
                        if (propertyTypeJava == null)
                        {
                            throw new PersonalizationException("Invalid rule xml. PropertyTypeJava was not specified and is required to identify date value");
                        }
                        
                        // The converter follows the Java type of the compared property: Timestamp
                        // types accept yyyyMMddHHmm or yyyy-MM-dd HH:mm:ss, Date types yyyyMMdd or
                        // yyyy-MM-dd, and Time types HHmm or HH:mm:ss.
                        Object obj = null;
                        
                        // date literals are converted to SQL date, time or timestamp values
                        if (propertyTypeJava.equals("java.sql.Timestamp")  
                                || propertyTypeJava.equals("com.ibm.beanmr.pzn.Timestamp") 
                                || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Timestamp"))
                        {
                            obj = convertValueToSQLTimestamp(object, context);
                        }
                        else if (propertyTypeJava.equals("java.sql.Date") 
                                || propertyTypeJava.equals("com.ibm.beanmr.pzn.Date") 
                                || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Date") || propertyTypeJava.equals("java.util.Date")) 
                        {
                            obj = convertValueToSQLDate(object, context);
                        }
                        else if (propertyTypeJava.equals("java.sql.Time")
                                || propertyTypeJava.equals("com.ibm.beanmr.pzn.Time")
                                || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Time")
                                || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.PdmTime")
                                )
                        {
                            obj = convertValueToSQLTime(object, context);
                        }
                        else if (propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Month")
                                || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Day")
                                || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Weekday")
                                || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Year"))
                        {
                            // Month, day, weekday and year properties are plain numbers, so the
                            // text goes through Integer.valueOf; non-numeric text throws
                            // NumberFormatException, which is not caught here.
                            obj = Integer.valueOf(object);
                        }
                        else
                            throw new PersonalizationException("Invalid rule xml.   Invalid propertyTypeJava for date value: " + propertyTypeJava);
                        
                        values.add(obj);
                    }
                }
    
                childNode = childNode.getNextSibling();
            }
            if (log.isEntryExitEnabled()) log.exiting(PznXMLInterpreter.class.getName(), "handleValue", values);

            // A single literal gives the object itself and several give the List: <value>5</value>
            // gives the String '5', while a value with two nested values gives a two-element List
            // that handleOperands later turns into an array.
            return values.size() > 1 ? values : values.get(0);
        }
        
        // Fixed values are read from a context object through reflective getters. This match
        // ignores case, while the portlet, request, session and date names below must match
        // exactly.
        if ("fixed".equalsIgnoreCase(propertyType))
        {
            ret =
                performEvalAttribute("fixed", propterty, applicationObjectId, contextId,
                                    resourceType, attrValues, context);
        }
        else
        {
            // otherwise the value comes from a dynamic resource or an application object
            if ("dynamic".equalsIgnoreCase(propertyType))
            {
                // Dynamic values are read through Resource.get on the context object; a missing
                // value raises an exception there rather than yielding null.
                ret =
                    performEvalDynAttribute("dynamic", propertyTypeJava, propterty, applicationObjectId, resourceType, contextId,
                                            attrValues, context);
            }
            else
                if ("portlet".equals(propertyType))
                {
                    // Portlet, request and session sources use the matching application object
                    // class name as both resource collection and object id, and 'pzn.ss.' plus
                    // that name as context id, which getContextObject resolves through
                    // context.getApplicationObject.
                    resourceType = PortletAttributeApplicationObject.class.getName();
                    applicationObjectId = resourceType;
                    contextId = "pzn.ss." + applicationObjectId;
                    ret =
                        performEvalDynAttribute(
                            "portlet",
                            propertyTypeJava,
                            propterty,
                            applicationObjectId,
                            resourceType,
                            contextId,
                            attrValues,
                            context);
                }
                else
                    if ("requestAttribute".equals(propertyType)
                        || "requestParameter".equals(propertyType))
                    {
                        // requestAttribute and requestParameter share one application object. All
                        // three sources pass 'portlet' as the attribute type, yet their cache keys
                        // in performEvalDynAttribute differ because the keys begin with the
                        // context id and resource collection.
                        resourceType = RequestApplicationObject.class.getName();
                        applicationObjectId = resourceType;
                        contextId = "pzn.ss." + applicationObjectId;
                        ret =
                            performEvalDynAttribute(
                                "portlet",
                                propertyTypeJava,
                                propterty,
                                applicationObjectId,
                                resourceType,
                                contextId,
                                attrValues,
                                context);
                    }
                    else
                        if ("session".equals(propertyType))
                        {
                            resourceType = SessionAttributeApplicationObject.class.getName();
                            applicationObjectId = resourceType;
                            contextId = "pzn.ss." + applicationObjectId;
                            ret =
                                performEvalDynAttribute(
                                    "portlet",
                                    propertyTypeJava,
                                    propterty,
                                    applicationObjectId,
                                    resourceType,
                                    contextId,
                                    attrValues,
                                    context);
                        }
                        else
                            if (propertyType.equals("date"))
                            {

                                // Date values come from the date application object through a
                                // reflective getter; resourceType keeps the resourceCollection
                                // attribute and becomes part of the context-object key. Any
                                // propertyType not matched above is rejected with a
                                // PersonalizationException.
                                applicationObjectId = DateApplicationObject.class.getName();
                                contextId = "pzn.ss." + applicationObjectId;
                                ret =
                                    performEvalAttribute(
                                                        "date",
                                                        propterty, 
                                                        applicationObjectId, 
                                                        contextId,
                                                        resourceType,
                                                        attrValues, 
                                                        context);
                            }
                            else
                                throw new PersonalizationException("unrecognized syntax and property type ('" + propertyType
                                        + "') for value element in Rule XML: " + valueElement);

            if (log.isDebugEnabled())
                log.debug("handleValue", "result type", ret == null ? null : ret.getClass());

            // load the class named in the propertyTypeJava attribute
            try
            {
                Class.forName(propertyTypeJava);
            }
            catch (Exception e)
            {
                log.error(
                    PznXMLInterpreter.class.getName(),
                    "handleValue",
                    "caught error trying to determine if the requested class was a List type",
                    e);
            }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "handleValue", ret);
            
        return ret;
    }

    /** Randomizes the objects in the <CODE>ResultSet</CODE>. */
    public void randomizeResults(RuleResultSet results)
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "randomizeResults");

        // Collections.shuffle reorders the List returned by values() in place using a default
        // source of randomness, so repeated calls give different orders.
        Collections.shuffle(results.values());

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "randomizeResults");
    }

    /** Adds the resources to the result set. */
    public static void addToResults(Object set, RuleResultSet results)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "addToResults", set);

        int size = 0;
        // Null adds nothing. The input's shape picks the path: an Enumeration is drained, array
        // elements and a single object are cast to Resource, a Collection or another RuleResultSet
        // is added as a whole, and any other object is ignored without error.
        if (set != null)
        {
            if (set instanceof Enumeration)
                while (((Enumeration) set).hasMoreElements())
                {
                    // The Enumeration is consumed and cannot be read again by the caller; a
                    // non-Resource element raises ClassCastException.
                    results.add((Resource) (((Enumeration) set).nextElement()));
                    size++;
                }

            else if (set.getClass().isArray())
            {

                // The array must be an Object[]; an array of primitives fails the cast.
                size = ((Object[]) set).length;
                for (int elements = 0; elements < ((Object[]) set).length; elements++)
                {
                    results.add((Resource) ((Object[]) set)[elements]);
                }
            }
            else if (set instanceof Collection)
            {
                size = ((Collection) set).size();
                // Collection elements go to addAll with no per-item cast here.
                results.addAll((Collection) set);
            }
            else if (set instanceof RuleResultSet)
            {
                size = ((RuleResultSet) set).size();
                results.addAll(((RuleResultSet) set).values());
            }
            else
                if (set instanceof Resource)
                {
                    size++;
                    results.add((Resource) set);
                }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "addToResults");
    }

    /** Returns the rule name. */
    public String getRuleName()
    {
        return ruleName;
    }

    /** calls the more general method in this class with an empty application object id. */
    protected Object performEvalDynAttribute(
        String attributeType,
        String propertyName,
        String resourceId,
        String contextId,
        Map attrValues,
        RequestContext context)
        throws PersonalizationException
    {
        // Passes an empty application object id; that id only reaches context.getApplicationObject
        // for context ids beginning with pzn.ss.
        return performEvalDynAttribute(attributeType, propertyName, "", resourceId, contextId, attrValues, context);
    }

    /** calls the more general method in this class with the default property type. */
    protected Object performEvalDynAttribute(
        String attributeType,
        String propertyName,
        String applicationObjectId,
        String resourceId,
        String contextId,
        Map attrValues,
        RequestContext context)
        throws PersonalizationException
    {
        // java.lang.Object as the property type matches none of the Time or Timestamp type names,
        // so date conversion then depends only on the runtime class of the fetched value.
        return performEvalDynAttribute(
                        attributeType, 
                        "java.lang.Object", 
                        propertyName, 
                        applicationObjectId, 
                        resourceId, 
                        contextId, 
                        attrValues,
                        context);
    }

    /** retrieves the contextobject bean, first checking fireAttrs map, then checking the context. */
    protected Object getContextObject(String applicationObjectId, String collectionName,
                String resourceId,
                Map attrValues, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "getContextObject", new Object[] { applicationObjectId, collectionName, resourceId, attrValues, context});

        Object contextObj = null;
        // The cache key is resourceId, a dot, then collectionName; the callers pass the
        // pznContextId as resourceId and the resourceCollection as collectionName, so context id
        // 'pzn.user' with collection 'users' gives 'pzn.user.users'.
        String objName = resourceId + "." + collectionName;

        // Only non-null objects are stored below, so a miss means the object was not found yet and
        // the context is asked again.
        if (attrValues.containsKey(objName))
            contextObj = attrValues.get(objName);
        else
        {
            try
            {
                // if the request is for the application object, then you can directly call the application object from the context
                if ("pzn.ss".equals(resourceId))
                {
                    // A context id of exactly 'pzn.ss' means the collection name itself names the
                    // application object.
                    contextObj = context.getApplicationObject(collectionName, applicationObjectId);
                }
                else
                    if (resourceId != null && resourceId.startsWith("pzn.ss"))
                    {
                        // A context id of 'pzn.ss.' followed by a name fetches the application
                        // object with that name: 'pzn.ss.Foo' gives substring(7), which is 'Foo'.
                        String appObjId =
                            resourceId.substring("pzn.ss".length() + 1);
                        contextObj = context.getApplicationObject(appObjId, applicationObjectId);
                    }
                    else
                    {
                        // Any other context id is a plain context key: the combined key is tried
                        // first when a collection name is given, then the context id alone.
                        if (collectionName != null && collectionName.length() > 0)
                            contextObj = context.get(objName);
                        if (contextObj == null)
                            contextObj = context.get(resourceId);
                    }

                // Only found objects are cached, so a missing object is looked up again on every
                // later call in this execution.
                if (contextObj != null)
                    attrValues.put(objName, contextObj);
                else
                {
                    if (log.isDebugEnabled())
                        log.debug(
                            "getContextObject",
                            "Object not found on context",
                            new Object[] { ruleName, resourceId, collectionName });

                    // Object not found ...
                    String msg = null;
                    // For the user context id the message names the collection and the translated
                    // user name.
                    if ("pzn.user".equals(resourceId))
                    {
                        msg
                            = "Personalization could not find a user object from the collection '"
                                + collectionName
                                + "' with the user id '"
                                + context.getTranslatedUsername(collectionName)
                                + "' during the processing of rule '"
                                + ruleName
                                + "'.";
                    }
                    else
                    {
                        msg
                            = "Personalization could not find an object with context key '"
                                + resourceId
                                + "' of collection '"
                                + collectionName
                                + "' during the processing of rule '"
                                + ruleName
                                + "'.  Typically this means you have an application object that is not SelfInitializing and is not on the session or request.";
                    }
                    // Boolean.valueOf is true only for 'true' in any letter case, so an absent or
                    // different setting logs a warning and returns null instead of throwing.
                    if (Boolean
                        .valueOf(
                            PersConfig.getString(
                                "rulesEngine.throwObjectNotFoundException")).booleanValue())
                    {
                        PersonalizationException existPersonalizationException =
                            new PersonalizationException(msg);
                        log.throwing(PznXMLInterpreter.class.getName(), "getContextObject", existPersonalizationException);
                        // This throw is inside the try, so the catch below hands it to
                        // handleException, which rethrows a PersonalizationException unchanged.
                        throw existPersonalizationException;
                    }
                    else
                    {
                        if (log.isWarningEnabled())
                        {
                            log.warning("getContextObject", msg);
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                if (log.isDebugEnabled())
                    log.debug(
                        "getContextObject",
                        "Object not found on context",
                        new Object[] { ruleName, collectionName, applicationObjectId });

                // Other failures, including Errors and exceptions from the context lookups, are
                // wrapped with the message 'Error retrieving object'.
                handleException(t, "Error retrieving object", context);
            }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "getContextObject", contextObj);
            
        return contextObj;
    }

    /** retrieves the dynamic attribute value. */
    protected Object performEvalDynAttribute(
        String attributeType,
        String propertyTypeJava,
        String propertyName,
        String applicationObjectId,
        String resourceId,
        String contextId,
        Map attrValues,
        RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performEvalDynAttribute", new Object[]{propertyName, propertyTypeJava, applicationObjectId, resourceId, contextId, attrValues, context});

        Object attrValue = null;
        Object params[] = null;
        // The cache key joins context id, resource collection, attribute type and property name
        // with dots: 'pzn.ss.R', 'R', 'portlet' and 'p' give 'pzn.ss.R.R.portlet.p'. A cached
        // value skips the context entirely.
        String keyName = contextId + "." + resourceId + "." + attributeType + "." + propertyName;

        if (attrValues.containsKey(keyName))
        {
            attrValue = attrValues.get(keyName);
        }
        else
        {
            // Get the object we are querying
            Object contextObj =
                getContextObject(applicationObjectId, resourceId, contextId, attrValues, context);
            try
            {
                // The context object must implement Resource; any other type makes the cast throw
                // ClassCastException, which the RuntimeException catch below passes to
                // handleException.
                if (contextObj != null)
                {
                    attrValue = ((Resource) contextObj).get(propertyName);
                }
                // if this is a time, timestamp, date value we need to convert to a valid sql time, timestamp, or 
                // date value.
                if (attrValue != null && attrValue instanceof Date)
                {
                    // A fetched Date is rebuilt through a Calendar in the default time zone: a
                    // Time class or Time property type gives a SQL Time, a Timestamp class or type
                    // gives a Timestamp to whole seconds, and anything else a SQL Date without the
                    // time of day.
                    Date date = (Date) attrValue;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // The runtime class is tested first, so a java.sql.Time value becomes a Time
                    // even when propertyTypeJava names another type.
                    if (attrValue instanceof Time 
                            || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.PdmTime") 
                            || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Time")
                            || propertyTypeJava.equals("com.ibm.beanmr.pzn.Time")
                            )
                    {
                        attrValue = convertValueToSQLTime(calendar, context);
                    }
                    else
                    {
                        if (attrValue instanceof Timestamp 
                            || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Timestamp") 
                            || propertyTypeJava.equals("com.ibm.beanmr.pzn.Timestamp"))
                        {
                            attrValue = convertValueToSQLTimestamp(calendar, context);
                        }
                        else
                        {
                            attrValue = convertValueToSQLDate(calendar, context);
                        }
                    }

                }

            }
            catch (RuntimeException e)
            {
                if (log.isDebugEnabled())
                    log.debug(
                        "performEvalDynAttribute",
                        "Dynamic resource attribute not found",
                        new Object[] { ruleName, resourceId, propertyName });
                handleException(
                    e,
                    "Error retrieving dynamic resource attribute " + propertyName,
                    context);
            }

            // Only non-null values are cached. A null value is an error here, whereas
            // performEvalAttribute returns null when its context object is missing.
            if (attrValue != null)
            {
                // Store the result
                attrValues.put(keyName, attrValue);
            }
            else
            {
                // Dynamic resource attribute not found..
                if (contextObj != null)
                {
                    // The context object exists but gave no value for the property.
                    throw new PersonalizationException(
                        "Dynamic resource attribute "
                            + propertyName
                            + " was not found using "
                            + contextObj.getClass().getName());
                }
                else
                {
                    // No context object was found and getContextObject was configured to return
                    // null instead of throwing.
                    throw new PersonalizationException(
                        "Error retrieving dynamic attribute. Unable to get Context Object "
                            + contextId);
                }
            }

        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performEvalDynAttribute", attrValue);
            
        return attrValue;
    }

    /** retrieves the non-dynamic attribute value. */
    protected Object performEvalAttribute(
        String applicationObjectType,
        String propertyName,
        String application,
        String propertyValueType,
        Map attrValues,
        RequestContext context)
        throws PersonalizationException
    {
        return performEvalAttribute(
            applicationObjectType,
            propertyName,
            "",
            application,
            propertyValueType,
            attrValues,
            context);
    }

    /** retrieves the non-dynamic attribute value with the default property type. */
    protected Object performEvalAttribute(
        String applicationObjectType,
        String propertyName,
        String applicationObjectId,
        String application,
        String propertyValueType,
        Map attrValues,
        RequestContext context)
        throws PersonalizationException
    {
        // As in performEvalDynAttribute, java.lang.Object leaves the choice of date conversion to
        // the runtime class alone.
        return performEvalAttribute(
            applicationObjectType,
            "java.lang.Object",
            propertyName,
            applicationObjectId,
            application,
            propertyValueType,
            attrValues,
            context);
    }

    /** retrieves the non-dynamic attribute value. */
    protected Object performEvalAttribute(
        String applicationObjectType,
        String propertyTypeJava,
        String propertyName,
        String applicationObjectId,
        String application,
        String propertyValueType,
        Map attrValues,
        RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLInterpreter.class.getName(),
                "performEvalAttribute",
                new Object[] {applicationObjectType, propertyName, applicationObjectId, application, propertyValueType, attrValues, context});

        Object returnVariable = null;
        // handleValue passes the context id as application and the resource collection as
        // propertyValueType; the key adds the attribute type and property name, so 'pzn.ss.D',
        // 'col', 'date' and 'p' give 'pzn.ss.D.col.date.p'.
        String contextKey = application + "." + propertyValueType;

        // derive the key for checking whether the object has already been retrieved 
        String keyName = contextKey + "." + applicationObjectType + "." + propertyName;

        // See if the object has already been retrieved.
        if (attrValues.containsKey(keyName))
        {
            // A cached hit returns before any context access; only non-null getter results are
            // ever stored under keyName.
            if (log.isEntryExitEnabled())
                log.exiting(PznXMLInterpreter.class.getName(), "performEvalAttribute", attrValues.get(keyName));
                
            return attrValues.get(keyName);
        }

        // Value not found in the map, get the object we are querying
        Object contextObj =
            getContextObject(
                applicationObjectId,
                propertyValueType,
                application,
                attrValues,
                context);

        // If contextObj is retrieved, then retrieve the desired field from it
        if (contextObj != null)
        {
            // An empty property name asks for the context object itself, which is returned without
            // being stored under keyName.
            if (propertyName.equals(""))
            {
                returnVariable = contextObj;
            }
            else
                if (propertyName.indexOf(".") > 0)
                {
                    // A dotted name such as 'a.b' is resolved as a chain of getters and returns an
                    // Object[] of every value reached; this result is not cached. A name beginning
                    // with a dot does not take this branch.
                    returnVariable =
                        performEvalNestedAttribute(
                            contextObj,
                            applicationObjectType,
                            propertyName,
                            application,
                            propertyValueType,
                            attrValues,
                            context);
                }
                else
                {
                    // methodFailed turns false only after the getter ran and its result was
                    // handled; the finally block uses it to detect every other exit.
                    boolean methodFailed = true;
                    // Get the value of the desired field by calling an appropriate get<field-name> method on contextObj
                    String initialLetter = propertyName.substring(0, 1).toUpperCase();
                    String initialLetterUpCaseTail = propertyName.substring(1);
                    String getMethodName = "get" + initialLetter + initialLetterUpCaseTail;
                    Class contextObjClass = contextObj.getClass();
                    // Retrieve the desired field from contextObj using the built-in get<field-name> method
                    Method getMethod = null;
                    try
                    {
                        // getMethod finds only public methods, declared or inherited, that take no
                        // arguments.
                        getMethod = contextObjClass.getMethod(getMethodName);
                        returnVariable = getMethod.invoke(contextObj);
                        if (returnVariable != null)
                        {
                            // if this is a time, timestamp, date value we need to convert to a valid sql time, timestamp, or 
                            // date value.
                            if (returnVariable instanceof Date)
                            {
                                // Same Calendar-based conversion as in performEvalDynAttribute,
                                // chosen by the runtime class first and then by the
                                // propertyTypeJava names.
                                Date date = (Date) returnVariable;
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                if (returnVariable instanceof Time 
                                        || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.PdmTime") 
                                        || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Time")
                                    || propertyTypeJava.equals("com.ibm.beanmr.pzn.Time"))
                                {
                                    returnVariable = convertValueToSQLTime(calendar, context);
                                }
                                else
                                {
                                    if (returnVariable instanceof Timestamp 
                                            || propertyTypeJava.equals("com.ibm.websphere.personalization.ui.beanmr.Timestamp") 
                                            || propertyTypeJava.equals("com.ibm.beanmr.pzn.Timestamp"))
                                    {
                                        returnVariable = convertValueToSQLTimestamp(calendar, context);
                                    }
                                    else
                                    {
                                        returnVariable = convertValueToSQLDate(calendar, context);
                                    }
                                }

                            }
                            // The converted value, not the raw getter result, is what gets cached.
                            attrValues.put(keyName, returnVariable);
                        }
                        else
                        {
                            // a null result of an array or Vector getter becomes an empty value
                            Class returnType = getMethod.getReturnType();
                            // A null from a getter declared to return an array becomes an empty
                            // array of the same component type, and one whose return type can hold
                            // a Vector (Vector, List, Collection or Object) becomes an empty
                            // Vector; these are returned but not cached, and any other null stays
                            // null.
                            if (returnType != null)
                            {
                                if (returnType.isArray())
                                {
                                    returnVariable = Array.newInstance(returnType.getComponentType(), 0);
                                }
                                else if (returnType.isAssignableFrom(Vector.class))
                                {
                                    returnVariable = new Vector();
                                }
                            }
                        }
                        methodFailed = false;

                    }
                    catch (NoSuchMethodException noSuchMethodException)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "performEvalAttribute",
                                "Method not found",
                                new Object[] { ruleName, contextObjClass.getName(), getMethodName });
                        handleException(
                            noSuchMethodException,
                            "Method " + getMethodName + " not found",
                            context);
                    }
                    catch (SecurityException securityException)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "performEvalAttribute",
                                "Security exception obtaining method",
                                new Object[] { ruleName, contextObjClass.getName(), getMethodName });
                        handleException(
                            securityException,
                            "Security exception obtaining method " + getMethodName,
                            context);
                    }
                    catch (IllegalArgumentException illegalArgumentException)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "performEvalAttribute",
                                "IllegalArgumentException calling method",
                                new Object[] { ruleName, contextObjClass.getName(), getMethodName });
                        handleException(
                            illegalArgumentException,
                            "Runtime exception calling method " + getMethodName,
                            context);
                    }
                    catch (IllegalAccessException illegalAccessException)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "performEvalAttribute",
                                "Runtime exception calling method",
                                new Object[] { ruleName, contextObjClass.getName(), getMethodName });
                        handleException(
                            illegalAccessException,
                            "Runtime exception calling method " + getMethodName,
                            context);
                    }
                    catch (InvocationTargetException invocationTargetException)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "performEvalAttribute",
                                "Runtime exception obtaining or calling method",
                                new Object[] { ruleName, contextObjClass.getName(), getMethodName });
                        handleException(
                            invocationTargetException,
                            "Runtime exception obtaining or calling method " + getMethodName,
                            context);
                    }
                    finally
                    {
                        // Every catch above calls handleException, which always throws; this
                        // finally then runs with methodFailed still true and throws its own
                        // PersonalizationException, which replaces the one from handleException,
                        // so callers see this message with the getter, class and rule names.
                        if (methodFailed)
                        {
                            // Problem retrieving the desired field from contextObj
                            throw new PersonalizationException(
                                "Error invoking method {0} on an object of type {1} in rule {2}",
                                new String[] {getMethodName, contextObjClass.getName(), ruleName});
                        }
                    }
                }
        }
        else
        {
            // A missing context object, when getContextObject is configured not to throw, yields
            // null rather than an error.
            if (log.isDebugEnabled())
                log.debug(
                    "performEvalAttribute",
                    "object was not found, defaulting attrValue to null");
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performEvalAttribute", returnVariable);
            
        return returnVariable;
    }

    /**
     * Calls the first getter in methodNames on contextObj and the remaining getters on its result,
     * flattening array results.
     * 
     * @return the collected values as an array
     */
    protected Object performEvalNestedAttributes(Object methodNames[], Object contextObj, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performEvalNestedAttributes");

        // methodNames[0] is called on contextObj; the remaining names are copied into args and
        // applied recursively to its result.
        String methodName = (String) methodNames[0];
        Object args[] = null;
        if (methodNames.length > 1)
        {
            args = new Object[methodNames.length - 1];
            for (int i = 0; i < args.length; i++)
            {
                args[i] = methodNames[i + 1];
            }
        }
        else
        {
            args = new Object[0];
        }
        Method methods[] = null;
        Method method = null;
        Vector returnVector = new Vector();

        Class c1 = null;
        try
        {
            c1 = contextObj.getClass();
            // The lookup matches by name only, among public methods inherited ones included; when
            // several share the name, the one later in the getMethods array is used.
            methods = c1.getMethods();
        }
        catch (SecurityException securityException)
        {
            if (log.isDebugEnabled())
                log.debug(
                    "performEvalNestedAttributes",
                    "Security exception obtaining methods",
                    new Object[] { ruleName, c1 == null ? null : c1.getName(), methodName});
            // handleException always throws, so the loop below only runs once methods has been
            // filled.
            handleException(securityException, "Security exception obtaining methods", context);
        }
        catch (java.lang.RuntimeException runtimeException)
        {
            if (log.isDebugEnabled())
                log.debug(
                    "performEvalNestedAttributes",
                    "Runtime exception obtaining methods",
                    new Object[] { ruleName, c1 == null ? null : c1.getName(), methodName});
            handleException(runtimeException, "Runtime exception obtaining methods", context);
        }

        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(methodName))
                method = methods[i];
        }

        if (method != null)
        {
            Object methodRet = null;
            try
            {
                // Invoked with NO_PARAMS, so the chosen method must take no arguments.
                methodRet = method.invoke(contextObj, NO_PARAMS);

                // a null result of an array or Vector getter becomes an empty value
                if (methodRet == null)
                {
                    // Null results of array or Vector-compatible getters become empty values as in
                    // performEvalAttribute; a null that remains null adds nothing, leaving this
                    // branch's result empty.
                    Class returnType = method.getReturnType();
                    if (returnType != null)
                    {
                        if (returnType.isArray())
                        {
                            methodRet = Array.newInstance(returnType.getComponentType(), 0);                            
                        }
                        else if (returnType.isAssignableFrom(Vector.class))
                        {
                            methodRet = new Vector();
                        }                        
                    }
                }
                if (methodRet != null)
                {
                    // if this is a time, timestamp, date value we need to convert to a valid sql time, timestamp, or 
                    // date value.
                    if (methodRet instanceof Date)
                    {
                        Date date = (Date) methodRet;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        if (methodRet instanceof Time)
                        {
                            methodRet = convertValueToSQLTime(calendar, context);
                        }
                        else if (methodRet instanceof Timestamp)
                        {
                            methodRet = convertValueToSQLTimestamp(calendar, context);
                        }
                        else
                        {
                            methodRet = convertValueToSQLDate(calendar, context);
                        }

                    }
                    // a recursive step for the remaining method names.
                    if (args.length > 0)
                    {
                        // An array result fans out: each element receives the remaining getters
                        // and the arrays they return are flattened into returnVector. If getOrders
                        // returns 2 orders and each order's getItems returns 3 items, the result
                        // is one Object[] of 6 items.
                        if (methodRet.getClass().isArray())
                        {
                            for (int i = 0; i < ((Object[]) methodRet).length; i++)
                            {
                                Object ret2 =
                                    performEvalNestedAttributes(
                                        args,
                                        ((Object[]) methodRet)[i], 
                                        context);
                                if (ret2.getClass().isArray())
                                {
                                    for (int j = 0; j < ((Object[]) ret2).length; j++)
                                    {
                                        returnVector.add(((Object[]) ret2)[j]);
                                    }
                                }
                                else
                                {
                                    returnVector.add(ret2);
                                }
                            }
                        }
                        else
                        {
                            Object ret2 =
                                performEvalNestedAttributes(
                                    args,
                                    methodRet,
                                    context);
                            if (ret2.getClass().isArray())
                            {
                                for (int i = 0; i < ((Object[]) ret2).length; i++)
                                {
                                    returnVector.add(((Object[]) ret2)[i]);
                                }
                            }
                            else
                            {
                                returnVector.add(ret2);
                            }
                        }

                    }
                    else
                    {
                        // At the last getter an array result is flattened into returnVector; any
                        // other result, a Collection included, is added as a single element.
                        if (methodRet.getClass().isArray())
                        {
                            for (int i = 0; i < ((Object[]) methodRet).length; i++)
                            {
                                returnVector.add(((Object[]) methodRet)[i]);
                            }
                        }
                        else
                        {
                            // put as is into the return vector
                            returnVector.add(methodRet);
                        }
                    }
                }
            }
            catch (Throwable runtimeException)
            {
                if (log.isDebugEnabled())
                    log.debug(
                        "performEvalNestedAttributes",
                        "Error received invoking a method on an object received from the Personalization Context",
                        new Object[] { methodName, ruleName });
                // Any throwable from invocation or recursion goes to handleException, so a
                // PersonalizationException from a deeper level passes through unchanged and others
                // are wrapped with this message.
                handleException(
                    runtimeException,
                    "Error received invoking a method on an object received from the Personalization Context",
                    context);
            }

        }
        else
        {
            // method not found on object          
            if (log.isDebugEnabled())
                log.debug(
                    "performEvalNestedAttributes",
                    "Method not found in an object obtained from the Personalization Context",
                    new Object[] { methodName, ruleName });
            // A missing method is reported with the method name as the message argument.
            String messageArgs[] = { methodName};
            PersonalizationException runtimeException =
                new PersonalizationException(
                    "PznXMLInterpreter.fire:performEvalNestedAttributes - Error received invoking a method on an object received from the Personalization Context ("
                        + methodName
                        + ") - PznXMLInterpreter.performEvalNestedAttributes("
                        + ruleName
                        + ")",
                    messageArgs);
            log.throwing(PznXMLInterpreter.class.getName(), "performEvalNestedAttributes", runtimeException);
            throw runtimeException;
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performEvalNestedAttributes", returnVector);
            
        // The result is always an Object[], possibly empty, which the comparison helpers treat as
        // a list of candidate values.
        return returnVector.toArray();
    }

    /*
     * Splits a dotted property path such as a.b.c into the getter names getA, getB, getC
     * and evaluates them in order on the context object.
     */
    protected Object performEvalNestedAttribute(
        Object contextObj,
        String applicationObjectType,
        String propertyName,
        String application,
        String propertyValueType,
        Map attrValues,
        RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLInterpreter.class.getName(),
                "performEvalNestedAttribute",
                new Object[] {applicationObjectType, application, propertyValueType, propertyName});

        ArrayList methods = new ArrayList();
        Object ret = null;
        String method = null;

        // cut out each of the property names based on the '.'
        while (!propertyName.equals(""))
        {
            // Each pass peels one segment off the front, upper-casing only its first letter:
            // 'address.city' gives getAddress then getCity, and 'a.' stops after getA because the
            // rest is empty.
            int dotIndex = propertyName.indexOf(".");
            if (dotIndex > 0)
            {
                // more than one property name left
                method = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1, dotIndex);
                propertyName = propertyName.substring(dotIndex + 1);
                methods.add("get" + method);
            }
            else
            {
                // last property name
                method = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
                propertyName = "";
                methods.add("get" + method);
            }
        }

        // now have an array of method names that could be multiple deep
        ret = performEvalNestedAttributes(methods.toArray(), contextObj, context);

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performEvalNestedAttribute", ret);
            
        return ret;
    }
    
    /**
     * Convert the following strings into a sql date value:
     * 1) Convert the string format yyyyMMdd to a java.sql.Date value.
     * 2) Convert the string format yyyy-MM-dd to a java.sql.Date value
     * Convert the following objects into a sql date object:
     * 1) Calendar - get the year, month in integer format and date in integer format and use these values to 
     * create a date format yyyy-MM-dd.  then it creates a date assuming that it is yyyy-MM-dd format.
     * 2) java.sql.Date 
     * 3) java.util.Date 
     * 
     */
    public static java.sql.Date convertValueToSQLDate(Object value, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLInterpreter.class.getName(),
                "convertValueToSQLDate",
                new Object[] {value});

        java.sql.Date convValue = null;
        String sDate = null;

        // A null value, or any type other than the four handled below, returns null without error.
        if (value != null)
        {
            // java.sql.Date must be tested before java.util.Date, which it extends; a Timestamp is
            // not a java.sql.Date and so takes the java.util.Date branch.
            if (value instanceof java.sql.Date)
            {
                // Assume as sql date... 
                convValue = (java.sql.Date) value;
            }
            else
                if (value instanceof String)
                {
                    // JDBC specifies the format as yyyy-mm-dd; strings without '-' are taken as yyyyMMdd
                    String dateString = (String) value;
                    try
                    {
                        String ORACLE_DATETIME_FORMAT = "yyyy-MM-dd";
                        // Create a date format to get the string in a valid JDBC format.
                        String PZNDB_DATETIME_FORMAT = "yyyyMMdd";
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PZNDB_DATETIME_FORMAT);
                        // '20040315' has no dash, so it is parsed as yyyyMMdd and reformatted to
                        // '2004-03-15'; '2004-03-15' goes to valueOf unchanged. SimpleDateFormat
                        // is lenient by default, so '20041301' rolls over to 2005-01-01.
                        if (dateString.indexOf("-") < 0)
                        {
                            // Parse from ungrouped format according to the parsing format.
                            Date date = simpleDateFormat.parse(dateString);
                            // Reformat to the JDBC format
                            simpleDateFormat.applyPattern(ORACLE_DATETIME_FORMAT);
                            dateString = simpleDateFormat.format(date);
                        }
                        // the date string is of the form yyyy-mm-dd
                        sDate = dateString;
                        // valueOf accepts only yyyy-[m]m-[d]d and otherwise throws
                        // IllegalArgumentException, which the RuntimeException catch passes to
                        // handleException.
                        convValue = java.sql.Date.valueOf(sDate);
                    }
                    catch (ParseException e)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "convertValueToSQLDate",
                                "Date is not of the format yyyyMMdd or yyyy-MM-dd",
                                value);
                        handleException(e, "Error converting Date", context);
                    }
                    catch (RuntimeException e)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "convertValueToSQLDate",
                                "Date is not of the format yyyyMMdd or yyyy-MM-dd",
                                value);
                        handleException(e, "Error converting Date", context);
                    }
                }
                else
                    if (value instanceof java.util.Calendar)
                    {
                        java.util.Calendar targetObject = (java.util.Calendar) value;
                        // Calendar fields are assembled as yyyy-mm-dd with month and day
                        // zero-padded; MONTH is zero-based, hence the plus one, so YEAR 2004,
                        // MONTH 2 and DATE 5 give '2004-03-05'.
                        int iYear = targetObject.get(Calendar.YEAR);
                        sDate = Integer.toString(iYear) + "-";
                        int iMonth = targetObject.get(Calendar.MONTH) + 1;
                        String sMonth = Integer.toString(iMonth);
                        if (sMonth.length() < 2)
                        {
                            sDate = sDate + "0" + sMonth;
                        }
                        else
                        {
                            sDate = sDate + sMonth;
                        }
                        sDate = sDate + "-";
                        int iDate = targetObject.get(Calendar.DATE);
                        String sDay = Integer.toString(iDate);
                        if (sDay.length() < 2)
                        {
                            sDate = sDate + "0" + sDay;
                        }
                        else
                        {
                            sDate = sDate + sDay;
                        }
                        // the date string is of the form yyyy-mm-dd                    
                        convValue = java.sql.Date.valueOf(sDate);
                    }
                    else
                        if (value instanceof java.util.Date)
                        {
                            java.util.Date dateValue = (java.util.Date) value;
                            String ORACLE_DATETIME_FORMAT = "yyyy-MM-dd";
                            SimpleDateFormat simpleDateFormat =
                                new SimpleDateFormat(ORACLE_DATETIME_FORMAT);
                            // Formatting with yyyy-MM-dd in the default time zone keeps only the
                            // calendar day, so any time of day, a Timestamp's included, is
                            // dropped.
                            String dbDateValue = simpleDateFormat.format(dateValue);
                            // format the string to the correct pattern used to create with the java.sql.Date.valueOf method call
                            convValue = java.sql.Date.valueOf(dbDateValue);
                        }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "convertValueToSQLDate", convValue);
            
        return convValue;
    }

    /**
     * Convert the following strings into a sql time value:
     * 1) Convert the string format HHmm to a time value.
     * 2) Convert the string format HH:mm:ss to a time value
     * Convert the following objects into a sql time object:
     * 1) Calendar - get the hour, minute, seconds in integer format and create a time string in the format HH:mm:ss.  
     * then create a time object assuming that it is HH:mm:ss format.
     * 2) java.sql.Time 
     * 3) java.util.Date 
     * 
     */
    public static java.sql.Time convertValueToSQLTime(Object value, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLInterpreter.class.getName(),
                "convertValueToSQLTime",
                new Object[] {value, context});

        java.sql.Time convValue = null;
        String sTime = null;
        // patterns used to parse from the inputted time and then resetting 
        String pznTimePattern = "HHmm";
        String oracleTimePattern = "HH:mm:ss";

        // A new formatter is made on each call; it starts with the compact pattern and is switched
        // to HH:mm:ss by applyPattern only after parsing.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(pznTimePattern);
        if (value != null)
        {
            // Determine the class of the object passed in.
            if (value instanceof java.sql.Time)
            {
                // Assume as sql time
                convValue = (java.sql.Time) value;
            }
            else
                if (value instanceof String)
                {
                    // strings without ':' are taken as HHmm, others as HH:mm:ss
                    String timeString = (String) value;
                    try
                    {
                        // '0930' has no colon, so it is parsed as HHmm and reformatted to
                        // '09:30:00'; '09:30:15' goes straight to valueOf, which needs hh:mm:ss,
                        // so '09:30' fails and reaches handleException.
                        if (timeString.indexOf(":") < 0)
                        {
                            // Parse from ungrouped format according to the parsing format.
                            Date time = simpleTimeFormat.parse(timeString);
                            // Reformat to HH:mm:ss
                            simpleTimeFormat.applyPattern(oracleTimePattern);
                            timeString = simpleTimeFormat.format(time);
                        }
                        // the time string is of the form HH:mm:ss
                        sTime = timeString;
                        convValue = java.sql.Time.valueOf(sTime);
                    }
                    catch (ParseException e)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "convertValueToSQLTime",
                                "Time is not of the format HHmm or HH:mm:ss",
                                value);
                        handleException(e, "Error converting Time", context);
                    }
                    catch (RuntimeException e)
                    {
                        if (log.isDebugEnabled())
                            log.debug(
                                "convertValueToSQLTime",
                                "Time is not of the format HHmm or HH:mm:ss",
                                value);
                        handleException(e, "Error converting Time", context);
                    }
                }
                else
                    if (value instanceof Calendar)
                    {
                        Calendar calendarValue = (Calendar) value;
                        // The hour is not padded while minute and second are, so 9:05:07 is built
                        // as '9:05:07'.
                        String hms = Integer.toString(calendarValue.get(Calendar.HOUR_OF_DAY));
                        // hours
                        hms = hms + ":";
                        String m = Integer.toString(calendarValue.get(Calendar.MINUTE));
                        if (m.length() < 2)
                        {
                            hms = hms + "0" + m;
                        }
                        else
                        {
                            hms = hms + m;
                        }
                        // minutes
                        hms = hms + ":";
                        String s = Integer.toString(calendarValue.get(Calendar.SECOND));
                        if (s.length() < 2)
                        {
                            sTime = hms + "0" + s;
                        }
                        else
                        {
                            sTime = hms + s;
                        }
                        // seconds
                        // convert Calendar to java.sql.Time object
                        convValue = java.sql.Time.valueOf(sTime);
                    }
                    else
                        if (value instanceof java.util.Date)
                        {
                            java.util.Date dateValue = (java.util.Date) value;
                            // set the time format to output the time HH:mm:ss format
                            simpleTimeFormat.applyPattern(oracleTimePattern);
                            // Only the time of day is kept; the Time that valueOf builds lies on
                            // the epoch day.
                            String dbTimeValue = simpleTimeFormat.format(dateValue);
                            convValue = java.sql.Time.valueOf(dbTimeValue);
                        }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "convertValueToSQLTime", convValue);
            
        return convValue;
    }

    /**
     * Convert the following strings into a sql timestamp value:
     * 1) Convert the string format yyyyMMddHHmm and create a timestamp value with seconds set to 0.  
     * 2) Convert the string format yyyy-MM-dd HH:mm:ss to a timestamp value
     * Convert the following objects into a sql timestamp object:
     * 1) Calendar - get the year, month, day, hour, minute, seconds in integer format and 
     * create a date time string in the format YYYY-MM-DD HH:MM:SS.
     * 2) java.sql.Timestamp 
     * 3) java.sql.Time 
     * 4) java.util.Date 
     * 
     */
    public static java.sql.Timestamp convertValueToSQLTimestamp(
        Object value,
        RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLInterpreter.class.getName(),
                "convertValueToSQLTimestamp",
                new Object[] {value});

        java.sql.Timestamp convValue = null;
        String sDateTime = null;
        // patterns used to parse from the inputted time and then resetting 
        String pznDateTimePattern =
            "yyyyMMdd"
                + "HHmm";
        String stdDateTimePattern = "yyyy-MM-dd HH:mm:ss";

        // As in the Time converter, a new formatter per call starts with the compact pattern and
        // is switched to the standard one only when needed.
        SimpleDateFormat simpleTimestampFormat = new SimpleDateFormat(pznDateTimePattern);

        if (value != null)
        {
            // Determine the class of the object passed in.
            if (value instanceof java.sql.Timestamp)
            {
                // Assume as sql timestamp
                convValue = (java.sql.Timestamp) value;
            }
            else
                if (value instanceof java.sql.Time)
                {
                    java.sql.Time timeValue = (java.sql.Time) value;
                    // The Time keeps its millisecond value, so the Timestamp carries whatever date
                    // those milliseconds encode.
                    convValue = new Timestamp(timeValue.getTime());
                }
                else
                    if (value instanceof String)
                    {
                        // strings without '-' are taken as yyyyMMddHHmm, others as yyyy-MM-dd HH:mm:ss
                        String timestampString = (String) value;
                        try
                        {
                            // '200403150930' has no dash, so it is parsed as yyyyMMddHHmm and
                            // becomes '2004-03-15 09:30:00'; a string with a dash must already
                            // match yyyy-mm-dd hh:mm:ss with optional fraction for valueOf.
                            if (timestampString.indexOf("-") < 0)
                            {
                                // Parse from ungrouped format according to the parsing format.
                                Date fileDateTime = simpleTimestampFormat.parse(timestampString);
                                // Reformat to yyyy-MM-dd HH:mm:ss
                                simpleTimestampFormat.applyPattern(stdDateTimePattern);
                                timestampString = simpleTimestampFormat.format(fileDateTime);
                            }
                            sDateTime = timestampString;
                            convValue = java.sql.Timestamp.valueOf(sDateTime);
                        }
                        catch (ParseException e)
                        {
                            if (log.isDebugEnabled())
                                log.debug(
                                    "convertValueToSQLTimestamp",
                                    "Timestamp is not of the format yyyyMMddHHmm or yyyy-MM-dd HH:mm:ss",
                                    value);
                            handleException(e, "Error converting timestamp", context);
                        }
                        catch (RuntimeException e)
                        {
                            if (log.isDebugEnabled())
                                log.debug(
                                    "convertValueToSQLTimestamp",
                                    "Timestamp is not of the format yyyyMMddHHmm or yyyy-MM-dd HH:mm:ss",
                                    value);
                            handleException(e, "Error converting timestamp", context);
                        }
                    }
                    else
                        if (value instanceof Calendar)
                        {
                            Calendar calendarValue = (Calendar) value;

                            // get the year from the calendar object
                            String hms = Integer.toString(calendarValue.get(Calendar.YEAR));
                            hms = hms + "-";
                            // get the month from the calendar object
                            String m = Integer.toString(calendarValue.get(Calendar.MONTH) + 1);
                            if (m.length() < 2)
                            {
                                hms = hms + "0" + m;
                            }
                            else
                            {
                                hms = hms + m;
                            }
                            hms = hms + "-";
                            // get the day of month from the calendar object
                            String day = Integer.toString(calendarValue.get(Calendar.DAY_OF_MONTH));
                            if (day.length() < 2)
                            {
                                hms = hms + "0" + day;
                            }
                            else
                            {
                                hms = hms + day;
                            }
                            hms = hms + " ";
                            // hours
                            hms = hms + Integer.toString(calendarValue.get(Calendar.HOUR_OF_DAY));
                            hms = hms + ":";
                            // minutes
                            String minute = Integer.toString(calendarValue.get(Calendar.MINUTE));
                            if (minute.length() < 2)
                            {
                                hms = hms + "0" + minute;
                            }
                            else
                            {
                                hms = hms + minute;
                            }
                            hms = hms + ":";
                            // seconds 
                            String second = Integer.toString(calendarValue.get(Calendar.SECOND));
                            if (second.length() < 2)
                            {
                                hms = hms + "0" + second;
                            }
                            else
                            {
                                hms = hms + second;
                            }
                            sDateTime = hms;
                            convValue = java.sql.Timestamp.valueOf(sDateTime);
                        }
                        else
                            if (value instanceof java.util.Date)
                            {
                                java.util.Date dateValue = (java.util.Date) value;
                                // YYYY-MM-DD HH:MM:SS 
                                String STD_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
                                // java.util.Date, java.sql.Date included, is formatted to whole
                                // seconds, so milliseconds are dropped.
                                simpleTimestampFormat.applyPattern(STD_TIMESTAMP_FORMAT);
                                String dbTimestampValue = simpleTimestampFormat.format(dateValue);
                                convValue = java.sql.Timestamp.valueOf(dbTimestampValue);
                            }
        }

        if (log.isEntryExitEnabled())
            log.exiting(
                PznXMLInterpreter.class.getName(),
                "convertValueToSQLTimestamp",
                convValue);
                
        return convValue;
    }

    /**
     * True when the operator name contains 'not' in any letter case: notEqual, isNot, isNotAnyOf,
     * notIncludesAny and isNotEmpty qualify, and so does isBetweenButNotEqual through its
     * 'NotEqual' part; lessThan and includes do not.
     */
    protected boolean operationIsNegative(String operator)
    {
        return operator.toLowerCase().indexOf("not") != -1;
    }

    /** Returns the description for the interpreter subclass instance. */
    public String getDescription()
    {
        return null;
    }

    /**
     * Dispatches on the operator name, which is case-sensitive. The first two blocks align dates
     * inside list operands with the SQL type of the other side, then each operator goes to its
     * perform helper.
     */
    public boolean compare(Object leftSide, Object rightSide, String operator, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "compare", new Object[] { leftSide, rightSide, operator, context });

        // This check precedes the try block, so a missing operator raises IllegalArgumentException
        // directly instead of going through handleException.
        if (operator == null || "".equals(operator))
            throw new IllegalArgumentException("operation cannot be null or empty string");

        boolean ret = false;

        // dates in a list are converted to the SQL date type of the other side
        if (leftSide != null && (leftSide instanceof Collection || leftSide.getClass().isArray()))
        {
            // A Collection is copied to an array, converted, then written back by clearing and
            // refilling the caller's own collection; an array is converted in place. Either way
            // the caller's list ends up holding the converted dates.
            Object[] list = null;
            if (leftSide instanceof Collection)
            {
                list = ((Collection) leftSide).toArray();
            }
            else
            {
                list = (Object[]) leftSide;
            }
            for (int idxList = 0; idxList < list.length; idxList++)
            {
                // Only java.util.Date items are converted, and only when the other side is a
                // single SQL Date, Time or Timestamp; a list of java.util.Date items compared with
                // a java.sql.Date becomes a list of SQL Dates without time of day.
                if (list[idxList] instanceof java.util.Date)
                {
                    if (rightSide instanceof java.sql.Date)
                    {
                        list[idxList] = convertValueToSQLDate(list[idxList], context);
                    }
                    else
                        if (rightSide instanceof java.sql.Time)
                        {
                            list[idxList] = convertValueToSQLTime(list[idxList], context);
                        }
                        else
                            if (rightSide instanceof java.sql.Timestamp)
                            {
                                list[idxList] = convertValueToSQLTimestamp(list[idxList], context);
                            }
                }
            }
            if (leftSide instanceof Collection)
            {
                ((Collection) leftSide).clear();
                ((Collection) leftSide).addAll(Arrays.asList(list));
            }
            else
            {
                leftSide = list;
            }
        }
        // The right side gets the same treatment, driven by the type of the left side as it stands
        // after the first block.
        if (rightSide != null && (rightSide instanceof Collection || rightSide.getClass().isArray()))
        {
            Object[] list = null;
            if (rightSide instanceof Collection)
            {
                list = ((Collection) rightSide).toArray();
            }
            else
            {
                list = (Object[]) rightSide;
            }
            for (int idxList = 0; idxList < list.length; idxList++)
            {
                if (list[idxList] instanceof java.util.Date)
                {
                    if (leftSide instanceof java.sql.Date)
                    {
                        list[idxList] = convertValueToSQLDate(list[idxList], context);
                    }
                    else
                        if (leftSide instanceof java.sql.Time)
                        {
                            list[idxList] = convertValueToSQLTime(list[idxList], context);
                        }
                        else
                            if (leftSide instanceof java.sql.Timestamp)
                            {
                                list[idxList] = convertValueToSQLTimestamp(list[idxList], context);
                            }
                }
            }
            if (rightSide instanceof Collection)
            {
                ((Collection) rightSide).clear();
                ((Collection) rightSide).addAll(Arrays.asList(list));
            }
            else
            {
                rightSide = list;
            }
        }

        if (log.isDebugEnabled())
        {
            // Debug rendering only; arrays and collections are printed item by item, since an
            // array's own toString shows only a type and hash.
            String tmpLeft = "";
            if (leftSide != null)
            {
                tmpLeft = leftSide.toString();
            }
            String tmpRight = "";
            if (rightSide != null)
            {
                tmpRight = rightSide.toString();
            }
            if ((leftSide) != null && (leftSide instanceof Collection || leftSide.getClass().isArray()))
            {
                String tmpVals = "{";
                Object[] list = null;
                if (leftSide instanceof Collection)
                {
                    list = ((Collection) leftSide).toArray();
                }
                else
                {
                    list = (Object[]) leftSide;
                }

                for (int x = 0; x < list.length; x++)
                {
                    tmpVals += list[x] + " ";
                }
                tmpVals += "}";
                tmpLeft = tmpVals;
            }
            if ((rightSide) != null
                && (rightSide instanceof Collection || rightSide.getClass().isArray()))
            {
                Object[] list = null;
                if (rightSide instanceof Collection)
                {
                    list = ((Collection) rightSide).toArray();
                }
                else
                {
                    list = (Object[]) rightSide;
                }
                String tmpVals = "{";
                for (int x = 0; x < list.length; x++)
                {
                    tmpVals += list[x] + " ";
                }
                tmpVals += "}";
                tmpRight = tmpVals;
            }
            if (log.isDebugEnabled())
                log.debug("compare", "compare", new Object[] { tmpLeft, operator, tmpRight });
        }

        try
        {

            // Operators are tested in sequence, so the first match decides; includes and
            // includedIn each appear twice, with the String form tested before the general one.
            if (operator.equals("equal"))
            {
                ret = performEqual(leftSide, rightSide, context);
            }
            else
                if (operator.equals("notEqual"))
                {
                    ret = performNotEqual(leftSide, rightSide, context);
                }
                else
                    if (operator.equals("greaterThan"))
                    {
                        ret = performGreaterThan(leftSide, rightSide, context);
                    }
                    else
                        if (operator.equals("lessThan"))
                        {
                            ret = performLessThan(leftSide, rightSide, context);
                        }
                        else
                            if (operator.equals("greaterThanOrEqual"))
                            {
                                ret = performGreaterThanEqual(leftSide, rightSide, context);
                            }
                            else
                                if (operator.equals("lessThanOrEqual"))
                                {
                                    ret = performLessThanEqual(leftSide, rightSide, context);
                                }
                                else
                                    if (operator.equals("includes") && (leftSide instanceof String))
                                    {
                                        // string operands use a like match
                                        ret = performLike(leftSide, rightSide, false, context);

                                    }
                                    else
                                        if (operator.equals("includes"))
                                        {
                                            // includes with a non-String left side needs every
                                            // right value to be in the left list; includesAny
                                            // below needs only one.
                                            ret = performContains(leftSide, rightSide, true, context);

                                        }
                                        else
                                            if (operator.equals("includesAny"))
                                            {
                                                ret = performContains(leftSide, rightSide, false, context);
                                            }
                                            else if (operator.equals("notIncludesAny"))
                                            {
                                                // notIncludesAny is true when no right value is in
                                                // the left list, which includes an empty right list.
                                                ret = !performContains(leftSide, rightSide, false, context);
                                            }
                                            else
                                                if (operator.equals("includedIn") && (rightSide instanceof String))
                                                {
                                                    // string operands use a like match
                                                    ret = performLike(leftSide, rightSide, true, context);

                                                }
                                                else
                                                    if (operator.equals("includedIn"))
                                                    {
                                                        // includedIn on lists swaps the sides, so every left
                                                        // value must be present in the right list.
                                                        ret = performContains(rightSide, leftSide, true, context);

                                                    }
                                                    else
                                                    // a between operation without a range is false
                                                    if ((operator.equals("isBetween") || operator.equals("isBetweenButNotEqual")) && rightSide == null)
                                                    {
                                                        // A null right side makes both range operators false
                                                        // whatever the left side, before any cast.
                                                        ret = false;
                                                    }
                                                    else
                                                        if (operator.equals("isBetween") && rightSide instanceof List)
                                                        {
                                                            // A List right side, as handleQuantifiable builds
                                                            // from two value elements, supplies the floor at
                                                            // index 0 and the ceiling at index 1; any further
                                                            // elements are ignored.
                                                            ret = performRange((Comparable) leftSide, ((List) rightSide).get(0), ((List) rightSide).get(1), context);
                                                        }
                                                        else
                                                            if (operator.equals("isBetweenButNotEqual") && rightSide instanceof List)
                                                            {
                                                                ret = performRangeNonInclusive(leftSide, ((List) rightSide).get(0), ((List) rightSide).get(1), context);
                                                            }
                                                            else
                                                                if (operator.equals("isBetween") && rightSide.getClass().isArray())
                                                                {
                                                                    // range values hold the floor and the ceiling
                                                                    ret = performRange(leftSide, ((Object[]) rightSide)[0], ((Object[]) rightSide)[1], context);
                                                                }
                                                                else
                                                                    if (operator.equals("isBetweenButNotEqual") && rightSide.getClass().isArray())
                                                                    {
                                                                        ret = performRangeNonInclusive(leftSide, ((Object[]) rightSide)[0], ((Object[]) rightSide)[1], context);
                                                                    }
                                                                    else if (operator.equals("is"))
                                                                    {
                                                                        // is and isAnyOf use performContains with all or
                                                                        // any, and isNot and isNotAnyOf negate them; isAnyOf
                                                                        // with 'b' against {'a', 'b'} is true.
                                                                        ret = performContains(leftSide, rightSide, true, context);

                                                                    }
                                                                    else if (operator.equals("isAnyOf"))
                                                                    {
                                                                        ret = performContains(leftSide, rightSide, false, context);

                                                                    }
                                                                    else if (operator.equals("isNot"))
                                                                    {
                                                                        ret = !performContains(leftSide, rightSide, true, context);

                                                                    }
                                                                    else if (operator.equals("isNotAnyOf"))
                                                                    {
                                                                        ret = !performContains(leftSide, rightSide, false, context);

                                                                    }
                                                                    else
                                                                        if (operator.equals("isEmpty"))
                                                                        {
                                                                            // isEmpty and isNotEmpty look only at the left side.
                                                                            ret = performIsEmpty(leftSide);

                                                                        }
                                                                        else
                                                                            if (operator.equals("isNotEmpty"))
                                                                            {
                                                                                ret = !performIsEmpty(leftSide);

                                                                            }
                                                                            else
                                                                            {
                                                                                // the operator is not defined
                                                                                throw new PersonalizationException("valid operation not found operation:" + operator);
                                                                            }

        }
        catch (Throwable e)
        {
            // A PersonalizationException, the unknown-operator one above included, passes through
            // handleException unchanged; anything else is wrapped with an empty message.
            handleException(e, "", context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "compare", new Boolean(ret));
            
        return ret;
    }

    /* Returns true if the left side contains all (matchAll) or any of the right side values */
    protected boolean performContains(Object leftSide, Object rightSide, boolean matchAll, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performContains");

        boolean ret = false;

        try
        {

            // Arrays are copied into new ArrayLists before any test; no test below changes either
            // side.
            if (rightSide != null && rightSide.getClass().isArray())
            {
                List rightSidecArrayList = new ArrayList();
                for (int rightSC = 0; rightSC < ((Object[]) rightSide).length; rightSC++)
                {
                    rightSidecArrayList.add(((Object[]) rightSide)[rightSC]);
                }
                rightSide = rightSidecArrayList;
            }

            if (leftSide != null && leftSide.getClass().isArray())
            {
                List leftSidecArrayList = new ArrayList();
                for (int leftSC = 0; leftSC < ((Object[]) leftSide).length; leftSC++)
                {
                    leftSidecArrayList.add(((Object[]) leftSide)[leftSC]);
                }
                leftSide = leftSidecArrayList;
            }

            // matchAll with a list left side: a list right side must be wholly contained and a
            // single right value must be an element. {'a','b','c'} with {'a','c'} is true, with
            // {'a','x'} false, and with an empty right list true, since containsAll of nothing
            // holds.
            if (matchAll)
            {
                if (leftSide != null && leftSide instanceof Collection)
                {
                    if (rightSide != null && rightSide instanceof Collection)
                    {
                        ret = ((Collection) leftSide).containsAll((Collection) rightSide);
                    }
                    else
                        if (rightSide != null && rightSide instanceof Object[])
                        {
                            ret =
                                ((Collection) leftSide).containsAll(
                                    Arrays.asList((Object[]) rightSide));
                                    
                        }
                        else
                        {
                            ret = ((Collection) leftSide).contains(rightSide);
                        }
                }
                else
                {
                    if (leftSide != null)
                    {
                        // A single left value is compared by equals with the right side as a
                        // whole, with no type normalization, so Integer 5 does not match the
                        // String '5'.
                        ret = leftSide.equals(rightSide);
                    }
                    else
                    {
                        // Two nulls match; null against a non-null value does not.
                        ret = (leftSide == rightSide);
                    }
                }
            }
            else
            {
                // the left side can be an Object
                if (leftSide != null && leftSide instanceof Collection)
                {
                    // True when the two sides share an item; the left Collection is left as it
                    // is. An empty overlap, including an empty right side, gives false.
                    if (rightSide != null && rightSide instanceof Collection)
                    {
                        ret = !Collections.disjoint((Collection) leftSide, (Collection) rightSide);
                    }
                    else
                        if (rightSide != null && rightSide instanceof Object[])
                        {
                            ret = !Collections.disjoint((Collection) leftSide, Arrays.asList((Object[]) rightSide));
                        }
                        else
                        {
                            // right side is an Object
                            ret = ((Collection) leftSide).contains(rightSide);
                        }
                }
                else
                {
                    // A single left value matches when the right list holds an equal element, as
                    // 'b' does against {'a', 'b'}.
                    if (rightSide != null && rightSide instanceof Collection)
                    {
                        // right side is a collection
                        ret = ((Collection) rightSide).contains(leftSide);
                    }
                    else
                        if (rightSide != null && rightSide instanceof Object[])
                        {
                            ret = Arrays.asList((Object[]) rightSide).contains(leftSide);
                        }
                        else
                        {
                            // right side is an Object
                            if (leftSide != null)
                            {
                                ret = leftSide.equals(rightSide);
                            }
                            else
                            {
                                ret = (leftSide == rightSide);
                            }
                        }
                }
            }
        }
        catch (java.lang.RuntimeException runtimeException)
        {
            if (log.isDebugEnabled())
                log.debug(
                    "performContains",
                    "An error occurred processing a comparison",
                    new Object[] { ruleName, leftSide, rightSide });
            // Runtime failures, such as an equals implementation throwing, are wrapped with the
            // rule name in the message.
            handleException(
                runtimeException,
                "An error occurred processing a comparison in rule " + ruleName,
                context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performContains", new Boolean(ret));
            
        return ret;
    }

    /* Returns true if the value is null or an empty collection, array or string */
    protected boolean performIsEmpty(Object leftSide) throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performIsEmpty");

        boolean ret = false;

        // null counts as empty. Any other type, such as Integer 0 or a Boolean, is never empty,
        // and an array must hold objects since it is cast to Object[].
        if (leftSide == null)
        {
            ret = (leftSide == null);
        }
        else if( leftSide instanceof Collection)
        {
            Collection leftSideVector = (Collection) leftSide;
            ret = leftSideVector.isEmpty();                
        }
        else if (leftSide.getClass().isArray())
        {
            ret = ((Object[]) leftSide).length < 1;
        }
        else if( leftSide instanceof String)
        {
            ret = ((String) leftSide).length() < 1;
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performIsEmpty", new Boolean(ret));

        return ret;
    }

    /* Equality comparison: compareTo for Comparable left sides, equals() otherwise. */
    protected boolean performEqual(Object leftSide, Object rightSide, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performEqual");

        // An array on either side means any item equal: the list is compared item by item through
        // compare and the first true wins. Equality is symmetric, so a right-side array keeps the
        // same operator.
        boolean ret = false;

        // if leftSide is a list 
        if (leftSide != null && leftSide.getClass().isArray())
        {
            // process pair-wise for each of the list
            return performNestedListComparison(
                leftSide,
                rightSide,
                "equal",
                context);
        }
        else
            if (rightSide != null && rightSide.getClass().isArray())
            {
                // process pair-wise for each of the list
                return performNestedListComparison(
                    rightSide,
                    leftSide,
                    "equal",
                    context);
            }

        try
        {
            // Unlike classes are normalized first: Integer 5 and String '5' both become Integer 5
            // and are equal; Integer 5 and Double 5.0 become BigDecimal 5 and 5.0; Boolean TRUE
            // and 'yes' are equal.
            if (leftSide != null && rightSide != null)
            {
                // operands of different classes are normalized first
                if (!(leftSide.getClass().isAssignableFrom(rightSide.getClass())))
                {
                    Object[] normalizedOperands =
                        normalizeForComparison(leftSide, rightSide);
                    leftSide = normalizedOperands[0];
                    rightSide = normalizedOperands[1];
                }
                if (leftSide instanceof Comparable)
                {
                    // compareTo is used for Comparables, so BigDecimal values that differ only in
                    // scale, such as 2.0 and 2.00, count as equal.
                    ret = (0 == ((Comparable) leftSide).compareTo(rightSide));
                }
                else
                {
                    ret = leftSide.equals(rightSide);
                }
            }
            else
            {
                // With a null side, only two nulls are equal.
                ret = (leftSide == rightSide);
            }
        }
        catch (java.lang.RuntimeException runtimeException)
        {
            if (log.isDebugEnabled())
                log.debug(
                    "performEqual",
                    "An error occurred processing a comparison",
                    new Object[] { ruleName, leftSide, rightSide });
            handleException(
                runtimeException,
                "An error occurred processing a comparison in rule " + ruleName,
                context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performEqual", new Boolean(ret));
            
        return ret;
    }

    /* Returns true if the left side is greater than the right side, using Comparable.compareTo */
    protected boolean performGreaterThan(Object leftSide, Object rightSide, RequestContext context)
        throws PersonalizationException
    {
        // A left array is true when any item is greater. A right array is turned around: each
        // right item is tested with lessThan against the left side, which asks the same question.
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performGreaterThan");

        // if leftSide is a list 
        if (leftSide != null && leftSide.getClass().isArray())
        {
            // process pair-wise for each of the list
            return performNestedListComparison(
                leftSide,
                rightSide,
                "greaterThan",
                context);
        }
        else
            if (rightSide != null && rightSide.getClass().isArray())
            {
                // process pair-wise for each of the list
                return performNestedListComparison(
                    rightSide,
                    leftSide,
                    "lessThan",
                    context);
            }

        boolean ret = false;

        // A null or non-Comparable left side gives false without error. After normalization
        // Integer 7 against '5' compares Integer 7 with Integer 5 and is true; Integer 5 against
        // '5.5' falls back to BigDecimal and is false.
        if (leftSide != null && leftSide instanceof Comparable)
        {
            try
            {
                // leftSide and rightSide could be different types
                if (rightSide != null)
                    if (!(leftSide.getClass().isAssignableFrom(rightSide.getClass())))
                    {
                        Object[] normalizedOperands =
                            normalizeForComparison(leftSide, rightSide);
                        leftSide = normalizedOperands[0];
                        rightSide = normalizedOperands[1];
                    }
                // A ClassCastException from compareTo, for operands that stay of unrelated
                // classes, goes to handleException through the catch below.
                ret = (((Comparable) leftSide).compareTo(rightSide) > 0);
            }
            catch (java.lang.RuntimeException runtimeException)
            {
                if (log.isDebugEnabled())
                    log.debug(
                        "performGreaterThan",
                        "An error occurred processing a comparison",
                        new Object[] { ruleName, leftSide, rightSide });
                handleException(
                    runtimeException,
                    "An error occurred processing a comparison in rule " + ruleName,
                    context);
            }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performGreaterThan", new Boolean(ret));
            
        return ret;
    }

    /* Returns true if the left side is greater than or equal to the right side */
    protected boolean performGreaterThanEqual(
        Object leftSide,
        Object rightSide,
        RequestContext context)
        throws PersonalizationException
    {
        // Array handling mirrors performGreaterThan, with lessThanOrEqual used when the right side
        // is the array.
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performGreaterThanEqual");

        // if leftSide is a list 
        if (leftSide != null && leftSide.getClass().isArray())
        {
            // process pair-wise for each of the list
            return performNestedListComparison(
                leftSide,
                rightSide,
                "greaterThanOrEqual",
                context);
        }
        else
            if (rightSide != null && rightSide.getClass().isArray())
            {
                // process pair-wise for each of the list
                return performNestedListComparison(
                    rightSide,
                    leftSide,
                    "lessThanOrEqual",
                    context);
            }

        boolean ret = false;

        // A null right side fails at getClass and ends in handleException; a null or
        // non-Comparable left side gives false.
        if (leftSide != null && leftSide instanceof Comparable)
        {
            try
            {
                // two different types 
                if (!(leftSide.getClass().isAssignableFrom(rightSide.getClass())))
                {
                    Object[] normalizedOperands = normalizeForComparison(leftSide, rightSide);
                    leftSide = normalizedOperands[0];
                    rightSide = normalizedOperands[1];
                }

                // Perform the comparison
                ret = (((Comparable) leftSide).compareTo(rightSide) >= 0);
            }
            catch (java.lang.RuntimeException runtimeException)
            {
                if (log.isDebugEnabled())
                    log.debug(
                        "performGreaterThanEqual",
                        "An error occurred processing a comparison",
                        new Object[] { ruleName, leftSide, rightSide });
                handleException(
                    runtimeException,
                    "An error occurred processing a comparison in rule " + ruleName,
                    context);
            }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performGreaterThanEqual", new Boolean(ret));
            
        return ret;
    }

    /* Returns true if the left side is less than the right side */
    protected boolean performLessThan(Object leftSide, Object rightSide, RequestContext context)
        throws PersonalizationException
    {
        // Array handling mirrors performGreaterThan, with greaterThan used when the right side is
        // the array.
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performLessThan");

        // if leftSide is a list 
        if (leftSide != null && leftSide.getClass().isArray())
        {
            // process pair-wise for each of the list
            return performNestedListComparison(
                leftSide,
                rightSide,
                "lessThan",
                context);
        }
        else
            if (rightSide != null && rightSide.getClass().isArray())
            {
                // process pair-wise for each of the list
                return performNestedListComparison(
                    rightSide,
                    leftSide,
                    "greaterThan",
                    context);
            }

        boolean ret = false;

        // A null or non-Comparable left side gives false without error.
        if (leftSide != null && leftSide instanceof Comparable)
        {
            try
            {
                if (!(leftSide.getClass().isAssignableFrom(rightSide.getClass())))
                {
                    Object[] normalizedOperands = normalizeForComparison(leftSide, rightSide);
                    leftSide = normalizedOperands[0];
                    rightSide = normalizedOperands[1];
                }

                // Strings compare by code point, so 'apple' is less than 'banana', and 'B' is less
                // than 'a' because upper-case letters have smaller codes.
                ret = (((Comparable) leftSide).compareTo(rightSide) < 0);
            }
            catch (java.lang.RuntimeException runtimeException)
            {
                if (log.isDebugEnabled())
                    log.debug(
                        "performLessThan",
                        "An error occurred processing a comparison",
                        new Object[] { ruleName, leftSide, rightSide });
                handleException(
                    runtimeException,
                    "An error occurred processing a comparison in rule " + ruleName,
                    context);
            }
        }
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performLessThan", new Boolean(ret));
            
        return ret;
    }

    /* Returns true if the left side is less than or equal to the right side */
    protected boolean performLessThanEqual(
        Object leftSide,
        Object rightSide,
        RequestContext context)
        throws PersonalizationException
    {
        // Array handling mirrors the other relational helpers, with greaterThanOrEqual used when
        // the right side is the array.
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performLessThanEqual");

        // if leftSide is a list 
        if (leftSide != null && leftSide.getClass().isArray())
        {
            // process pair-wise for each of the list
            return performNestedListComparison(
                leftSide,
                rightSide,
                "lessThanOrEqual",
                context);
        }
        else
            if (rightSide != null && rightSide.getClass().isArray())
            {
                // process pair-wise for each of the list
                return performNestedListComparison(
                    rightSide,
                    leftSide,
                    "greaterThanOrEqual",
                    context);
            }

        boolean ret = false;

        if (leftSide != null && leftSide instanceof Comparable)
        {
            try
            {
                if (!(leftSide.getClass().isAssignableFrom(rightSide.getClass())))
                {
                    Object[] normalizedOperands = normalizeForComparison(leftSide, rightSide);
                    leftSide = normalizedOperands[0];
                    rightSide = normalizedOperands[1];
                }

                // Equal values pass; Integer 5 against Long 5 becomes BigDecimal on both sides and
                // is true.
                ret = (((Comparable) leftSide).compareTo(rightSide) <= 0);
            }
            catch (java.lang.RuntimeException runtimeException)
            {
                if (log.isDebugEnabled())
                    log.debug(
                        "performLessThanEqual",
                        "An error occurred processing a comparison",
                        new Object[] { ruleName, leftSide, rightSide });
                handleException(
                    runtimeException,
                    "An error occurred processing a comparison in rule " + ruleName,
                    context);
            }
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performLessThanEqual", new Boolean(ret));
            
        return ret;
    }

    /* Like match of strings, the pattern may start and/or end with a % wildcard */
    protected boolean performLike(Object leftSide, Object rightSide, boolean inverse, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performLike");

        boolean ret = false;

        // Both sides must be non-null for a match; with a null side the result is true only when
        // both are null.
        if (leftSide != null && rightSide != null)
        {
            if (leftSide instanceof String && rightSide instanceof String)
            {
                // when inverse the left side is the pattern and the right side the text
                if (inverse)
                {
                    //switch the local operands..
                    Object temp = leftSide;
                    leftSide = rightSide;
                    rightSide = temp;
                }

                // % is special only at the very start or end: '%abc%' finds abc anywhere, '%abc'
                // needs it at the end, 'abc%' at the start, and a pattern without % is also a
                // substring test, so 'abc' matches 'xxabcxx'. Matching is case-sensitive and an
                // inner % is literal.
                if (((String) rightSide).startsWith("%") && ((String) rightSide).endsWith("%"))
                {
                    ret =
                        ((String) leftSide).indexOf(
                            ((String) rightSide).substring(1, ((String) rightSide).length() - 1))
                            >= 0;
                }
                else
                    if (((String) rightSide).startsWith("%"))
                    {
                        ret = ((String) leftSide).endsWith(((String) rightSide).substring(1));
                    }
                    else
                        if (((String) rightSide).endsWith("%"))
                        {
                            ret =
                                ((String) leftSide).startsWith(
                                    ((String) rightSide).substring(
                                        0,
                                        ((String) rightSide).length() - 1));
                        }
                        else
                        {
                            ret = ((String) leftSide).indexOf((String) rightSide) >= 0;
                        }
            }
            else
                // match each item of the list until one matches
                if (leftSide.getClass().isArray())
                {

                    // A list left side is scanned until the first match, and each item must be a
                    // String. With inverse the items are patterns tried against the right-side
                    // text.
                    for (int i = 0;
                        i < ((Object[]) leftSide).length && ret == false;
                        i++)
                    {
                        if (inverse)
                        {
                            // the list items are the patterns
                            if (((String) ((Object[]) leftSide)[i]).startsWith("%")
                                && ((String) ((Object[]) leftSide)[i]).endsWith("%"))
                            {
                                ret =
                                    ((String) rightSide).indexOf(
                                        ((String) ((Object[]) leftSide)[i]).substring(
                                            1,
                                            ((String) ((Object[]) leftSide)[i]).length() - 1))
                                        >= 0;
                            }
                            else
                                if (((String) ((Object[]) leftSide)[i]).startsWith("%"))
                                {
                                    ret =
                                        ((String) rightSide).endsWith(
                                            ((String) ((Object[]) leftSide)[i]).substring(1));
                                }
                                else
                                    if (((String) ((Object[]) leftSide)[i]).endsWith("%"))
                                    {
                                        ret =
                                            ((String) rightSide).startsWith(
                                                ((String) ((Object[]) leftSide)[i]).substring(
                                                    0,
                                                    ((String) ((Object[]) leftSide)[i]).length() - 1));
                                    }
                                    else
                                    {
                                        ret = ((String) rightSide).indexOf((String) ((Object[]) leftSide)[i]) >= 0;
                                    }
                        }
                        else
                        {
                            // Without inverse the right side is the single pattern and each list
                            // item is the text.
                            if (((String) rightSide).startsWith("%") && ((String) rightSide).endsWith("%"))
                            {
                                ret =
                                    ((String) ((Object[]) leftSide)[i]).indexOf(
                                        ((String) rightSide).substring(
                                            1,
                                            ((String) rightSide).length() - 1))
                                        >= 0;
                            }
                            else
                                if (((String) rightSide).startsWith("%"))
                                {
                                    ret = ((String) ((Object[]) leftSide)[i]).endsWith(((String) rightSide).substring(1));
                                }
                                else
                                    if (((String) rightSide).endsWith("%"))
                                    {
                                        ret =
                                            ((String) ((Object[]) leftSide)[i]).startsWith(
                                                ((String) rightSide).substring(0, ((String) rightSide).length() - 1));
                                    }
                                    else
                                    {
                                        ret = ((String) ((Object[]) leftSide)[i]).indexOf((String) rightSide) >= 0;
                                    }
                        }
                    }
                }
                else
                {
                    // Other combinations, such as a String pattern against a number, give false
                    // and leave only a debug message.
                    if (log.isDebugEnabled())
                        log.debug(
                            "performLike",
                            "Like operation called with non-String operands",
                            new Object[] { leftSide.getClass().getName(), rightSide.getClass().getName()});
                }
        }
        else
        {
            ret = (leftSide == rightSide);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performLike", new Boolean(ret));
            
        return ret;
    }

    /**
     * Existential test: true as soon as one item satisfies the operation against rightSide through
     * compare, false for an empty array. Since compare is used, an item that is itself an array
     * recurses, and each item gets compare's date alignment and normalization.
     */
    protected boolean performNestedListComparison(
        Object leftSideList,
        Object rightSide,
        String operation,
        RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performNestedListComparison");

        boolean ret = false;

        try
        {
            // leftSideList must be an Object[]; every caller passes a value for which
            // getClass().isArray() was true, and an array of primitives would fail this cast.
            for (int mapIterator = 0; mapIterator < ((Object[]) leftSideList).length; mapIterator++)
            {
                ret =
                    compare(((Object[]) leftSideList)[mapIterator], rightSide, operation, context);
                if (ret == true)
                {
                    return ret; // the predicate has been shown to be true.  
                }
            }
        }
        catch (java.lang.RuntimeException runtimeException)
        {
            if (log.isDebugEnabled())
                log.debug(
                    "performNestedListComparison",
                    "An error occurred processing a comparison",
                    new Object[] { ruleName, leftSideList, rightSide });
            handleException(
                runtimeException,
                "An error occurred processing a comparison in rule " + ruleName,
                context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performNestedListComparison", new Boolean(ret));
            
        return ret;
    }

    /**
     * Floor and ceiling are packed into a new two-element array so that compare sends each item to
     * the array branch of isBetween or isBetweenButNotEqual; items {1, 5} between 3 and 8 is true
     * through item 5.
     */
    protected boolean performNestedListComparison(
        Object leftSideList,
        Object rightSideFloor,
        Object rightSideCeiling,
        String operation,
        RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performNestedListComparison");

        boolean ret = false;
        try
        {
            for (int mapIterator = 0; mapIterator < ((Object[]) leftSideList).length; mapIterator++)
            {
                ret =
                    compare(
                        ((Object[]) leftSideList)[mapIterator],
                        new Object[] { rightSideFloor, rightSideCeiling },
                        operation,
                        context);
                // the predicate has been shown to be true.  
                if (ret == true)
                {
                    return ret;
                }
            }
        }
        catch (java.lang.RuntimeException runtimeException)
        {
            if (log.isDebugEnabled())
                log.debug(
                    "performNestedListComparison",
                    "An error occurred processing a comparison",
                    new Object[] { ruleName, leftSideList, rightSideFloor, rightSideCeiling });
            handleException(
                runtimeException,
                "An error occurred processing a comparison in rule " + ruleName,
                context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performNestedListComparison", new Boolean(ret));
            
        return ret;
    }

    /* Returns true if the property value does not equal the right side */
    protected boolean performNotEqual(Object leftSide, Object rightSide, RequestContext context)
        throws PersonalizationException
    {
        // For arrays the result is true when any item differs: {1, 2} notEqual 1 is true because
        // of 2, so on lists this is not the negation of performEqual.
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performNotEqual");

        // if leftSide is a list 
        if (leftSide != null && leftSide.getClass().isArray())
        {
            // process pair-wise for each of the list
            return performNestedListComparison(
                leftSide,
                rightSide,
                "notEqual",
                context);
        }
        else
            if (rightSide != null && rightSide.getClass().isArray())
            {
                // process pair-wise for each of the list
                return performNestedListComparison(
                    rightSide,
                    leftSide,
                    "notEqual",
                    context);
            }

        boolean ret = false;
        
        try
        {
            // Same normalization as performEqual; with a null side the result is true unless both
            // sides are null.
            if (leftSide != null && rightSide != null)
            {
                if (!(leftSide.getClass().isAssignableFrom(rightSide.getClass())))
                {
                    Object[] normalizedOperands =
                        normalizeForComparison(leftSide, rightSide);
                    leftSide = normalizedOperands[0];
                    rightSide = normalizedOperands[1];
                }
                if (leftSide instanceof Comparable)
                {
                    // Integer 5 against '5' is false here, since normalization makes both Integer
                    // 5.
                    ret = (0 != ((Comparable) leftSide).compareTo(rightSide));
                }
                else
                {
                    ret = !leftSide.equals(rightSide);
                }
            }
            else
            {
                ret = (leftSide != rightSide);
            }
        }
        catch (java.lang.RuntimeException runtimeException)
        {
            if (log.isDebugEnabled())
                log.debug(
                    "performNotEqual",
                    "An error occurred processing a comparison",
                    new Object[] { ruleName, leftSide, rightSide });
            handleException(
                runtimeException,
                "An error occurred processing a comparison in rule " + ruleName,
                context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performNotEqual", new Boolean(ret));
            
        return ret;
    }

    /* return whether the value of the left hand side is between the two right hand side values, inclusive */
    protected boolean performRange(Object leftSide, Object rightFloor, Object rightCeiling, RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performRange", new Object[] {leftSide, rightFloor, rightCeiling, context});

        boolean ret = false;

        Object param1 = null;
        Object param2 = null;
        
        // With any null among the three, the result rests on reference equality: true only when
        // all three are the same reference, such as all null.
        if (leftSide != null && rightFloor != null && rightCeiling != null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("performRange", "leftSide.getClass()", (leftSide.getClass()));
                log.debug("performRange", "rightSide1.getClass()", (rightFloor.getClass()));
                log.debug("performRange", "rightSide2.getClass()", (rightCeiling.getClass()));
            }
            // An array left side is true when any of its items lies in the range.
            if (leftSide.getClass().isArray())
            {
                ret =
                    performNestedListComparison(
                        leftSide,
                        rightFloor,
                        rightCeiling,
                        "isBetween",
                        context);
            }
            else
            {
                // The three values are normalized together so they share one class: Integer 5,
                // Long 1 and String '10' all become BigDecimal.
                Object[] params = normalizeForComparison(new Object[] { leftSide, rightFloor, rightCeiling });
                param1 = params[0];
                param2 = params[1];
                Object param3 = params[2];
                if (param1 instanceof Comparable)
                {

                    // Bounds count as inside: 5 against 1 and 10, or against 10 and 1, is true,
                    // and 10 against 1 and 10 is also true.
                    Comparable comperableParam1 = (Comparable) param1;

                    // the range bounds may be given in either order
                    if (comperableParam1.compareTo(param2) >= 0 && comperableParam1.compareTo(param3) <= 0)
                    {
                        ret = true;
                    }
                    else
                        if (comperableParam1.compareTo(param2) <= 0 && comperableParam1.compareTo(param3) >= 0)
                        {
                            ret = true;
                        }
                        else
                        {
                            ret = false;
                        }
                }
                else
                {
                    // A non-Comparable left side logs an error and falls back to requiring all
                    // three values to be equal.
                    log.error(
                        PznXMLInterpreter.class.getName(),
                        "performRange",
                        "left side must be comparable for perform range operation",
                        null);
                    ret = param1.equals(param2) && param2.equals(param3);
                }
            }
        }
        else
        {
            ret = (leftSide == rightFloor && rightFloor == rightCeiling);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performRange", Boolean.valueOf(ret));
            
        return ret;
    }

    /* Returns true if the property value is between the two specified values but not including either value */
    protected boolean performRangeNonInclusive(
        Object leftSide,
        Object rightSide1,
        Object rightSide2,
        RequestContext context)
        throws PersonalizationException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "performRangeNonInclusive");

        // A null left side or bound gives false, whereas performRange gives true when all three
        // are null.
        boolean ret = false;

        // if leftSide is a list 
        if (leftSide != null && leftSide.getClass().isArray())
        {
            // compare each list item with the range
            ret =
                performNestedListComparison(
                    leftSide,
                    rightSide1,
                    rightSide2,
                    "isBetweenButNotEqual",
                    context);
        }
        else
            if (leftSide != null && rightSide1 != null && rightSide2 != null)
            {
                try
                {

                    // Both ends are excluded: 5 between 1 and 10 is true, 10 between 1 and 10 is
                    // false, and 5 between 10 and 1 is true.
                    if (leftSide instanceof Comparable)
                    {
                        //Normalize the operands to be of similar type.
                        Object[] params = normalizeForComparison(new Object[] { leftSide, rightSide1, rightSide2 });
                        leftSide = params[0];
                        rightSide1 = params[1];
                        rightSide2 = params[2];
                        
                        // the range bounds may be given in either order
                        ret =
                            ((((Comparable) leftSide).compareTo(rightSide1) > 0)
                                && (((Comparable) leftSide).compareTo(rightSide2) < 0))
                                || (((Comparable) leftSide).compareTo(rightSide1) < 0)
                                && (((Comparable) leftSide).compareTo(rightSide2) > 0);
                    }
                    else
                    {
                        // A non-Comparable left side leaves the result false and logs an error.
                        log.error(
                            PznXMLInterpreter.class.getName(),
                            "performRangeNonInclusive",
                            "left side must be comparable for perform range operation",
                            null);
                    }
                }
                catch (java.lang.RuntimeException runtimeException)
                {
                    if (log.isDebugEnabled())
                        log.debug(
                            "performRangeNonInclusive",
                            "An error occurred processing a comparison",
                            new Object[] { ruleName, leftSide, rightSide1, rightSide2 });
                    handleException(
                        runtimeException,
                        "An error occurred processing a comparison in rule " + ruleName,
                        context);
                }

            }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "performRangeNonInclusive", new Boolean(ret));
            
        return ret;
    }

    /**
     * Apply the same normalization rules as are applied to a pair of values, but to a tuple and assume that
     * they all will be combined as the same unit. 
     */
    protected static Object[] normalizeForComparison(Object[] params)
        throws UnsupportedComparisonException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "normalizeForComparison", params);

        // Neighbours are normalized pairwise from left to right, so a conversion can spread along
        // the tuple.
        for (int paramIter = 0; paramIter < (params.length - 1); paramIter++)
        {
            Object[] tempParams =
                normalizeForComparison(params[paramIter], params[paramIter + 1]);
            params[paramIter] = tempParams[0];
            params[paramIter + 1] = tempParams[1];
        }
        // If the first and last values still differ in class, each earlier value is normalized
        // again against the last. For {Integer 5, Integer 1, Long 10} the first pass leaves 5 as
        // Integer and turns 1 and 10 into BigDecimal; the second pass turns 5 into BigDecimal, so
        // all three match.
        if (params.length > 2 && params[0].getClass() != params[params.length - 1].getClass())
        {
            for (int paramIter = 0; paramIter < (params.length - 1); paramIter++)
            {
                params[paramIter] =
                    normalizeForComparison(params[paramIter], params[params.length - 1])[0];
            }
        }
        
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "normalizeForComparison", params);
            
        // The array passed in is changed in place and returned; with three or more values its
        // first element must be non-null, since getClass is called on it outside any catch.
        return params;
    }

    /**
     * leftSide and rightSide could be different types - attempt to normalize them
     *  <ul>
     *  <li> For a Boolean left side a String right side becomes TRUE if it is "true", "yes" or "on", otherwise FALSE
     *  <li> Numbers of different classes are both set to BigDecimal; a String right side is converted to the left side's number class
     *  <li> If leftSide is Timestamp then rightSide is set to Timestamp if it is a Date
     *  <li> If leftSide is Time then rightSide is set to Time if it is a Date other than a Timestamp
     *  <li> If leftSide is a String and rightSide is Character then rightSide is set to String
     *  <li> Otherwise the normalization is tried once with the sides swapped
     *  </ul>
     * A UnsupportedComparisonException is thrown if the condition should be disallowed.
     *     
     */
    protected static Object[] normalizeForComparison(Object leftSide, Object rightSide)
        throws UnsupportedComparisonException
    {
        // Allows one retry with the sides swapped when no rule applies to the left side's type.
        return normalizeForComparison(leftSide, rightSide, true);
    }
    /**
     * The retry passes false so it cannot swap again, and its results are swapped back, so element
     * 0 of the returned pair is always the left operand.
     */
    protected static Object[] normalizeForComparison(Object leftSide, Object rightSide, boolean reverse)
        throws UnsupportedComparisonException
    {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLInterpreter.class.getName(), "normalizeForComparison", new Object[] {leftSide, rightSide, Boolean.valueOf(reverse)});

        try
        {
            // Only the exact Boolean class on the left takes this rule, and only a String right
            // side is accepted: 'true', 'yes' and 'on' in any case become TRUE and every other
            // string, such as 'no' or 'maybe', becomes FALSE.
            if (leftSide.getClass() == Boolean.class)
            {
                if (rightSide.getClass() != String.class)
                {
                    throw new UnsupportedComparisonException(leftSide, rightSide);
                }
                else
                {
                    rightSide =
                        ((String) rightSide).equalsIgnoreCase("true")
                            || ((String) rightSide).equalsIgnoreCase("yes")
                            || ((String) rightSide).equalsIgnoreCase("on")
                            ? Boolean.TRUE
                            : Boolean.FALSE;
                }
            }
            else
                if (leftSide instanceof Number)
                {
                    // Two numbers of different classes both go through toString into BigDecimal,
                    // so Integer 5 and Double 5.5 give 5 and 5.5; numbers of the same class are
                    // left alone.
                    if (rightSide instanceof Number)
                    {
                        if (rightSide.getClass() != leftSide.getClass())
                        {
                            leftSide = new BigDecimal(leftSide.toString());
                            rightSide = new BigDecimal(rightSide.toString());

                        }
                    }
                    else
                        if (rightSide.getClass() != String.class)
                        {
                            throw new UnsupportedComparisonException(leftSide, rightSide);
                        }
                        else
                        {
                            // convert the String to the class of the left side
                            try
                            {
                                // A String right side is parsed as the left side's exact class, so
                                // '5' against a Long gives Long 5.
                                if (leftSide.getClass() == BigInteger.class)
                                {
                                    rightSide = new BigInteger((String) rightSide);
                                }
                                else if (leftSide.getClass() == Long.class)
                                {
                                    rightSide = Long.valueOf((String) rightSide);
                                }
                                else if (leftSide.getClass() == Integer.class)
                                {
                                    rightSide = Integer.valueOf((String) rightSide);
                                }
                                else if (leftSide.getClass() == Short.class)
                                {
                                    rightSide = Short.valueOf((String) rightSide);
                                }
                                else if (leftSide.getClass() == Byte.class)
                                {
                                    rightSide = Byte.valueOf((String) rightSide);
                                }
                                else if (leftSide.getClass() == Float.class)
                                {
                                    rightSide = Float.valueOf((String) rightSide);
                                }
                                else if (leftSide.getClass() == Double.class)
                                {
                                    rightSide = Double.valueOf((String) rightSide);
                                }
                                else if (leftSide.getClass() == BigDecimal.class)
                                {
                                    rightSide = new BigDecimal((String) rightSide);
                                }
                                else
                                {
                                    // other number classes are compared as BigDecimal
                                    leftSide = new BigDecimal(leftSide.toString());
                                    rightSide = new BigDecimal(rightSide.toString());
                                }

                            }
                            catch (NumberFormatException nfe)
                            {
                                // the String does not fit the left side's class, compare as BigDecimal
                                rightSide = new BigDecimal((String) rightSide);
                                // Integer 5 against '5.5' fails Integer.valueOf and ends as
                                // BigDecimal 5 and 5.5; a non-numeric string such as 'abc' also
                                // fails BigDecimal and becomes an UnsupportedComparisonException
                                // through the outer catch.
                                leftSide = new BigDecimal(leftSide.toString());
                            }

                        }
                }
                else
                    if (leftSide instanceof Timestamp)
                    {
                        // A Timestamp left side accepts only Date right sides, which are rebuilt
                        // as Timestamp from their milliseconds; a String or any other type is
                        // rejected.
                        if (!Date.class.isAssignableFrom(rightSide.getClass()))
                        {
                            if (rightSide.getClass() == String.class)
                            {
                                throw new UnsupportedComparisonException(leftSide, rightSide);
                            }
                            throw new UnsupportedComparisonException(leftSide, rightSide);
                        }
                        else
                        {
                            rightSide = new Timestamp(((Date) rightSide).getTime());
                            // A Timestamp subclass on the left is replaced by a plain Timestamp
                            // with the same milliseconds, so both sides end with exactly the
                            // Timestamp class.
                            if (Timestamp.class != leftSide.getClass())
                                leftSide = new Timestamp(((Timestamp) leftSide).getTime());
                        }
                    }
                    else
                        if (leftSide instanceof Time && !(rightSide instanceof Timestamp))
                        {
                            // A Time left side with a non-Timestamp Date right side rebuilds the
                            // right as Time from its milliseconds. A Time against a Timestamp
                            // skips this branch, and the swapped retry then makes both Timestamps.
                            if (!(rightSide instanceof Date))
                            {
                                if (rightSide.getClass() == String.class)
                                {
                                    throw new UnsupportedComparisonException(leftSide, rightSide);
                                }
                                throw new UnsupportedComparisonException(leftSide, rightSide);
                            }
                            else
                            {
                                rightSide = new Time(((Date) rightSide).getTime());
                                if (Time.class != leftSide.getClass())
                                    leftSide = new Time(((Time) leftSide).getTime());
                            }
                        }
                        else
                        {
                            // Any other kind of Date on the left refuses a non-Date right side.
                            if (leftSide instanceof Date && !(rightSide instanceof Date))
                            {
                                if (rightSide.getClass() == String.class)
                                {
                                    throw new UnsupportedComparisonException(
                                        leftSide,
                                        rightSide);
                                }
                                throw new UnsupportedComparisonException(leftSide, rightSide);
                            }
                            // A String against a Character turns the Character into a one-letter
                            // String; a Character against a String reaches this through the
                            // swapped call.
                            if (leftSide.getClass() == String.class
                                && rightSide.getClass() == Character.class)
                            {
                                rightSide = rightSide.toString();
                            }
                            else if (reverse) 
                            {
                                // When no rule matched, the swapped call lets the right side's
                                // type decide: a java.sql.Date against a Timestamp ends with both
                                // as Timestamp, and a String '5' against Integer 5 ends with both
                                // as Integer 5.
                                Object[] params = normalizeForComparison(rightSide, leftSide, false);
                                rightSide = params[0];
                                leftSide = params[1];
                            }
                        }
        }
        catch (RuntimeException e)
        {
            // Any runtime failure during conversion, such as NumberFormatException or a null left
            // side, is reported as an UnsupportedComparisonException carrying the cause.
            throw new UnsupportedComparisonException(leftSide, rightSide, e);
        }
        Object[] newOperands = new Object[] { leftSide, rightSide };
        
        if (log.isEntryExitEnabled())
            log.exiting(PznXMLInterpreter.class.getName(), "normalizeForComparison", newOperands);
            
        return newOperands;
    }
}
