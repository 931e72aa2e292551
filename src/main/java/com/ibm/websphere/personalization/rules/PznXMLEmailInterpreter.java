/*
 * Sends an e-mail when a rule fires. evaluateXML builds an EmailRequest for the rule name and the
 * requesting user, then reads the element children of the rule's emailParams element. It routes
 * each child by tag name to a setter, which resolves that child's value element through
 * handleValue and applies the result to the request. Once every parameter is applied, it sends the
 * request and returns it in a one-element array. The DOM helpers find direct children by node type
 * and tag name.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.email.EmailRequest;

import java.util.ArrayList;
import java.util.Map;

import javax.mail.internet.AddressException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PznXMLEmailInterpreter extends PznXMLInterpreter {

    private final static String COPYRIGHT = "Licensed Materials - Property of Northwind Software, 5724-E76 and 5724-E77, "
        + "(C) Copyright Northwind Software 2001, 2004 - All Rights reserved. "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by "
        + "GSA ADP Schedule Contract with Northwind Software.";

    private final static String copyright = "Licensed Materials - Property of Northwind Software\n"
        + "\n"
        + "5724-B88\n"
        + "\n"
        + "© Copyright Northwind Software  2001, 2002";

    private final static Logger log =
        LogFactory.getLog(PznXMLEmailInterpreter.class);
    
    public  Object[]  evaluateXML(RequestContext context, 
                                Map rulesParams,
                                Map contextParams) 
    	throws PersonalizationException {

        if (log.isEntryExitEnabled())
            log.entering(PznXMLEmailInterpreter.class.getName(), "evaluateXML");

        Object[] error = null;
        Object[] finds = null;
        Object[] emailRequest = null;
        String ruleName = getRuleName();
        String user = getCurrentUserId(context);
        EmailRequest er =
            EmailRequest.getEmailRequest(ruleName, user, context);
        // The runtime type of this array is EmailRequest[] even though it is held as Object[].
        // Storing any other type in it would throw ArrayStoreException.
        emailRequest = new EmailRequest[] { er };
        // The rule element must have an emailParams child. Otherwise getDOMChildElement returns
        // null, and getDOMChildren throws NullPointerException on getChildNodes.
        ArrayList parms = getDOMChildElements( getDOMChildElement(getRuleElement(), "emailParams") );
        
        // Recipients, sender, subject and body are all applied to the request before send runs on
        // the next line.
        setEmailRequestAttributes(parms, er, contextParams, context);
        er.send();
     
        if (log.isDebugEnabled())
            log.debug(
                "evaluateXML",
                "sent email successfully",
                new Object[] { ruleName, user });
        if (log.isEntryExitEnabled())
            log.exiting(
                PznXMLEmailInterpreter.class.getName(),
                "evaluateXML");
            
        return emailRequest;
    }
    
    /**
     * @param context
     * @return username 
     * @throws PersonalizationException
     */
    private String getCurrentUserId(RequestContext context)
        throws PersonalizationException {
        // The name is passed on unchecked, so a null username reaches getEmailRequest as null.
        String user = context.getRequestUsername();
        return user;
    }
    
    /**
 * Finds a child of node with given type and tag Name
 * @param node the parent
 * @param nodeType the node type to match
 * @param tagName
 * @return
 */
    public Element getDOMChild(Node node, short nodeType, String tagName) {
			// Only direct children are scanned, in document order, and the first match wins. For
			// example, with two value children the first is returned.
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// The node-type test guards the cast, so nodeType must be Node.ELEMENT_NODE. With
				// any other type, a matching non-element child throws ClassCastException.
				if (child.getNodeType() == nodeType)
					if (((Element)child).getTagName().equals(tagName))
						return (Element) child;
			}
        // This is reached when no child matches, including when node has no children at all.
        return null;
    }
	
	public Element getDOMChildElement(Node node, String tagName) {
		return getDOMChild(node, Node.ELEMENT_NODE, tagName);
	}
	
	public ArrayList getDOMChildElements(Node node) {
		return getDOMChildren(node, Node.ELEMENT_NODE);
	}
	
	/**
	 * Returns a new list of direct children of the given type, possibly empty. With ELEMENT_NODE,
	 * text and comment nodes between the elements are skipped.
	 */
	public ArrayList getDOMChildren( Node node, short nodeType) {
		ArrayList list = new ArrayList();
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			if ( child.getNodeType()  == nodeType) list.add(child);
		}
		return list;
	}

    private void setEmailRequestAttributes(
        ArrayList parms,
        EmailRequest er,
        Map contextParams,
        RequestContext context)
        throws PersonalizationException {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLEmailInterpreter.class.getName(),
                "setEmailRequestAttributes");

        // Parameters are applied in document order. Tags other than the four handled here are
        // skipped without notice, and each recipient element makes its own addRecipient call.
        for (int i = 0; i < parms.size(); i++) {
            // The cast holds because getDOMChildElements collected only element nodes.
            Element parm = (Element) parms.get(i);
            String parmName = parm.getTagName();
            if (parmName.equals("recipient"))
                addEmailRecipient(parm, er, contextParams, context);
            else if (parmName.equals("from"))
                setFrom(parm, er, contextParams, context);
            else if (parmName.equals("subject"))
                setSubject(parm, er, contextParams, context);
            else if (parmName.equals("bodyURI"))
                setBodyURI(parm, er, contextParams, context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(
                PznXMLEmailInterpreter.class.getName(),
                "setEmailRequestAttributes");
    }

    private void addEmailRecipient(
        Element emailRecipient,
        EmailRequest er,
        Map contextParams,
        RequestContext context)
        throws PersonalizationException {
        if (log.isEntryExitEnabled())
            log.entering(
                PznXMLEmailInterpreter.class.getName(),
                "addEmailRecipient");

        // An absent or unrecognised recipient attribute leaves iType at 0, the same as "to". For
        // example, "bcc" yields 2, while "Bcc" yields 0 because the match is case-sensitive.
        String recType = emailRecipient.getAttribute("recipient");
        int iType = 0;
        // The cast requires handleValue to yield a String or null for the value child. Any other
        // type throws ClassCastException.
        String emailAddress = (String)
            handleValue(getDOMChildElement( emailRecipient, "value"), contextParams, context);
        
        // recipient type codes: 0 = to, 1 = cc, 2 = bcc
        if (recType.equals("to")) {
            iType = 0;
        } else if (recType.equals("cc"))
            iType = 1;
        else if (recType.equals("bcc"))
            iType = 2;
        try {
            // Only AddressException is caught here. It is passed to handleException together with
            // the request context.
            er.addRecipient(emailAddress, iType);
        } catch (AddressException e) {
            handleException(
                e,
                "Invalid recipient email address",
                context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(
                PznXMLEmailInterpreter.class.getName(),
                "addEmailRecipient");
    }

    private void setFrom(
        Element from,
        EmailRequest er,
        Map contextParams,
        RequestContext context)
        throws PersonalizationException {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLEmailInterpreter.class.getName(), "setFrom");

        String emailAddress = (String)
            handleValue(getDOMChildElement( from, "value"), contextParams, context);
                
        try {
            // Unlike addEmailRecipient, this catches any Throwable, including errors, and routes
            // it to handleException.
            er.setFrom(emailAddress);
        } catch (Throwable e) {
            handleException(
                e,
                "Invalid from e-mail address",
                context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLEmailInterpreter.class.getName(), "setFrom");
    }

    private void setSubject(
        Element subject,
        EmailRequest er,
        Map contextParams,
        RequestContext context)
        throws PersonalizationException {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLEmailInterpreter.class.getName(), "setSubject");

        String subj = (String) 
        	handleValue(getDOMChildElement( subject, "value" ), contextParams, context );
        // There is no try block here, so anything setSubject throws propagates straight out of
        // evaluateXML.
        er.setSubject(subj);

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLEmailInterpreter.class.getName(), "setSubject");
    }


    private void setBodyURI(
        Element bodyURI,
        EmailRequest er,
        Map contextParams,
        RequestContext context)
        throws PersonalizationException {
        if (log.isEntryExitEnabled())
            log.entering(PznXMLEmailInterpreter.class.getName(), "setBodyURI");

        String bodyURL = (String) 
        	handleValue(getDOMChildElement( bodyURI, "value" ), contextParams, context);
        try {
            // Any Throwable is passed to handleException with an empty message, unlike the
            // descriptive messages in the other setters.
            er.setBodyURL(bodyURL);
        } catch (Throwable e) {
            handleException(e, "", context);
        }

        if (log.isEntryExitEnabled())
            log.exiting(PznXMLEmailInterpreter.class.getName(), "setBodyURI");
    }
 
}
