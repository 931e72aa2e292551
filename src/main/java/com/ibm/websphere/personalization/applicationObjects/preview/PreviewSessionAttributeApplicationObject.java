/*
 * Preview form of the session attribute application object that keeps writes in a private
 * Hashtable, so the real session is never written. put and remove touch only that table, and get
 * reads it first before falling back to the parent's session lookup. init must run before any
 * other method, since the table is null until it does.
 */
package com.ibm.websphere.personalization.applicationObjects.preview;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.SessionAttributeApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

public class PreviewSessionAttributeApplicationObject extends SessionAttributeApplicationObject{
	private static final Logger log = LogFactory.getLog(PreviewSessionAttributeApplicationObject.class);
	private static final String className = PreviewSessionAttributeApplicationObject.class.getName();
	
	public void init(RequestContext context){
		super.init(context);
		attributes = new Hashtable();
	}
	
	private Hashtable attributes;
    
	public Object get(String key) {
	  	if (log.isEntryExitEnabled()) log.entering(className, "get", new Object[] {key}); //$NON-NLS-1$
		Object retVal = null;
		// Hashtable forbids null keys and values, so a null here always means there is no local
		// entry, and put with a null value throws NullPointerException.
		retVal = attributes.get(key);
		if (retVal == null){
			retVal = super.get(key);
		}
		if (log.isEntryExitEnabled()) log.exiting(className, "get", retVal); //$NON-NLS-1$	    
		return retVal;
	}
	
	public Enumeration keys(){
		return attributes.keys();
	}

	public void put(String key, Object value) {
	  	if (log.isEntryExitEnabled()) log.entering(className, "put", new Object[] {key, value}); //$NON-NLS-1$	  
    		attributes.put(key, value);
	    if (log.isEntryExitEnabled()) log.exiting(className, "put", ""); //$NON-NLS-1$	
	}
	
	public void remove(String key) {
	  	if (log.isEntryExitEnabled()) log.entering(className, "remove", new Object[] {key}); //$NON-NLS-1$
			attributes.remove(key);
	    if (log.isEntryExitEnabled()) log.exiting(className, "remove", ""); //$NON-NLS-1$
	}

}
