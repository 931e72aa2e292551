package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceContext;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.Cookie;

/**
 * Context class used for the rule context conditions
 * rule contexts should not have side effects which is why some operations have no effect
 * this rule context should contain all of the same properties as the context of the rest
 * of the request
 */
public class ClonedContext extends PersonalizationContext implements RequestContext 
{
	private static final String COPYRIGHT = 
			"Licensed Materials - Property of Example Corp., 5724-E76 and 5724-E77, " +
			"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government " +
			"Users Restricted Rights - Use, duplication or disclosure restricted by " +
			"GSA ADP Schedule Contract with Example Corp.";


	private Date requestDate;
	private String remoteHost;
	private String serverName;
	private String remoteUser;
	private Locale locale;
	private String contextPath;
	
	private ResourceContext resourceContext;

	private String requestUsername;

	private String authenticatedUsername;
	
	private boolean previewMode;
	
	private Resource previewUserResource;
	

	/**
	 * Clone an original context
	 * @param originalContext context to clone
	 */
	public ClonedContext(RequestContext originalContext)
	{
		
		// Values are copied once, at construction. Later changes to the original are not seen
		// here, and setters called here don't reach the original.
		setContextPath(originalContext.getContextPath());
		setLocale(originalContext.getLocale());
		
		setRemoteUser(originalContext.getRemoteUser());
		// Each user name field is filled from the matching user name of the original.
		setRequestUsername(originalContext.getRequestUsername());
		setAuthenticatedUsername(originalContext.getAuthenticatedUsername());
		
		setRemoteHost(originalContext.getRemoteHost());
		
		// The Date is stored as returned. Since setRequestDate is private, the request date can't
		// be replaced after construction.
		setRequestDate(originalContext.getRequestDate());
		
		setServerName(originalContext.getServerName());
		// The preview user resource is not taken from the original. getPreviewUserResource throws
		// in any case.
		setPreviewMode(originalContext.isPreviewMode());
        // A null resource context stays null. Otherwise a clone is stored, so changes made while
        // evaluating rule conditions go to the clone and not to the original request's resource
        // context.
        ResourceContext resourceContext = originalContext.getResourceContext();
        if (resourceContext!=null) {
            setResourceContext((ResourceContext)resourceContext.clone());
        }
        
	}
	/**
	 * This method always returns null for cloned contexts
	 */
	@Override
	public PznRequestObjectInterface getPznRequestObjectInterface() {
		// Callers must handle null here, because a clone has no request object behind it.
		return null; // won't work for cloned contexts
	}
	
	/**
	 * This method always returns null for cloned contexts
	 */
	@Override
	public Object getRequestAttribute(String key) {
		// Request reads return null and writes are dropped, so a rule condition can't change the
		// live request. A caller can't tell "not set" apart from "not available".
		return null; // won't work for cloned contexts
	}

	/**
	 * This method has no effect for cloned contexts
	 */
	@Override
	public void setRequestAttribute(String key, Object value) {
		// no effect for cloned contexts
	}

	/**
	 * This method has no effect for cloned contexts
	 */
	@Override
	public void removeRequestAttribute(String key) {
		// no effect for cloned contexts
	}

	/**
	 * This method always returns null for cloned contexts
	 */
	@Override
	public String getRequestParameter(String key) {
		return null; // won't work for cloned contexts
	}

	/**
	 * This method has no effect for cloned contexts, and always returns false
	 */
	@Override
	public boolean setRequestParameter(String key, String value) {
		// no effect for cloned contexts
		return false;
	}

	/**
	 * This method always returns null for cloned contexts
	 */
	@Override
	public String[] getRequestParameterValues(String key) {
		return null; // won't work for cloned contexts
	}

	/**
	 * This method has no effect for cloned contexts, and always returns false
	 */
	@Override
	public boolean setRequestParameterValues(String key, String[] values) {
		// no effect for cloned contexts
		return false;
	}

	/**
	 * This method always returns null for cloned contexts
	 */
	@Override
	public Object getSessionAttribute(String key) {
		return null; // won't work for cloned contexts
	}

	/**
	 * This method has no effect for cloned contexts, and always returns false
	 */
	@Override
	public boolean setSessionAttribute(String key, Object value) {
		// False tells the caller that nothing was stored in the session.
		return false;
	}

	/**
	 * This method has no effect for cloned contexts
	 */
	@Override
	public void removeSessionAttribute(String key) {
		// no effect for cloned contexts
	}

