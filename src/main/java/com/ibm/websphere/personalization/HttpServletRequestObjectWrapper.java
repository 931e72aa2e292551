/*
 * Adapts a servlet request to the personalization request interface, passing attribute, parameter,
 * cookie, locale and identity reads straight to the wrapped request. The session is looked up once
 * in the constructor without being created, and every session method works on that snapshot: with
 * no session, reads give null or an empty enumeration and writes give false or do nothing. Setters
 * for parameters, remote user, locale, context path, cookies and principal leave the request
 * unchanged and return false, so callers can tell that the change was refused.
 */
package com.ibm.websphere.personalization;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Wrap the HttpServletRequest with methods related 
 * to attributes, parameters, and session info.
 * 
 */
public class HttpServletRequestObjectWrapper implements PznHttpRequestObjectInterface, java.io.Serializable
{
    private final static String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

	protected HttpServletRequest requestObject;
    protected HttpSession sessionObject;
	
	public HttpServletRequestObjectWrapper( HttpServletRequest request )
	{
		requestObject = request;
		// Passing false means no session is created here; a session started later in the request
		// is not seen, because this class never reassigns the field.
		sessionObject = request.getSession(false);
	}
	
	public HttpServletRequest getServletRequest()
	{
		return requestObject;
	}
	
	public Object getRequestAttribute( String name )
	{
		return requestObject.getAttribute(name);
	}
	
	public void setRequestAttribute( String name,
								    	Object value)
	{
		requestObject.setAttribute(name,value);
	}
	
	public void removeRequestAttribute( String name )
	{
		requestObject.removeAttribute(name);
	}
	
	public Enumeration getRequestAttributeNames()
	{
		return requestObject.getAttributeNames();
	}
	
	public String getRequestParameter( String name )
	{
		return requestObject.getParameter(name);
	}	
	
	public boolean setRequestParameter( String name,
														String value)
	{
		return false; // can't set this
	}	
	
	public Enumeration getRequestParameterNames()
	{
		return requestObject.getParameterNames();
	}	
	
	public String[] getRequestParameterValues( String name )
	{
		return requestObject.getParameterValues(name);
	}
	
	public boolean setRequestParameterValues( String name,
														 String[] values )
	{
		return false; // not able to changes params
	}	
	
	public Object getSessionAttribute( String name )
	{
		if ( sessionObject == null )
			return null;
		else
			return sessionObject.getAttribute(name);
	}
	
	/**
	 * Returns true only when a session existed at construction and the value was stored there, so
	 * a false result tells the caller the value was dropped.
	 */
	public boolean setSessionAttribute( String name, 
										Object value)
	{
		boolean succeeded = false;
		if ( sessionObject != null )
		{
			sessionObject.setAttribute(name,value);
			succeeded = true;
		}
		return succeeded;
	}
	
	public void removeSessionAttribute( String name )
	{
		if ( sessionObject != null )
		{
			sessionObject.removeAttribute(name) ;
		}
	}
	
	public Enumeration getSessionAttributeNames()
	{
		// An empty enumeration instead of null lets callers loop over the names without checking
		// for a missing session.
		if ( sessionObject == null )
			return java.util.Collections.emptyEnumeration();
		return sessionObject.getAttributeNames();
	}
	
	
	public String getRemoteUser()
	{
		return requestObject.getRemoteUser();
	}

	public boolean setRemoteUser( String value)
	{
		return false; // not able to set the remote user
	}

	
	public java.util.Locale getLocale()
	{
		return requestObject.getLocale();
	}


	public boolean setLocale( java.util.Locale locale)
	{
		return false; // not able to set the locale.
	}
	
	public String	getContextPath()
	{
		return requestObject.getContextPath();
	}
	
	public boolean	setContextPath( String contextpath)
	{
		return false; // not able to set context path.
	}
	
	public javax.servlet.http.Cookie[] getCookies()
	{
		return requestObject.getCookies();
	}
	
	public boolean  addCookie( javax.servlet.http.Cookie cookie )
	{
		return false; // cannot add a cookie
	}
	
	/**
	 * Scans the request's cookies in order and returns the first whose name equals the argument
	 * exactly; null when the request has no cookies or none match.
	 */
	public javax.servlet.http.Cookie getCookie( String name )
	{
		javax.servlet.http.Cookie[] cookies = requestObject.getCookies();
		if ( cookies != null )
		{
			for (int i=0; i < cookies.length; i++ )
            {
				if ( cookies[i].getName().equals(name) ) 
					return cookies[i];
            }
		}
		return null;
	}
	
	/**
	 * Reads the resource context kept in the session under this key; null when there is no session
	 * or nothing is stored.
	 */
	public com.ibm.websphere.personalization.resources.ResourceContext getResourceContext()
	{
		return (com.ibm.websphere.personalization.resources.ResourceContext) getSessionAttribute("pzn.resource.context");
	}
	
	public String getRemoteHost()
	{
		return requestObject.getRemoteHost();
	}
	
	public String getServerName()
	{
		return requestObject.getServerName();
	}	
	
	/**
	 * Exposes only the principal's name, giving null when the request carries no authenticated
	 * principal.
	 */
	public String getUserPrincipal()
	{
		String principalName = null;
		java.security.Principal p = requestObject.getUserPrincipal();
		if ( p != null )
			principalName = p.getName();
		return principalName;
	}
	
	public boolean setUserPrincipal( String principal)
	{
		return false; // not able to set the user to something else.
	}

}// HttpServletRequestObjectWrapper
