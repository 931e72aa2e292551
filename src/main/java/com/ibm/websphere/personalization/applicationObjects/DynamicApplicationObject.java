/*
 * Abstract base for application objects that answer lookups through the Resource interface. init
 * stores the request context in a package-visible field that subclasses read in their get
 * implementations. getId returns null, put and remove do nothing, and keys returns null, so values
 * can only be read through a subclass's get.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.util.Enumeration;

public abstract class DynamicApplicationObject 
	implements SelfInitializingApplicationObject, Resource {

	private static final Logger log = 
		LogFactory.getLog(DynamicApplicationObject.class);

	/**
	 * Null until init runs; subclasses dereference it without checking.
	 */
	RequestContext context;

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject#init(com.ibm.websphere.personalization.RequestContext)
	 */
	public void init(RequestContext persContext) {
		this.context = persContext;
	}

	/**
	 * No identity: every instance reports a null id.
	 */
	public String getId() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.resources.Resource#put(java.lang.String, java.lang.Object)
	 */
	public void put(String key, Object value) {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.resources.Resource#remove(java.lang.String)
	 */
	public void remove(String key) {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.resources.Resource#keys()
	 */
	public Enumeration keys() {
		// do nothing
		return null;
	}

}
