/*
 * A Resource whose get(key) returns the portlet setting of that name from the request context.
 * init stores the context through DynamicApplicationObject and registers this instance as a
 * request attribute under its class name, so get must come after init.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

public class PortletAttributeApplicationObject 
	extends DynamicApplicationObject 
	implements SelfInitializingApplicationObject, Resource {

	private static final Logger log = 
		LogFactory.getLog(PortletAttributeApplicationObject.class);

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject#init(com.ibm.websphere.personalization.RequestContext)
	 */
	public void init(RequestContext persContext) {
		super.init(persContext);
		// Registered under getClass().getName(), so a subclass is registered under its own class
		// name.
		persContext.setRequestAttribute(getClass().getName(), this);
	}
	
	public Object get(String key) {
		Object attributeValue = null;
		if (log.isEntryExitEnabled()) {
			log.entering(
				PortletAttributeApplicationObject.class.getName(), 
				"get", 
				new Object[] {key});
		}
		// Uses the inherited context; before init this throws NullPointerException.
		attributeValue = context.getPortletSetting(key);
		// A missing setting is not an error: it is logged at debug level and null is returned to
		// the caller.
		if (attributeValue == null) {
			if (log.isDebugEnabled())
				log.debug("get", "Portlet attribute '" + key + "' not found");
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(
				PortletAttributeApplicationObject.class.getName(), 
				"get",
				attributeValue);
		}
		return attributeValue;
	}
}
