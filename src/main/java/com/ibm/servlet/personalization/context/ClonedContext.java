/*
 * Exposes the same-named websphere personalization context class under this package and adds the
 * RequestContext interface to its type.
 */
package com.ibm.servlet.personalization.context;

import com.ibm.websphere.personalization.RequestContext;

public class ClonedContext extends com.ibm.websphere.personalization.context.ClonedContext 
implements RequestContext {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + 
    "5724-E76 and 5724-E77, " + 
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, " + 
    "duplication or disclosure restricted by " + 
    "GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Hands the given request context unchanged to the superclass constructor; this class adds no
     * state of its own.
     */
    public ClonedContext(RequestContext ac) {
        super(ac);
    }
        
}