	/**
	 * This method always returns null for cloned contexts
	 */
	@Override
	public Cookie[] getCookies() {
		// This returns null rather than an empty array, so iterating callers need a null check.
		return null; // won't work for cloned contexts
	}

	/**
	 * This method always returns null for cloned contexts
	 */
	@Override
	public Cookie getCookie(String name) {
		return null; // won't work for cloned contexts
	}

	
	/**
	 * This method has no effect for cloned contexts, and always returns false
	 */
	@Override
	public boolean addCookie(Cookie cookie) {
		// no effect for cloned contexts
		return false;
	}

	/**
	 * This method returns the date of the request copied from the original context
	 */
	@Override
	public Date getRequestDate() { return requestDate; }

	/**
	 * This method sets the date when the http request came in
	 * @param requestDate the date of the request
	 */
	private void setRequestDate(Date requestDate) 
	{ 
		this.requestDate = requestDate; 
	}

	/**
	 * This method returns the remote host
	 */
	@Override
	public String getRemoteHost() { return remoteHost; }

	/**
	 * This method sets the remote host
	 * @param remoteHost the remote host
	 */
	protected void setRemoteHost(String remoteHost) 
	{ 
		// The protected setters let subclasses change the host and server name. The public setters
		// below change only this clone.
		this.remoteHost = remoteHost; 
	}

	/**
	 * This method returns the server name
	 */
	@Override
	public String getServerName() { return serverName;	}

	/**
	 * This method sets the server name
	 * @param serverName the server name
	 */
	protected void setServerName(String serverName) 
	{ 
		this.serverName = serverName; 
	}

	/**
	 * This method returns the remote user
	 */
	@Override
	public String getRemoteUser() { return remoteUser; }

	
	/**
	 * This method sets the remote user and always returns true
	 */
	@Override
	public boolean setRemoteUser(String username) 
	{ 
		// The remote user can be changed on a clone. The change stays local and is always reported
		// as successful.
		this.remoteUser = username;
		return true;		
	}
	
	/**
	 * This method returns the locale
	 */
	@Override
	public Locale getLocale() { return this.locale; }

	/**
	 * This method sets the locale and always returns true
	 */
	@Override
	public boolean setLocale(Locale locale) 
	{
		this.locale = locale;
		return true;
	}
	
	/**
	 * This method returns the context path
	 */
	@Override
	public String getContextPath() {
		return this.contextPath;
	}

	/**
	 * This method sets the context path and always returns true
	 */
	@Override
	public boolean setContextPath(String contextPath) {
		this.contextPath = contextPath;
		return true;
	}

	/**
	 * This method returns the resource context
	 */
	@Override
    public ResourceContext getResourceContext()
    {
        return resourceContext;
    }
	
	/**
	 * This method sets the resource context
	 * @param resourceContext the resource context
	 */
    public void setResourceContext(ResourceContext resourceContext)
    {
        this.resourceContext = resourceContext;
    }

	/**
	 * This method returns the request user name
	 */
    @Override
	public String getRequestUsername() {
		return requestUsername;
	}

	/**
	 * This method sets the request user name
	 * @param requestUsername the request user name
	 */
	@Override
	public void setRequestUsername(String requestUsername) {
		this.requestUsername = requestUsername;
	}

	/**
	 * This method returns the authenticated user name
	 */
	@Override
	public String getAuthenticatedUsername() {
		return authenticatedUsername;
	}

	/**
	 * This method sets the authenticated user name
	 * @param authenticatedUsername the authenticated user name
	 */
	public void setAuthenticatedUsername(String authenticatedUsername) {
		this.authenticatedUsername = authenticatedUsername;
	}
	

	/**
	 * This method returns whether the context is in preview mode
	 */
	@Override
	public boolean isPreviewMode() {
		return previewMode;
	}
	
	/**
	 * This method sets preview mode
	 * @param previewMode specifies whether or not the context is in preview mode
	 */
	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}
	/**
	 * This method always throws an UnsupportedOperationException for cloned contexts.
	 */
	@Override
	public Resource getPreviewUserResource(String resourceType) {
		// Unlike the other unsupported getters, this one throws instead of returning null. Code
		// that receives a RequestContext must not call it on a clone.
		throw new UnsupportedOperationException("Cannot get preview resource from cloned context.");
	}
	/**
	 * This method sets preview user resource
	 * @param previewUserResource specifies the preview user resource
	 */
	protected void setPreviewUserResource(Resource previewUserResource) {
		this.previewUserResource = previewUserResource;
	}
}
