/*
 * A dynamic application object whose get(name) returns the count for one category, taken from an
 * ICategory bean in the session under "categoryBean" and evaluated against the current servlet
 * request. init stores the context through DynamicApplicationObject and registers this instance as
 * a request attribute, so get must follow init.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.service.feedback.beans.ICategory;

import javax.servlet.http.HttpServletRequest;

public class CategoryCountApplicationObject extends DynamicApplicationObject 
	implements SelfInitializingApplicationObject, Resource {

	private static final Logger log = 
		LogFactory.getLog(CategoryCountApplicationObject.class);

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject#init(com.ibm.websphere.personalization.RequestContext)
	 */
	public void init(RequestContext persContext) {
		super.init(persContext);
		// Registered under getClass().getName(), so a subclass is registered under its own class
		// name rather than this one.
		persContext.setRequestAttribute(getClass().getName(), this);
	}
	
	public Object get(String catName) {
		Integer categorycount = null;
		if (log.isEntryExitEnabled()) {
			log.entering(
				CategoryCountApplicationObject.class.getName(), 
				"get", 
				new Object[] {catName});
		}
		
		// Uses the context field inherited from DynamicApplicationObject; before init it is null
		// and this line throws NullPointerException.
		ICategory categoryBean = 
			(ICategory)context.getSessionAttribute("categoryBean");
		if (categoryBean != null) {
			HttpServletRequest servletRequest = 
				((HttpServletRequestObjectWrapper)context.getPznRequestObjectInterface()).getServletRequest();
			if (servletRequest != null) {
				// The int count from the bean is boxed into an Integer, so a real count of zero is
				// returned as 0, not null.
				categorycount = 
					new Integer(categoryBean.getCategoryCount(servletRequest, catName));
			} else {
				if (log.isDebugEnabled())
					log.debug(
						"get", 
						"HttpServletRequest not found on" +
						" requestObjectWrapper.  Cannot get action count" +
						" without HttpServletRequest.", 
						new Object[] {catName});
			}
		} else {
			if (log.isDebugEnabled())
				log.debug(
					"get", 
					"Action bean not found on session", 
					new Object[] {catName});
		}
		if (log.isEntryExitEnabled())  {
			log.exiting(
				CategoryCountApplicationObject.class.getName(), 
				"get",
				categorycount);
		}
		// Null when the bean or the servlet request is missing, which lets callers tell "unknown"
		// apart from a count of zero.
		return categorycount;
	}

}
