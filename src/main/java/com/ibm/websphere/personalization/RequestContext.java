package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceContext;

import java.util.Date;
import java.util.Locale;

/**
 * The context of one request as rules, application objects and resource domains see it: the
 * request, its session and user, the preview state and the application objects in scope.
 * PersonalizationContext implements it over a wrapped request object, ClonedContext over a copy.
 */
public interface RequestContext {

	/**
	 * Returns the value a rule names by a pzn.* key: the user name (pzn.userName), the user
	 * resource of a collection (pzn.user.COLLECTION), the request date (pzn.requestDate), a
	 * request or session attribute (pzn.ss.NAME), the browser (pzn.browser).
	 */
	public Object get(String key);

	/**
	 * Returns the application object kept under the context key in the request or session,
	 * creating it from the class name (or, when that is null, the registered class) when it is
	 * not there yet.
	 */
	public Object getApplicationObject(String contextKey, String applicationObjectClassName);

	public Object getRequestAttribute(String key);

	public void setRequestAttribute(String key, Object value);

	public void removeRequestAttribute(String key);

	public String getRequestParameter(String key);

	public Object getSessionAttribute(String key);

	/**
	 * @return false when the attribute could not be set
	 */
	public boolean setSessionAttribute(String key, Object value);

	public void removeSessionAttribute(String key);

	/**
	 * Returns the portlet setting with the given name, or null outside a portlet.
	 */
	public Object getPortletSetting(String key);

	public String getRemoteHost();

	public String getServerName();

	public String getRemoteUser();

	public Locale getLocale();

	public String getContextPath();

	/**
	 * The time of the request; rules compare dates against it.
	 */
	public Date getRequestDate();

	/**
	 * The user the request is personalized for.
	 */
	public String getRequestUsername();

	/**
	 * The user the application server signed in, or null when nobody is signed in.
	 */
	public String getAuthenticatedUsername();

	/**
	 * The request user name as the named resource collection knows it (through the collection's
	 * translator).
	 */
	public String getTranslatedUsername(String collectionName);

	public ResourceContext getResourceContext();

	/**
	 * The wrapped request object, or null when the context has none (a cloned context).
	 */
	public PznRequestObjectInterface getPznRequestObjectInterface();

	public boolean isPreviewMode();

	/**
	 * In preview mode, the user resource that stands for the previewed user in the named
	 * collection; null otherwise.
	 */
	public Resource getPreviewUserResource(String collectionName);
}
