/*
 * Exposes the category names held by an ICategory bean stored in the session under "actionBean",
 * computed against the current servlet request. init must run before getCategoryNames, because it
 * stores the request context that the getter reads.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.service.feedback.beans.ICategory;

import javax.servlet.http.HttpServletRequest;

public class CategoryBeanApplicationObject 
	implements SelfInitializingApplicationObject {

	private static final Logger log = 
		LogFactory.getLog(CategoryBeanApplicationObject.class);

	/**
	 * Package-visible and null until init is called.
	 */
	RequestContext persContext;

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject#init(com.ibm.websphere.personalization.RequestContext)
	 */
	public void init(RequestContext persContext) {
		this.persContext = persContext;
	}
	
	public String[] getCategoryNames() {
		String[] categoryNames = null;
		if (log.isEntryExitEnabled()) {
			log.entering(
				CategoryBeanApplicationObject.class.getName(), 
				"getCategoryNames");
		}
		// Reads the "actionBean" session attribute, which is not the "categoryBean" attribute used
		// by CategoryCountApplicationObject.
		ICategory categoryBean = 
			(ICategory)persContext.getSessionAttribute("actionBean");
			
		if (categoryBean != null) {
			// Casts the request object to HttpServletRequestObjectWrapper; any other wrapper type
			// throws ClassCastException here.
			HttpServletRequest servletRequest = 
				((HttpServletRequestObjectWrapper)persContext.getPznRequestObjectInterface()).getServletRequest();
				if (servletRequest != null) {
					categoryNames = 
						categoryBean.getCategoryNames(servletRequest);
				} 
			} else {
				if (log.isDebugEnabled())
					log.debug("getCategoryNames", "Action bean not found on session");
			}
			if (log.isEntryExitEnabled()) {
				log.exiting(
					CategoryBeanApplicationObject.class.getName(), 
					"getCategoryNames",
					categoryNames);
			}
		// Null when the session has no bean or the wrapper holds no servlet request.
		return categoryNames;
	}

}
