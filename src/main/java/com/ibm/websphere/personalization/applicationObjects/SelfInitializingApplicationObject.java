/*
 * Lets an application object initialize itself from a per-request RequestContext.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;

public interface SelfInitializingApplicationObject {
	
	public void init(RequestContext context);
}
