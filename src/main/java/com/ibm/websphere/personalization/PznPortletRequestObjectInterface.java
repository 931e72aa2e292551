package com.ibm.websphere.personalization;

import java.util.Enumeration;

/**
 * A request object of a portlet: adds the portlet's attributes and settings and the portal user.
 */
public interface PznPortletRequestObjectInterface extends PznRequestObjectInterface {

	public Object getPortletAttribute(String key);

	public boolean setPortletAttribute(String key, Object value);

	public void removePortletAttribute(String key);

	public Enumeration getPortletAttributeNames();

	public Object getPortletSetting(String key);

	/**
	 * The id of the signed-in portal user, or null.
	 */
	public String getPortalUserId();
}
