package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceManager3;
import com.ibm.websphere.personalization.resources.ResourceManagerWrapper;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.personalization.service.feedback.beans.IAction;
import com.ibm.websphere.personalization.service.feedback.beans.ICategory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is an implementation of the PznXMLInterpreter class which evaluates
 * rules for attribute updates.
 */
public class PznXMLUpdateInterpreter extends PznXMLInterpreter
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - " +
                                            "All Rights reserved. " +
                                            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    //----------------------------WAS logger--------------------------------
    private static final Logger log = LogFactory.getLog( PznXMLUpdateInterpreter.class );

    // the resource collection named on the rule element
    private String resourceCollection;

    public Object[] evaluateXML(RequestContext context,
                                Map contextMap,
                                Map attributeMap)
       throws PersonalizationException {
      final String METHOD_NAME = "evaluateXML";
      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }
      //always evaluate the update xml regardless of what the
      //return value will be, since it updates values in context
      //objects and sets attributes for later use in the interpreter.

      Object[] retObject;

      // The rule element's first child must be the update element itself; any other node type
      // makes this cast throw ClassCastException.
      evaluateUpdateXML((org.w3c.dom.Element)getRuleElement().getFirstChild(),
                        attributeMap,
                        context);


      if (log.isEntryExitEnabled()) {
         retObject = null;
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, retObject );
      }

      // Update rules yield no result objects, so callers always get null, not an empty array. The
      // work done is the side effect on context objects and attributeMap.
      return null;
    }

    
    /**
     * evaluateUpdateXML method loops through all of the child nodes of the update xml section and
     * evaluates each updateActionCondition found.
     * @param xml an xml element object.
     * @param attributeMap
     * @param context the request context
     */
    public void evaluateUpdateXML(org.w3c.dom.Element xml,
                                Map attributeMap,
                                RequestContext context)
      throws PersonalizationException {

      final String METHOD_NAME = "evaluateUpdateXML";
      if (log.isEntryExitEnabled()) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }

      // The collection name is kept in a field so that evaluateUpdateCondition can copy it onto
      // each value element. A condition evaluated outside this method sees whatever name was
      // stored last.
      try {

         //since this method evaluates all of the children of the passed xml element,
         //we must get the resourceCollection value before looping over the children
         //because this value is placed as an attribute value on the value xml.
         resourceCollection = xml.getAttribute("resourceCollection");

         // Every child is cast to Element, so the update XML must contain no text, whitespace or
         // comment nodes between elements. Otherwise the cast throws, and the catch below passes
         // the error to handleException. Children with other tag names are skipped.
         for(org.w3c.dom.Element updateElement = (org.w3c.dom.Element)xml.getFirstChild(); updateElement != null; updateElement = (org.w3c.dom.Element)updateElement.getNextSibling()) {
            if (updateElement.getTagName().equals("updateActionCondition")) {
               evaluateUpdateCondition(updateElement,
                                        attributeMap,
                                        context);
            }
         }
      } catch (Throwable throwable) {
         handleException(throwable, "PznXMLUpdateInterpreter.evaluateUpdateXML : Exception evaluating update xml ", context);
      }
      if (log.isEntryExitEnabled()) {
         //Nothing to return, so no exit value.
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }
    }

    
    /**
     * evaluateUpdateCondition method loops through all of the childnodes of a updateAction condition xml section.
     * It determines what the action is and what value to perform the action on.
     * It then performs the action.
     * @param xml an xml element object.
     * @param attributeMap
     * @param context the request context
     */
    public void evaluateUpdateCondition(org.w3c.dom.Element xml,
                                          Map attributeMap,
                                          RequestContext context)
        throws PersonalizationException {

      final String METHOD_NAME = "evaluateUpdateCondition";
      if (log.isEntryExitEnabled()) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }

      //the variables we are going to need to hold values
      Object value = null;
      // If no updateOperation element is present, operation stays null and performUpdateOperation
      // fails on it.
      String operation = null;
      Object operands = null;

      // All the value and thing holders
      String propertyName = null;
      String propertyType = null;
      String propertyTypeJava = null;
      String pznContextId = null;
      String beanName = null;

      //so for every child of this condition element
      for(org.w3c.dom.Element operator = (org.w3c.dom.Element)xml.getFirstChild(); operator != null; operator = (org.w3c.dom.Element)operator.getNextSibling()) {

         //based on the type of element
         if (operator.getTagName().equals("value")) {
            //get the attributes possibly set
            beanName = operator.getAttribute("beanName");
            propertyName = operator.getAttribute("propertyName");
            propertyType = operator.getAttribute("propertyType");
            propertyTypeJava = operator.getAttribute("propertyTypeJava");
            pznContextId = operator.getAttribute("pznContextId");
            
            //put the collection name on the element just in case
            operator.setAttribute("resourceCollection", resourceCollection);
            
            //and handle the value
            value = handleValue(operator, attributeMap ,context);

         } else if (operator.getTagName().equals("updateOperation")) {
            operation = operator.getAttribute("operation");

         } else if (operator.getTagName().equals("operands")) {
              // The order of children matters. When a value element comes before the operands, the
              // operands are converted to the value's class. Otherwise propertyTypeJava names the
              // target class, and it is null if no value element was seen at all.
              if (value == null) {
                 try {
                    // Class.forName does not resolve primitive names such as "int"; that failure
                    // also goes to handleException.
                    operands = handleOperands(operator, Class.forName(propertyTypeJava), attributeMap, context);
                 } catch (Throwable t) {
                    handleException(t, "Could not find class for "+propertyTypeJava, context);
                 }
              } else
                 operands = handleOperands(operator, value.getClass(), attributeMap, context);
            
         }

      }

      //perform the actual update
      value = performUpdateOperation(value, operation, operands, context);
      
      //update the proper place (ie. a get/setXXXX method call, a setSessionAttribute, etc...
      setUpdateAttribute(beanName, propertyName, propertyType, propertyTypeJava, resourceCollection, pznContextId, value, attributeMap, context);



      if (log.isEntryExitEnabled()) {
         //Nothing to return, so no exit value.
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }
    }

    /**
     * handleOperands method loops through all of the childnodes of the operands xml section
     * and determines all of the values that that operation must perform the action on (operand's).
     * This is just a wrapper for the super definition of handleOperands so we can convert the
     * return object.
     * @param xml an xml element object.
     * @param argType the type to convert the operands to
     * @param attributeMap a Map that holds all of the fixed atributes.
     * @param context a request context object.
     * @return an object that is the value of a operands operation.
     */
    protected Object handleOperands(org.w3c.dom.Element xml, Class argType, Map attributeMap, RequestContext context)
      throws PersonalizationException {
        // The operands come back from the superclass untyped and are converted to argType here; a
        // failed conversion leaves them as they were.
        return this.convertValueToParameterType(this.handleOperands(xml, attributeMap, context), argType, context);
    }
    
    /**
     * performUpdateOperation method determines the operation to be performed on a field
     * and then does so.  Actually changing any of the values is done later on.
     * @param value an Object that holds the current or initial value of the attribute being updated.
     * @param operation a String that indicates what operation to perform on the attribute.
     * @param operands an Object the value to use to act on the value(Object) attribute.
     * @param context a request context object.
     * @return an Object that contains the modified attribute value
     */
    protected Object performUpdateOperation(Object value, String operation, Object operands, RequestContext context)
      throws PersonalizationException {
      final String METHOD_NAME = "performUpdateOperation";

      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operation, operands});
      }

      // For an unknown operation name this stays null. setUpdateAttribute then removes a session
      // attribute and leaves a request attribute unchanged.
      Object updatedValue = null;


      // A null operation throws NullPointerException on equals, which is caught below as a
      // RuntimeException.
      try {
         //based on the operation requested
         if (operation.equals("append")) {
            updatedValue = performAppend(value, operands, context);

         } else if (operation.equals("setTo")) {
            updatedValue = performSetTo(operands);

         } else if (operation.equals("prepend")) {
            updatedValue = performPrepend(value, operands, context);

         } else if (operation.equals("remove")) {
            updatedValue = performRemove(value, operands, context);
            
         } else if (operation.equals("removeAll")) {
            updatedValue = performRemoveAll(value, context);
            
         } else if (operation.equals("incrementBy")) {
            updatedValue = performIncrementBy(value, operands, context);

         } else if (operation.equals("decrementBy")) {
            updatedValue = performDecrementBy(value, operands, context);

         } else if (operation.equals("multiplyBy")) {
            updatedValue = performMultiplyBy(value, operands, context);
            
         } else if (operation.equals("divideBy")) {
            updatedValue = performDivideBy(value, operands, context);
            
         }
      } catch (RuntimeException rex) {
         handleException(rex, "Error Updating resource", context);

      }
      
      if ( log.isEntryExitEnabled() ) {
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, updatedValue);
      }
           
      return updatedValue;

    }

    protected Object performSetTo(Object operands) throws PersonalizationException{
         final String METHOD_NAME = "performSetTo";
         
         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
         }

         //the operands takes the value of the current attribute value.
         //nothing needs to be done in this case.
         return operands;
    }

    protected Object performAppend(Object value, Object operands, RequestContext context) throws PersonalizationException{
         final String METHOD_NAME = "performAppend";
         
         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operands});
         }

         try {
            // A String target needs a String operand; any other operand type fails the cast and is
            // passed to handleException. For example, "ab" appended with "cd" gives "abcd".
            if (value instanceof String) {
               if ( log.isDebugEnabled())
                  log.debug( METHOD_NAME, "performing append");

               //append the operand onto the current attribute value
               String update = (String)value;
               operands = update + (String)operands;

            } else {
               // When value is a Collection, c1 is that same object, so append changes the
               // original collection in place. Arrays and Enumerations are copied into a new
               // ArrayList first.
               Collection c1 = convertToCollection(value, false);
               Collection c2 = convertToCollection(operands, true);

               //add the operands into the first collection
               c1.addAll(c2);
               // The result keeps the shape of value. An array comes back as Object[], not the
               // original component type. An Enumeration comes back as a new Enumeration over a
               // Vector, because converting the original one consumed it.
               if (value != null && value.getClass().isArray())
                  operands = c1.toArray();
               else if (value instanceof Enumeration)
                  operands = (new Vector(c1)).elements();
               else
                  operands = c1;
            }
         } catch (RuntimeException rex) {
            handleException(rex, "An error occured performing an append operation", context);
         }
         
         if ( log.isEntryExitEnabled() ) {
             //returning the temp value
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
         }

         //the updated value is the operands object at this point
         return operands;
    }

    protected Object performPrepend(Object value, Object operands, RequestContext context) throws PersonalizationException{
         final String METHOD_NAME = "performPrepend";

         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operands});
         }

         try {
            // The test is on operands, not value, so a String operand is concatenated in front of
            // whatever value is: "ab" prepended to "cd" gives "abcd".
            if (operands instanceof String) {
               if ( log.isDebugEnabled())
                  log.debug( METHOD_NAME, "performing prepend");

               //prepend the operand onto the current attribute value
               operands = (String)operands + value;


            } else {
               // When operands is a Collection, c2 is that same object, and adding the current
               // values changes it.
               Collection c1 = convertToCollection(value, false);
               Collection c2 = convertToCollection(operands, true);

               //add the current values after the operands
               c2.addAll(c1);

               if (value != null && value.getClass().isArray())
                  operands = c2.toArray();
               else if (value instanceof Enumeration)
                  operands = (new Vector(c2)).elements();
               else
                  operands = c2;
            }

         } catch (RuntimeException rex) {
            handleException(rex, "An error occurred performing a prepend operation", context);

         }
         
         if ( log.isEntryExitEnabled() ) {
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
         }
         
         //the updated value is the operands object at this point
         return operands;
    }

    protected Object performRemove(Object value, Object operands, RequestContext context) throws PersonalizationException{
         final String METHOD_NAME = "performRemove";

         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operands});
         }

         try {
            // removeAll drops every element equal to any operand, including repeats. [a, b, a, c]
            // with [a] removed becomes [b, c].
            Collection c1 = convertToCollection(value, false);
            Collection c2 = convertToCollection(operands, true);

            //remove all of the operands from c1
            if (log.isDebugEnabled()) {
               // These strings are built only for the debug log and do not affect the result.
               Object[] list1 = c1.toArray();
               StringBuffer strBuff = new StringBuffer("{ ");
               for(int i = 0; i < list1.length; i++)
                  strBuff.append(list1[i]+" ");
               strBuff.append("}");
               String start = strBuff.toString();
               Object[] list2 = c2.toArray();
               strBuff = new StringBuffer("{ ");
               for(int i = 0; i < list2.length; i++)
                  strBuff.append(list2[i]+" ");
               strBuff.append("}");
               String remove = strBuff.toString();
               log.debug( METHOD_NAME, "removing", new Object[] {start, remove});

            }
            c1.removeAll(c2);

            if (value != null && value.getClass().isArray())
               operands = c1.toArray();
            else if (value instanceof Enumeration)
               operands = (new Vector(c1)).elements();
            else
               operands = c1;
         } catch (RuntimeException uex) {
            handleException(uex, "An error occurred performing a remove operation", context);

         }
         
         if ( log.isEntryExitEnabled() ) {
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
         }
         
         return operands;
    }

    /**
     * Removes all elements of a Collection or an array.
     * @param value a collection or array of objects
     * @param context the request context
     * @return the emptied collection, array or enumeration
     * @throws PersonalizationException
     */
    protected Object performRemoveAll(Object value, RequestContext context) throws PersonalizationException{
         final String METHOD_NAME = "performRemoveAll";

         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value});
         }

         try {
            // A Collection target is cleared in place, and the same instance is returned.
            Collection c1 = convertToCollection(value, false);

            //remove all of the objects from the collection
            c1.clear();
            
            if (value != null && value.getClass().isArray())
               value = c1.toArray();
            else if (value instanceof Enumeration)
               value = (new Vector(c1)).elements();
            else
               value = c1;
         } catch (RuntimeException uex) {
            handleException(uex, "An error occurred performing a removeAll operation", context);

         }
         
         if ( log.isEntryExitEnabled() ) {
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, value);
         }
         
         return value;
    }
    
    protected Object performMultiplyBy(Object value, Object operands, RequestContext context) throws PersonalizationException{
         final String METHOD_NAME = "performMultiplyBy";

         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operands});
         }

         try {

            //multiply operands times the value
            operands = convertBigDecimalToValueType(convertToBigDecimal(value, context).multiply(convertToBigDecimal(operands, context)), value);

         } catch (RuntimeException ex) {
            handleException(ex, "An error occurred multiplying", context);

         }
         
         if ( log.isEntryExitEnabled() ) {
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
         }
         
         return operands;
    }

    protected Object performDivideBy(Object value, Object operands, RequestContext context) throws PersonalizationException{
         final String METHOD_NAME = "performDivideBy";

         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operands});
         }

         // divide(BigDecimal, int) keeps the scale of the dividend and rounds toward zero. An
         // Integer 7 divided by 2 gives 3, and -7 divided by 2 gives -3. A dividend with scale 2,
         // such as 7.00, gives 3.50.
         try {

            //divide value by operands
            operands = convertBigDecimalToValueType((value instanceof Double || value instanceof Float) ? convertToBigDecimal(value, context).divide(convertToBigDecimal(operands, context), MathContext.DECIMAL128) : convertToBigDecimal(value, context).divide(convertToBigDecimal(operands, context),BigDecimal.ROUND_DOWN),value);

         } catch (ArithmeticException ex ) {
               // A zero divisor makes BigDecimal.divide throw ArithmeticException. Here it is only
               // logged at debug level and no exception reaches the caller.
               if ( log.isDebugEnabled())
                  log.debug( METHOD_NAME, "divide by zero error");

               //keep the current value
               operands = value;
            
         } catch (RuntimeException rex) {
            handleException(rex, "An error occurred dividing", context);

         }
         
         if ( log.isEntryExitEnabled() ) {
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
         }
         
         return operands;
    }

    protected Object performIncrementBy(Object value, Object operands, RequestContext context) throws PersonalizationException{
         final String METHOD_NAME = "performIncrementBy";

         //if entering
         if ( log.isEntryExitEnabled() ) {
             log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operands});
         }

         try {

            //add the two values
            operands = convertBigDecimalToValueType(convertToBigDecimal(value, context).add(convertToBigDecimal(operands, context)), value);

         } catch (RuntimeException rex) {
            handleException(rex, "An error occured incrementing a value", context);

         }
         
         if ( log.isEntryExitEnabled() ) {
             log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);
         }
         
         return operands;
    }

   protected Object performDecrementBy(Object value, Object operands, RequestContext context) throws PersonalizationException
   {
      final String METHOD_NAME = "performDecrementBy";

      if ( log.isEntryExitEnabled() )
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {value, operands});

      try
      {
         //subtract the two values
         operands = convertBigDecimalToValueType(convertToBigDecimal(value, context).subtract(convertToBigDecimal(operands, context)),value);
      }
      catch (RuntimeException rex)
      {
         handleException(rex, "An error occurred decrementing a value", context);
      }

      if ( log.isEntryExitEnabled() )
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, operands);

      return operands;
   }


    
    /**
     * setUpdateAttribute method determines which source of attributes is being used
     * and then passes this attribute on to be set.
     * @param beanName a String that indicates the object in the Pzn context that this attribute is attached to
     * @param propertyName the name of the property that will be updated or created
     * @param propertyType a String that says what type of update is needed (ie. requestAttribute,fixed,session,dynamic)
     * @param propertyTypeJava the Java property type of the property to be updated (ie. "java.lang.String")
     * @param resourceCollection a String that indicates the resourceCollection (might be null;
     * @param pznContextId the pzn context name           
     * @param value an Object that holds the value of the attribute being set.
     * @param attributeMap a Map that holds all of the fixed atributes.
     * @param context the request context.
     */
    protected void setUpdateAttribute(String beanName, String propertyName, String propertyType, String propertyTypeJava, String resourceCollection, String pznContextId, Object value, Map attributeMap, RequestContext context)
      throws PersonalizationException {

      final String METHOD_NAME = "setUpdateAttribute";

      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {beanName, propertyName, propertyType, propertyTypeJava, resourceCollection, pznContextId, value});
      }

      //based on the propertyType, we need to load the attributes differently
      if (propertyType.equals("fixed")) {
         //we need to make this method call
         setAttribute(beanName, propertyName, propertyTypeJava, resourceCollection, pznContextId, value, attributeMap, context);

      } else if (propertyType.equals("requestAttribute")) {
         // The request and session branches record the value in attributeMap under
         // propertyType.propertyName, for example "requestAttribute.cart" or "session.visits".
         setRequestAttribute(propertyName, propertyType, pznContextId, value, attributeMap, context);

      } else if (propertyType.equals("session")) {
         setSessionAttribute(propertyName, propertyType, pznContextId, value, attributeMap, context);

      } else if (propertyType.equals("dynamic")) {
         // Category and action counters ignore value and beanName. They only log a visit through
         // the bean held in the session.
         if ( pznContextId.equals("pzn.catcount") ) {
            //then its a category 
            setCategoryAttribute(propertyName, attributeMap, context);
       
         } else if ( pznContextId.equals("pzn.actcount") ) {
            //then its an action
            setActionAttribute(propertyName, attributeMap, context);
            
         } else {
            setDynamicAttribute(beanName, propertyName, propertyTypeJava, resourceCollection, pznContextId, value, attributeMap, context);
            
         }
      } else {
         if ( log.isDebugEnabled())
            log.debug( METHOD_NAME, "unknown property type", propertyType);

      }
      if ( log.isEntryExitEnabled() ) {
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }
    }

    /**
     * This method sets dynamic properties on a resource which must implement Resource
     * @param beanName
     * @param propertyName
     * @param propertyTypeJava
     * @param resourceCollection
     * @param pznContextId
     * @param value
     * @param attributeMap
     * @param context
     * @throws PersonalizationException
     */
    protected void setDynamicAttribute(String beanName, String propertyName, String propertyTypeJava, String resourceCollection, String pznContextId, Object value, Map attributeMap, RequestContext context)
        throws PersonalizationException {
       
        final String METHOD_NAME = "setDynamicAttribute";
        
        if ( log.isEntryExitEnabled() )
           log.entering(PznXMLUpdateInterpreter.class.getName(), METHOD_NAME,
                       new Object[] {beanName, propertyName, propertyTypeJava, resourceCollection, pznContextId, value});

        // A name made only of whitespace counts as no collection, so no sync takes place.
        boolean hasResourceCollection = ((resourceCollection==null) || (resourceCollection.trim().length() <= 0)) ? false:true;
                   
        Object contextObject = null;

        try {
           contextObject = getContextObject(beanName,
                                            resourceCollection,
                                            pznContextId,
                                            attributeMap,
                                            context);
           if (contextObject == null) {
              if ( log.isDebugEnabled()) {
                 log.debug( METHOD_NAME, "Object not found by Personalization Context", new Object[] {pznContextId, resourceCollection});
              }  
              String params[] = new String[1];
              params[0] = pznContextId+"."+resourceCollection+"."+propertyName;
              throw new PersonalizationException("PznXMLUpdateInterpreter.setAttribute - Object not found by Personalization Context ("+pznContextId+"."+beanName+"."+propertyName+") - PznXMLUpdateInterpreter.setAttribute("+this.ruleName+")", params);
              
           } else if (contextObject instanceof Resource) {
              // The value is stored on the Resource under propertyName, then synced, then recorded
              // in attributeMap under pznContextId.collection.dynamic.propertyName, for example
              // "user.users.dynamic.age". A null value is stored on the Resource but is not
              // recorded in the map.
              Resource resource = (Resource) contextObject;
              resource.put(propertyName, value);
              
              //sync if not in preview mode
              if ( hasResourceCollection && !context.isPreviewMode() && (contextObject instanceof Resource) ) {
                 ResourceManager3 rm3 = getResourceManager( resourceCollection, context);
                 if ( rm3 != null ) {
                    rm3.sync( (Resource) contextObject, context);
                 }
              }
              // if the value is not null then we know what the value is and now what
              // the type should be
              if (value != null)
                 attributeMap.put(pznContextId+"."+resourceCollection+"."+"dynamic"+"."+propertyName, value);
           
           } else {
              if ( log.isDebugEnabled() ) {
                 log.debug( METHOD_NAME, "Object is not a resource", contextObject);
              }
              
              throw new PersonalizationException("PznXMLUpdateInterpreter.setAttribute - Cannot set a dynamic property on an object unless it implements Resource");
           }


         } catch (RuntimeException rex) {
            handleException(rex, "Object not found by Personalization Context", context);

         } catch (ResourceUpdateException rue ) {
            if ( log.isDebugEnabled())
               log.debug( METHOD_NAME, "ResourceUpdateException persisting changes", new Object[] {ruleName, ((contextObject != null) ? contextObject.getClass() : null), resourceCollection});

            handleException(rue, "ResourceUpdateException persisting changes to collection "+resourceCollection, context);

          
         } 
        if ( log.isEntryExitEnabled() ) {
           log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
        }
    }

    /**
     * setAttribute method is what actually does the setting of fixed attributes.
     * On a given object the set method for the property is called in order
     * to set that attribute with the given value. The object that this call is on is
     * an object that is contained in the context.
     * @param beanName a String that indicates the object in the Pzn context that this attribute is attached to
     * @param propertyName the name of the property that will be updated or created
     * @param propertyTypeJava the Java property type of the property to be updated (ie. "java.lang.String")
     * @param resourceCollection a String that indicates the resourceCollection (might be null;
     * @param pznContextId the pzn context name           
     * @param value an Object that holds the value of the attribute being set.
     * @param attributeMap a Map that holds all of the fixed atributes.
     * @param context the request context.
     * @exception PersonalizationException thrown if any error occurs trying to set the attribute on
     * a bean.
     */
    protected void setAttribute(String beanName, String propertyName, String propertyTypeJava, String resourceCollection, String pznContextId, Object value, Map attributeMap, RequestContext context)
      throws PersonalizationException {

      final String METHOD_NAME = "setAttribute";

      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {beanName, propertyName, propertyTypeJava, resourceCollection, pznContextId, value});
      }

      //set all of the local variance up front
      Method theMethod = null;
      Object methodArgs[] = new Object[1];
      Class objClass = null;
      Object contextObject = null;
      Method[] methods = null;
      String firstChar;
      
      if ((propertyName == null) || (propertyName.length() < 1)) {
         //no attribute has been specified to be set
         if ( log.isDebugEnabled())
            log.debug( METHOD_NAME, "attribute to be updated has not been specified");

         String params[] = new String[1];
         params[0] = pznContextId+"."+beanName+"."+propertyName;
         throw new PersonalizationException("PznXMLUpdateInterpreter.setAttribute - Attribute to be updated has not been specified. ("+beanName+") - PznXMLUpdateInterpreter.setAttribute("+this.ruleName+")", params);
      }

      // The setter name comes from the property name with its first letter upper-cased:
      // "firstName" gives "setFirstName". The length check above keeps substring(0,1) from failing
      // on an empty name.
      firstChar = propertyName.substring(0,1);
      String remain = propertyName.substring(1);
      firstChar = firstChar.toUpperCase();
      remain = firstChar+remain;
      String setName = "set"+remain;

      //we always call this first.
      try {
         contextObject = getContextObject(beanName,
                                      resourceCollection,
                                      pznContextId,
                                      attributeMap,
                                      context);
         if (contextObject == null) {
           if ( log.isDebugEnabled()) {
              log.debug( METHOD_NAME, "Object not found by Personalization Context", new Object[] {pznContextId, resourceCollection});
           }  
            String params[] = new String[1];
            params[0] = pznContextId+"."+resourceCollection+"."+propertyName;
            throw new PersonalizationException("PznXMLUpdateInterpreter.setAttribute - Object not found by Personalization Context ("+pznContextId+"."+beanName+"."+propertyName+") - PznXMLUpdateInterpreter.setAttribute("+this.ruleName+")", params);
         }
      } catch (RuntimeException rex) {
         handleException(rex, "Object not found by Personalization Context", context);

      }


      try {
         objClass = contextObject.getClass();
         methods = objClass.getMethods();
      } catch (SecurityException e) {
         if ( log.isDebugEnabled()) {
            Object params[] = new Object[2];
            params[0] = ruleName;
            params[1] = (objClass == null) ? null : objClass.getName();
            log.debug( METHOD_NAME, "Security exception obtaining methods", params);
         }
           
         handleException(e,"Security exception obtaining methods",context);
     } catch (RuntimeException e) {
        if ( log.isDebugEnabled()) {
            Object params[] = new Object[2];
            params[0] = ruleName;
            params[1] = (objClass == null) ? null : objClass.getName();
            log.debug( METHOD_NAME, "Runtime exception obtaining methods", params);
        }
          
        handleException(e,"Runtime exception obtaining methods",context);
     }

     
     // If the class has several public methods with this name, the one found last in getMethods
     // order wins, and that order is not specified by the platform.
     for(int i = 0;  i< methods.length; i++) {
         if (methods[i].getName().equals(setName))
            theMethod = methods[i];
     }

     if (theMethod == null) { 
         if ( log.isDebugEnabled() ) {
             log.debug( METHOD_NAME, "Method not found in an object obtained from the Personalization Context", setName);
         }

         String params[] = new String[1];
         params[0] = setName;
         throw new PersonalizationException("PznXMLUpdateInterpreter.setAttribute - Error received invoking a method on an object received from the Personalization Context ("+setName+") - PznXMLUpdateInterpreter.setAttribute("+this.ruleName+")", params);
     }

     // Only the first parameter type is used for conversion, and methodArgs holds one element, so
     // the setter must take exactly one argument.
     try {
        Class[] paramTypes = theMethod.getParameterTypes();
        //Convert the value passed in to the type expected by the setXXX method
        if(paramTypes.length > 0)
           value = convertValueToParameterType(value, paramTypes[0], context);


        //put the value into the args we are going to pass to the method
        methodArgs[0] = value;
        //now actually call the method
        theMethod.invoke(contextObject, methodArgs);
        //sync the contextObject if required as long as it is a Resource and we aren't in preview mode
        if ( (resourceCollection != null) &&
             (resourceCollection.trim().length() > 0) &&
             (!context.isPreviewMode()) &&
             (contextObject instanceof Resource) ) {
           // Syncing happens only for a Resource with a non-blank collection name outside preview
           // mode. A null manager means no collection is registered under the name, so the change
           // stays on the object in memory.
           ResourceManager3 rm3 = getResourceManager( resourceCollection, context);
           if ( rm3 != null ) {
              rm3.sync( (Resource) contextObject, context);
           }
        }


     } catch (ResourceUpdateException rue ) {
        if ( log.isDebugEnabled() ) {
           log.debug( METHOD_NAME, "ResourceUpdateException persisting changes", new Object[] {ruleName, objClass.getName(), resourceCollection});
        }

        handleException(rue, "ResourceUpdateException persisting changes to collection "+resourceCollection, context);

      } catch (IllegalArgumentException e) {
         if ( log.isDebugEnabled()) {
            Object params[] = new Object[3];
            params[0] = ruleName;
            params[1] = (objClass == null) ? null : objClass.getName();
            params[2] = setName;
            log.debug( METHOD_NAME, "IllegalArgumentException calling method", params);
         }
           
         handleException(e,"Runtime exception calling method "+setName,context);
      } catch (IllegalAccessException e) {
         if ( log.isDebugEnabled()) {
            Object params[] = new Object[3];
            params[0] = ruleName;
            params[1] = (objClass == null) ? null : objClass.getName();
            params[2] = setName;
            log.debug( METHOD_NAME, "Runtime exception calling method", params);
         }
           
         handleException(e,"Runtime exception calling method "+setName,context);
      } catch (InvocationTargetException e) {
         if ( log.isDebugEnabled()) {
            Object params[] = new Object[3];
            params[0] = ruleName;
            params[1] = (objClass == null) ? null : objClass.getName();
            params[2] = setName;
            log.debug( METHOD_NAME, "Runtime exception obtaining or calling method", params);
         }
           
         handleException(e,"Runtime exception obtaining or calling method "+setName,context);
         
      } catch (RuntimeException rex) {
          handleException(rex, "Error received invoking a method on an object received from the Personalization Context", context);

      }

      // if the value is not null then we know what the value is and now what
      // the type should be
      if (value != null)
         attributeMap.put(pznContextId+"."+resourceCollection+"."+"fixed"+"."+propertyName, value);

      if ( log.isEntryExitEnabled() ) {
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }

    }

    private ResourceManager3 getResourceManager(String resourceCollection, RequestContext ctx)
       throws PersonalizationException
    {
       final String METHOD_NAME = "getResourceManager";
       if (  log.isEntryExitEnabled() )
          log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME,resourceCollection);
       
       ResourceManagerWrapper rmw = null;
       try
       {
          ResourceCollection rc = null; 
          // Returns null when the name is empty or when no collection is registered under it; both
          // callers then skip the sync.
          if ( resourceCollection != null && resourceCollection.length() > 0 ) {
             rc = ResourceCollectionRegistry.getResourceCollection( resourceCollection, ctx);
            
          }
          //rc could still be null if no collection is registered under that name
          if ( rc != null ) {
             rmw = rc.getResourceManager( ctx);
             
          }
       } catch (RuntimeException e ) {
          handleException(e, "Resource Manager not found", ctx);
          
       }
       if (  log.isEntryExitEnabled() )
          log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, rmw);
       
       return rmw;
    }

    /**
  *  setRequestAttribute method sets a request attribute in the current
  *  request context.
  *  @param propertyName the name of the property that will be updated or created
  *  @param propertyType a String that says what type of update is needed
  *  @param pznContextId the pzn context name
  *  @param value an Object that holds the value of the property being set.
  *  @param attributeMap a Map that holds the values of the attributes that were set.
  *  @param context the request context.
  */
    protected void setRequestAttribute(String propertyName, String propertyType, String pznContextId, Object value, Map attributeMap, RequestContext context)
      throws PersonalizationException {

      final String METHOD_NAME = "setRequestAttribute";

      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {propertyName, propertyType, pznContextId, value});
      }

      //so this is the type that we need to set
      if (value != null) {
         // A null value leaves any existing request attribute in place, and nothing is recorded in
         // the map.
         context.setRequestAttribute(propertyName, value);
         attributeMap.put(propertyType+"."+propertyName, value);
      }

      if ( log.isEntryExitEnabled() ) {
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }

    }

    /**
  * Sets the session attribute in the current request context.
  * If value is null, then the session attribute is removed.
  *  @param propertyName the name of the property that will be updated or created
  *  @param propertyType a String that says what type of update is needed
  *  @param pznContextId the pzn context name
  *  @param value an Object that holds the value of the property being set.
  * @param variableMap a Map that holds the values of the attributes that were set.
  * @param context the request context.
  */
    protected void setSessionAttribute(String propertyName, String propertyType, String pznContextId, Object value, Map variableMap, RequestContext context)
      throws PersonalizationException {

      final String METHOD_NAME = "setSessionAttribute";

      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {propertyName, propertyType, pznContextId, value});
      }

      // A null value removes the session attribute instead of storing null.
      if (value != null) {
         context.setSessionAttribute(propertyName, value);
         variableMap.put(propertyType+"."+propertyName, value);
      } else {
         context.removeSessionAttribute(propertyName);
      }


      if ( log.isEntryExitEnabled() ) {
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }

   }
    
   /**
    * call the log method on the category bean in the session
    * @param propertyName
    * @param variableMap
    * @param context
    * @throws PersonalizationException
    */
   protected void setCategoryAttribute(String propertyName, Map variableMap, RequestContext context)
         throws PersonalizationException {

      final String METHOD_NAME = "setCategoryAttribute";

      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {propertyName});
      }

      // If there is no "categoryBean" in the session, no visit is logged and no error is raised.
      ICategory cbean = (ICategory)context.getSessionAttribute("categoryBean");

      //tell the cbean that we visited this category...
      if ( null != cbean) {
         // The request interface must be an HttpServletRequestObjectWrapper here; any other type
         // makes the cast throw.
         HttpServletRequestObjectWrapper wrapper = (HttpServletRequestObjectWrapper)context.getPznRequestObjectInterface();
         HttpServletRequest request = wrapper.getServletRequest();
         if ( null != request )
            cbean.log(request, propertyName);
      }

      if ( log.isEntryExitEnabled() ) {
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }
      
   }
   
   /**
    * call the log method of the action bean
    * @param propertyName
    * @param variableMap
    * @param context
    * @throws PersonalizationException
    */
   protected void setActionAttribute(String propertyName, Map variableMap, RequestContext context)
      throws PersonalizationException {

      final String METHOD_NAME = "setActionAttribute";

      //if entering
      if ( log.isEntryExitEnabled() ) {
         log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {propertyName});
      }

      IAction abean = (IAction)context.getSessionAttribute("actionBean");
      
      //tell the action bean that we took action...
      if ( null != abean) {
         // The same precondition on the request interface applies as for categories. If there is
         // no "actionBean" in the session, nothing is logged.
         HttpServletRequestObjectWrapper wrapper = (HttpServletRequestObjectWrapper)context.getPznRequestObjectInterface();
         HttpServletRequest request = wrapper.getServletRequest();
         if ( null != request )
            abean.log(request, propertyName);
      }

      if ( log.isEntryExitEnabled() ) {
         log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);
      }
      
   }

   /**
    * Converts the value to the expected type: arrays, Vector, dates and times,
    * Boolean, String and the number types are supported.
    * If the conversion fails, the original value is returned.
    */
    protected Object convertValueToParameterType(Object value, Class expectedType, RequestContext context) {
         final String METHOD_NAME = "convertValueToParameterType";
         
         // If running in Debug mode
         if (log.isEntryExitEnabled()) {
             Object params[] = new Object[2];
             params[0] = value;
             params[1] = ((expectedType == null) ? null : expectedType.getName());
             log.entering(PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, params);
         }

         // initialize variables
         Object result = value;

     //do everything in a try because we do not want this to throw an exception
     try {
        // Every failure, including a null expectedType or a null value, ends in the catch below
        // and returns the input unchanged, so callers must not rely on the result having the
        // expected type.
        if(expectedType.isArray()) {
           //to do this right, we really have to use reflection.

          if ( value instanceof Collection)
             result = ((Collection)value).toArray();

          // The target array uses the expected component type, so each element is converted on its
          // own. For example, an Object[] of "1" and "2" becomes an Integer[] of 1 and 2.
          Class c1 = expectedType.getComponentType();

          if(c1 == null)
            c1 = result.getClass().getComponentType();

           Object temp = null;
           
           // A single value is wrapped into a one-element array of the component type.
           if (result.getClass().isArray() == false) {
              //the result is a single object that needs to be converted (ie. int to Integer)
              temp = java.lang.reflect.Array.newInstance(c1, 1);
              java.lang.reflect.Array.set(temp, 0, convertValueToParameterType(result, c1, context));
           }else {
              temp = java.lang.reflect.Array.newInstance(c1, ((Object[])result).length);

              // The cast to Object[] fails for primitive arrays such as int[], and the input then
              // comes back unchanged.
              for(int i = 0; i< ((Object[])result).length; ++i) {
                  java.lang.reflect.Array.set(temp, i, convertValueToParameterType(((Object[])result)[i], c1, context));
              }
           }

           result = temp;

        }

        //now check if a collection is required
        else if(java.util.Vector.class.equals(expectedType)) {
           // Nulls are dropped when an array is copied into a Vector, but they are kept when a
           // Collection is copied.
           if (value.getClass().isArray()) {
              Vector vector=new Vector();
              for(int i = 0; i < ((Object[])value).length; i++)
                 if(((Object[])value)[i] != null)
                    vector.addElement(((Object[])value)[i]);

             result = vector;

           } else if (value instanceof Collection) {
              Vector vector=new Vector((Collection)value);
              result = vector;
              
           } else {
              Vector vector=new Vector();
              vector.add(value);
              result = vector;

           }
        }
          //type conversions - dates and times
        else if (java.sql.Date.class.equals(expectedType) || java.util.Date.class.equals(expectedType))
        {
           // java.util.Date targets also go through the SQL date conversion.
           result = convertValueToSQLDate(value, context);
        }
        else if (java.sql.Time.class.equals(expectedType))
        {
           result = convertValueToSQLTime(value, context);
        }
        else if (java.sql.Timestamp.class.equals(expectedType))
        {
           result = convertValueToSQLTimestamp(value, context);
        }
        //string and bool
        else if(java.lang.Boolean.class.isAssignableFrom(expectedType))  {
           // new Boolean(String) is true only for "true" in any letter case; every other text,
           // including "yes" and "1", gives false.
           result = new Boolean(value.toString());
     }
       else if (java.lang.String.class.isAssignableFrom(expectedType)) {
          // Any non-null value is accepted through its toString form.
          result = new String(value.toString());
     }
        //numeric constructors
        else if (java.lang.Integer.class.isAssignableFrom(expectedType)) {
           // The text is cut at the last '.' rather than rounded. "12.7" becomes 12 and "-3.9"
           // becomes -3. Text such as "1e3" does not parse, and the catch below returns the value
           // unchanged.
           if (value.toString().indexOf('.') > -1)
              result = new Integer(value.toString().substring(0,value.toString().lastIndexOf('.')));
         else
            result = new Integer(value.toString());
      }
        else if (java.lang.Long.class.isAssignableFrom(expectedType)) {
           if (value.toString().indexOf('.') > -1)
              result = new Long(value.toString().substring(0,value.toString().lastIndexOf('.')));
         else
            result = new Long(value.toString());
      }
        else if (java.lang.Short.class.isAssignableFrom(expectedType)) {
            if (value.toString().indexOf('.') > -1)
               result = new Short(value.toString().substring(0,value.toString().lastIndexOf('.')));
          else
             result = new Short(value.toString());
       }
        else if (java.math.BigInteger.class.isAssignableFrom(expectedType)) {
            if (value.toString().indexOf('.') > -1)
               result = new BigInteger(value.toString().substring(0,value.toString().lastIndexOf('.')));
          else
             result = new BigInteger(value.toString());
       }
        //in case we only want decimal numbers
     else if (java.lang.Float.class.isAssignableFrom(expectedType)) {
           result = new Float(value.toString());
     }
        else if (java.lang.Double.class.isAssignableFrom(expectedType)) {
           result = new Double(value.toString());
     }
        else if (java.math.BigDecimal.class.isAssignableFrom(expectedType)) {
           result = new BigDecimal(value.toString());

        }


     } catch (Throwable exception) {
     // if anything goes wrong, just pass in the object as is
        result = value;
     }
    if ( log.isEntryExitEnabled())
        log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, result);
     return result;
  }

    protected Collection convertToCollection(Object value, boolean singleObject) throws PersonalizationException {
         final String METHOD_NAME = "convertToCollection";


         // The string form is built only when entry logging is on.
         if (log.isEntryExitEnabled()) {
            String strValue = String.valueOf(value);
            StringBuffer strBuff;
            Object[] objs = null;
            if (value instanceof Collection) {
               objs = ((Collection)value).toArray();

            } else if (value != null && value.getClass().isArray()) {
               objs = (Object[])value;

               strBuff = new StringBuffer(value.getClass().getName()+((Object[])value).getClass().getComponentType().getName()+"{ ");
               for(int i = 0; i < objs.length; i++)
                 strBuff.append(objs[i]+" ");
               strValue = strBuff.toString();
            }

            log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, new Object[] {strValue, new Boolean(singleObject)});
         }

         // initialize variables
         Collection result = null;

         // A null value becomes an empty list.
         if (value == null) {
            result = new ArrayList();

         } else if (value.getClass().isArray()) {
            result = new ArrayList();

            for(int i =0; i < ((Object[])value).length; i++)
               result.add(((Object[])value)[i]);
         
         } else if (value instanceof Collection) {
            // A Collection is returned as the same instance, not a copy, so callers that add or
            // remove through the result change the caller's object.
            result = (Collection)value;
         
         } else if (value instanceof Enumeration) {
            // Reading the Enumeration consumes it, so it cannot be read again afterwards.
            result = new ArrayList();
            Enumeration enumeration = (Enumeration)value;
            while(enumeration.hasMoreElements())
               result.add(enumeration.nextElement());

         } else {
            // singleObject is true only for operands, where a lone value is wrapped in a
            // one-element list. A scalar target value cannot be treated as a list, so it is
            // rejected.
            if (singleObject) {
               result = new ArrayList();
               result.add(value);

            } else {
               if ( log.isDebugEnabled()) {
                  log.debug( METHOD_NAME, "Invalid target type for remove operation in a rule", value.getClass().getName());  
               }
               
               String params[] = new String[0];
               throw new PersonalizationException("PznXMLUpdateInterpreter.convertToCollection - Invalid target type for operation in a rule - PznXMLUpdateInterpreter.convertToCollection("+ruleName+")", params);
            }
         }

        if ( log.isEntryExitEnabled())
            log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME);

        return result;
    }

    protected BigDecimal convertToBigDecimal(Object value, RequestContext context) throws PersonalizationException
    {
       final String METHOD_NAME = "convertToBigDecimal";
       if ( log.isEntryExitEnabled() ) {
          Object params[] = new Object[2];
          params[0] = value;
          params[1] = (value == null) ? null : value.getClass().getName();
          log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, params);
       }

       // value must not be null; a null throws NullPointerException here, before any type test.
       Class c1 = value.getClass();
       BigDecimal bigDec = null;
       //if the field we are evaluating is a primitive type, convert its string form
       if (c1.isPrimitive()) {
          bigDec = new BigDecimal(value.toString());

       } else if (value instanceof Number) {
          // An existing BigDecimal is used as it is, so its scale carries into divide.
          if (value instanceof BigDecimal) {
             bigDec = (BigDecimal) value;
          }
          else if (value instanceof BigInteger) {
             bigDec = new BigDecimal((BigInteger)value);
          }
          else if (value instanceof Long) {
             bigDec = BigDecimal.valueOf(((Long)value).longValue());
          }
          else {
             // Other Number types go through double.
             bigDec = new BigDecimal(((Number)value).doubleValue());
          }
       } else if (value instanceof String) {
          bigDec = new BigDecimal((String)value);
       } else
          handleException(new PersonalizationException("Non-supported number type."), "Non-supported number type." ,context);


       if ( log.isEntryExitEnabled() )
          log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, bigDec);

       return bigDec;
    }


    protected Object convertBigDecimalToValueType(BigDecimal bigDec, Object value) throws PersonalizationException
    {
       final String METHOD_NAME = "convertToBigDecimal";
       if ( log.isEntryExitEnabled() ) {
          Object params[] = new Object[3];
          params[0] = bigDec;
          params[1] = value;
          params[2] = (value == null) ? null : value.getClass().getName();
          log.entering( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, params);
       }
       Object obj2 = null;
       String className = value.getClass().getName();

       // Types are matched by the end of the class name, not by instanceof. Any class whose name
       // ends in one of these words takes that branch, so an AtomicInteger becomes an Integer and
       // an AtomicLong a Long. The BigInteger exclusion must stay on this first test, because
       // "BigInteger" also ends in "Integer".
       if (className.endsWith("Integer") && !className.endsWith("BigInteger")) {
          // intValue, shortValue and longValue keep only the low-order bits, so out-of-range
          // results wrap around. Incrementing Integer 2147483647 by 1 gives -2147483648. Any
          // fraction is dropped first: Integer 5 incremented by "2.5" computes 7.5 and stores 7.
          obj2 = new Integer(bigDec.intValue());
       }
       else if (className.endsWith("Short")) {
          obj2 = new Short(bigDec.shortValue());
       }
       else if (className.endsWith("Long")) {
          obj2 = new Long(bigDec.longValue());
       }
       else if (className.endsWith("BigInteger")) {
          obj2 = bigDec.toBigInteger();
       }
       else if (className.endsWith("Integer")) {
          obj2 = new Integer(bigDec.intValue());
       }
       else if (className.endsWith("Double")) {
          obj2 = new Double(bigDec.doubleValue());
       }
       else if (className.endsWith("Float")) {
          obj2 = new Float(bigDec.floatValue());
       }
       else if (className.endsWith("BigDecimal")) {
          obj2 = bigDec;
       }
       else if (className.equals("java.lang.String")) {
          // a number held as text (a request parameter or a character column) stays text
          obj2 = bigDec.toPlainString();
       }
       else {
          throw new PersonalizationException("Non-supported number type " + className + ".");
       }

       if ( log.isEntryExitEnabled() )
          log.exiting( PznXMLUpdateInterpreter.class.getName(), METHOD_NAME, obj2);

       return obj2;
    }


    
}
