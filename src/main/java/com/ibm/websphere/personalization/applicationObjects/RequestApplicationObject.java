package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.preview.PreviewRequestApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PreviewObjectCreator;
import com.ibm.websphere.personalization.resources.Resource;

/**
 * Application object that reads and writes attributes of the current request through the
 * {@link RequestContext}.
 */
public class RequestApplicationObject extends DynamicApplicationObject
  implements SelfInitializingApplicationObject, Resource, PreviewObjectCreator {
	
	 private final static Logger log = LogFactory.getLog(RequestApplicationObject.class);
	  public RequestApplicationObject() {
	  }
	  
	  /**
	   * getClass() gives the runtime class, so a subclass such as the preview object registers
	   * under its own class name, not this one's.
	   */
	  public void init(RequestContext context){
		super.init(context);
		context.setRequestAttribute(this.getClass().getName(), this);
	}
	  
	/**
	 * Gets the value of the request attribute corresponding to the specified key.
	 * 
	 * @param key A String key that corresponds to the name of the requested.
	 * 
	 * @return an Object representing the value of the requested attribute.
	 */
	public Object get(String key) {
	  	if (log.isEntryExitEnabled()) log.entering(RequestApplicationObject.class.getName(), "get", new Object[] {key}); //$NON-NLS-1$	  
		Object retVal = null;
	    
		// First check to see if the attribute exists in the request.
		retVal = context.getRequestAttribute(key);
		
		
		// If the attribute did not exist in the request, now check
		// to see if it exists as a request parameter.
		if (retVal == null)
			retVal = context.getRequestParameter(key);
		
		// When neither a request attribute nor a request parameter holds the key, the caller gets
		// null rather than an exception. The miss is logged at debug level.
		if (retVal == null) {
			log.debug("get", "Attribute '" + key + "' not found");	//$NON-NLS-2$ //$NON-NLS-1$
		}
		if (log.isEntryExitEnabled()) log.exiting(RequestApplicationObject.class.getName(), "get", retVal); //$NON-NLS-1$	    
		return retVal;
	}
	

	/**
	 * Puts an attribute with the specified name and value into the {@link RequestContext}.
	 * 
	 * @param key A String key used to identify the attribute.
	 * @param value An Object containing the value of the attribute to be added.
	 */
	public void put(String key, Object value) {
	  	if (log.isEntryExitEnabled()) log.entering(RequestApplicationObject.class.getName(), "put", new Object[] {key, value}); //$NON-NLS-1$	  
	    // Only request attributes are written, never parameters. Because get checks attributes
	    // first, a value put here hides a request parameter of the same name.
	    context.setRequestAttribute(key, value);
	    if (log.isEntryExitEnabled()) log.exiting(RequestApplicationObject.class.getName(), "put"); //$NON-NLS-1$	
	}

	
	/**
	 * Removes the request attribute corresponding to the specified key.
	 * 
	 * @param key A String key used to identify the attribute to remove.
	 */
	public void remove(String key) {
	  	if (log.isEntryExitEnabled()) log.entering(RequestApplicationObject.class.getName(), "remove", new Object[] {key}); //$NON-NLS-1$	  
	    // Only the attribute is cleared. A request parameter with the same key still shows through
	    // get afterwards.
	    context.removeRequestAttribute(key);  
	    if (log.isEntryExitEnabled()) log.exiting(RequestApplicationObject.class.getName(), "remove", ""); //$NON-NLS-1$	
	}

	
	/**
	 * Returns a fresh PreviewRequestApplicationObject set up with the given context.
	 */
	public Resource createProfileObject(String aProfileId, RequestContext aContext) {
		PreviewRequestApplicationObject uro = new PreviewRequestApplicationObject();
		uro.init(aContext);
		return uro;
	}
}
