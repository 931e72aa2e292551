package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.preview.PreviewSessionAttributeApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PreviewObjectCreator;
import com.ibm.websphere.personalization.resources.Resource;

/**
 * Application object backed by session attributes. Unlike the request object, get never falls back
 * to request parameters.
 */
public class SessionAttributeApplicationObject extends DynamicApplicationObject
  implements SelfInitializingApplicationObject, Resource, PreviewObjectCreator {
	
	 private final static Logger log = LogFactory.getLog(SessionAttributeApplicationObject.class);
	  
	/**
	 * The object is stored as a request attribute, not a session attribute, keyed by its runtime
	 * class name. A subclass therefore registers under its own name.
	 */
	public void init(RequestContext context){
		super.init(context);
		context.setRequestAttribute(this.getClass().getName(), this);
	}
	  
	/**
	 * Gets the value of the session attribute corresponding to the specified key.
	 * 
	 * @param key A String key that corresponds to the name of the requested.
	 * 
	 * @return an Object representing the value of the requested attribute.
	 */
	public Object get(String key) {
	  	if (log.isEntryExitEnabled()) log.entering(SessionAttributeApplicationObject.class.getName(), "get", new Object[] {key}); //$NON-NLS-1$	  
		Object retVal = null;
	    
		// Returns null when the session has no such attribute. The miss is logged at debug level.
		retVal = context.getSessionAttribute(key);
	
		
		if (retVal == null) {
			log.debug("get", "Session attribute '" + key + "' not found"); //$NON-NLS-2$ //$NON-NLS-1$
		}
		if (log.isEntryExitEnabled()) log.exiting(SessionAttributeApplicationObject.class.getName(), "get", retVal); //$NON-NLS-1$	    
		return retVal;
	}
	

	/**
	 * Puts a session attribute with the specified name and value through the {@link RequestContext}.
	 * 
	 * @param key A String key used to identify the attribute.
	 * @param value An Object containing the value of the attribute to be added.
	 */
	public void put(String key, Object value) {
	  	if (log.isEntryExitEnabled()) log.entering(SessionAttributeApplicationObject.class.getName(), "put", new Object[] {key, value}); //$NON-NLS-1$	  
	    // The result says whether setting was supported. It is only logged, so an unsupported put
	    // returns normally without telling the caller.
	    boolean set_supported = context.setSessionAttribute(key, value);
	    if (log.isEntryExitEnabled()) log.exiting(SessionAttributeApplicationObject.class.getName(), "put" , "Set supported: " + set_supported); //$NON-NLS-1$	
	}

	
	/**
	 * Removes the session attribute corresponding to the specified key.
	 * 
	 * @param key A String key used to identify the attribute to remove.
	 */
	public void remove(String key) {
	  	if (log.isEntryExitEnabled()) log.entering(SessionAttributeApplicationObject.class.getName(), "remove", new Object[] {key}); //$NON-NLS-1$	  
	    context.removeSessionAttribute(key);
	    if (log.isEntryExitEnabled()) log.exiting(SessionAttributeApplicationObject.class.getName(), "remove"); //$NON-NLS-1$	
	}

	
	/**
	 * Returns a fresh PreviewSessionAttributeApplicationObject set up with the given context.
	 */
	public Resource createProfileObject(String aProfileId, RequestContext aContext) {
		PreviewSessionAttributeApplicationObject uro = new PreviewSessionAttributeApplicationObject();
		uro.init(aContext);
		return uro;
	}

}
