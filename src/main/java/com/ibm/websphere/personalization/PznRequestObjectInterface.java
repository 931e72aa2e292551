package com.ibm.websphere.personalization;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.Cookie;

/**
 * A request as personalization reads and changes it: attributes, parameters, session, user,
 * locale and cookies. The setters return false when the wrapped request cannot take the change.
 */
public interface PznRequestObjectInterface {

	public Object getRequestAttribute(String name);

	public void setRequestAttribute(String name, Object value);

	public void removeRequestAttribute(String name);

	public Enumeration getRequestAttributeNames();

	public String getRequestParameter(String name);

	public boolean setRequestParameter(String name, String value);

	public String[] getRequestParameterValues(String name);

	public boolean setRequestParameterValues(String name, String[] values);

	public Object getSessionAttribute(String name);

	public boolean setSessionAttribute(String name, Object value);

	public void removeSessionAttribute(String name);

	public Enumeration getSessionAttributeNames();

	public String getRemoteUser();

	public boolean setRemoteUser(String user);

	public Locale getLocale();

	public boolean setLocale(Locale locale);

	public String getContextPath();

	public boolean setContextPath(String path);

	public String getRemoteHost();

	public String getServerName();

	public Cookie[] getCookies();

	public Cookie getCookie(String name);

	public boolean addCookie(Cookie cookie);
}
