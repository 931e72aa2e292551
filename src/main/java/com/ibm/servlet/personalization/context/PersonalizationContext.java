/*
 * Makes the websphere personalization context class available under this package and types it as a
 * RequestContext. The three protected constructors only forward to the matching superclass
 * constructors, so instances come from subclasses or same-package code.
 */
package com.ibm.servlet.personalization.context;

import com.ibm.websphere.personalization.PznPortletRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;

public class PersonalizationContext extends com.ibm.websphere.personalization.context.PersonalizationContext 
    implements RequestContext {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";

  private static final String copyright =
    "Licensed Materials - Property of IBM\n\n" +
    "5724-B88\n\n" +
    "\u00a9 Copyright IBM Corp.  2001, 2002";
  
    protected PersonalizationContext() {
        super();
    }
    
    /**
     * The compiler picks this constructor or the portlet one below by the static type of the
     * request object; both pass cm through untyped.
     */
    protected PersonalizationContext(PznRequestObjectInterface hsr, Object cm) {
        super(hsr, cm);           
    }
    
    protected PersonalizationContext(PznPortletRequestObjectInterface hsr, Object cm) {
        super(hsr, cm);               
    }      
}
