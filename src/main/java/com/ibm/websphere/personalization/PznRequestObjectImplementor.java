package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.resources.ResourceContext;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.Cookie;

/**
 * The primary interface to wrap data contained in a specific HttpServletRequest.
 */
public class PznRequestObjectImplementor implements PznRequestObjectInterface, Serializable {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    /**
     * Table of objects contained as request attributes.
     */
    private Hashtable requestObject = new Hashtable();

    /**
     * Table of request parameter name/value pairs.
     */
    private Hashtable requestParameters = new Hashtable();

    /**
     * Table of objects contained as session attributes.
     */
    private Hashtable sessionObject = new Hashtable();

    /**
     * Cookies keep insertion order, and several may share a name. getCookie returns the earliest
     * one added.
     */
    private List cookieStore = new Vector();

    private String remoteUser = null;

    private String remoteHost;

    private String serverName;

    private String contextPath;

    private Locale locale;

    private String userPrincipal;

    /**
     * Constructor.
     */
    public PznRequestObjectImplementor() {
    }

    /**
     * Retrieves an object stored as a request attribute.
     * 
     * @param key
     *        .
     * @return Object
     */
    public Object getRequestAttribute(String key) {
        return requestObject.get(key);
    }

    /**
     * Sets a request scoped attribute with the specified key and value, or removes it if the value is null.
     * 
     * @param key
     * @param value
     */
    public void setRequestAttribute(String key, Object value) {

        // Hashtable rejects null values, so a null value removes the attribute instead. A null key
        // throws NullPointerException.
        if (value == null) {
            requestObject.remove(key);
        } else {
            requestObject.put(key, value);
        }
    }

    /**
     * Removes a request scoped attribute
     * 
     * @param key
     */
    public void removeRequestAttribute(String key) {
        requestObject.remove(key);
    }

    /**
     * Gets an enumeration of request attribute names.
     * 
     * @return Enumeration of attribute names.
     */
    public Enumeration getRequestAttributeNames() {
        return requestObject.keys();
    }

    /**
     * Retrieve first element from array of values for a particular request parameter.
     * 
     * @param key
     *        .
     * @return String.
     */
    public String getRequestParameter(String key) {
        // Each parameter is stored as a String[] and only its first element is returned. An empty
        // array stored through setRequestParameterValues makes this throw
        // ArrayIndexOutOfBoundsException.
        String[] v = (String[]) requestParameters.get(key);
        return (v != null) ? v[0] : null;
    }

    /**
     * Set a request parameter with a single value, or removes it if the value is null.
     * 
     * @param key
     * @param value
     * @return Always true.
     */
    public boolean setRequestParameter(String key, String value) {
        // A single value is wrapped in a one-element array so it can be read through both
        // getRequestParameter and getRequestParameterValues. For example, "a" is stored as {"a"}.
        String v[] = { value };

        if (value == null) {
            requestParameters.remove(key);
        } else {
            requestParameters.put(key, v);
        }

        return true;
    }

    /**
     * Gets an enumeration of the request parameter names.
     * 
     * @return Enumeration of parameter names.
     */
    public Enumeration getRequestParameterNames() {
        return requestParameters.keys();
    }

    /**
     * Retrieve all values for a request parameter.
     * 
     * @param key
     *        .
     * @return String[]
     */
    public String[] getRequestParameterValues(String key) {
        // Returns the stored array itself rather than a copy, so changes the caller makes appear
        // in later reads.
        return (String[]) requestParameters.get(key);
    }

    /**
     * Sets the request parameter to multiple values, or removes it if the values are null.
     * 
     * @param key
     * @param values
     * @return Always true.
     */
    public boolean setRequestParameterValues(String key, String[] values) {

        if (values == null) {
            requestParameters.remove(key);
        } else {
            // The caller's array is stored as given, so later changes to that array change the
            // parameter.
            requestParameters.put(key, values);
        }

        return true;
    }

    /**
     * Retrieves an object stored as a session attribute.
     * 
     * @param key
     *        .
     * @return object.
     */
    public Object getSessionAttribute(String key) {
        Object result = null;
        if (sessionObject != null)
            result = sessionObject.get(key);
        return result;
    }

    /**
     * Sets an object as a session attribute, or removes it if the value is null.
     * 
     * @param key
     * @param value
     * @return Returns true if the value was stored. Returns false if the value was null and the attribute was removed.
     */
    public boolean setSessionAttribute(String key, Object value) {
        // Unlike the other setters, the result reports whether a value is now stored. It is false
        // after a null value removes the attribute.
        boolean saveSuccessful = false;

        if (value != null) {
            sessionObject.put(key, value);
            saveSuccessful = true;
        } else {
            sessionObject.remove(key);
        }

        return saveSuccessful;
    }

    /**
     * Removes a session scoped attribute
     * 
     * @param key
     */
    public void removeSessionAttribute(String key) {
        sessionObject.remove(key);
    }

    /**
     * Gets an enumeration of Session attribute names.
     * 
     * @return Enumeration of attribute names.
     */
    public Enumeration getSessionAttributeNames() {
        return sessionObject.keys();
    }

    /**
     * Retrieves the remote user.
     * 
     * @return remoteUser.
     */
    public String getRemoteUser() {
        return remoteUser;
    }

    /**
     * Sets the remote user.
     * 
     * @param remoteUser
     * @return Always true.
     */
    public boolean setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
        return true;
    }

    /**
     * Gets the request context locale
     * 
     * @return Locale.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Set the request context locale
     * 
     * @param locale
     * @return Always true.
     */
    public boolean setLocale(Locale locale) {
        boolean result = true;
        this.locale = locale;
        return result;
    }

    /**
     * Gets the request context path.
     * 
     * @return String - request context path.
     */
    public String getContextPath() {
        return contextPath;
    }

    /**
     * Sets the request context path.
     * 
     * @param contextPath
     * @return Always true.
     */
    public boolean setContextPath(String contextPath) {
        boolean result = true;
        this.contextPath = contextPath;
        return result;
    }

    /**
     * Gets the request remote host.
     * 
     * @return String - remote host.
     */
    public String getRemoteHost() {
        return remoteHost;
    }

    /**
     * Sets the remote host.
     * 
     * @param remoteHost
     * @return Always true.
     */
    public boolean setRemoteHost(String remoteHost) {
        boolean result = true;
        this.remoteHost = remoteHost;
        return result;
    }

    /**
     * Gets the request server name.
     * 
     * @return String - server name.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the server name.
     * 
     * @param serverName
     * @return Always true.
     */
    public boolean setServerName(String serverName) {
        boolean result = true;
        this.serverName = serverName;
        return result;
    }

    /**
     * Retrieve an array of all cookies in the cookie store.
     * 
     * @return Cookie[] - An array of all of the stored cookies
     */
    public Cookie[] getCookies() {
        // Presizing the array lets toArray fill it and keep the Cookie[] type. An empty store
        // yields a zero-length array, not null.
        Cookie[] cookies = new Cookie[cookieStore.size()];
        cookies = (Cookie[]) cookieStore.toArray(cookies);
        return cookies;
    }

    /**
     * Add a cookie to the cookie store.
     * 
     * @param newCookie
     * @return Always true.
     */
    public boolean addCookie(Cookie newCookie) {
        boolean result = true;
        cookieStore.add(newCookie);
        return result;
    }

    /**
     * Searches for a cookie of a particular name and returns it.
     * 
     * @param cookieName
     * @return Cookie - cookie that was found based on the name submitted. If no cookies can be found with that name, or
     *         if there are no cookies the return type will be null.
     */
    public Cookie getCookie(String cookieName) {
        // Names compare case-sensitively, and the first match in insertion order wins. A null
        // cookieName matches nothing and returns null.
        Cookie[] cookies = getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(cookieName))
                    return cookies[i];
            }
        }
        return null;
    }

    /**
     * Get the resource context stored as a session attribute.
     * 
     * @return ResourceContext
     */
    public ResourceContext getResourceContext() {
        // The resource context lives in session scope under "pzn.resource.context". The result is
        // null when absent, and a ClassCastException is thrown if another type is stored there.
        ResourceContext context = (ResourceContext) this.getSessionAttribute("pzn.resource.context");
        return context;
    }

    /**
     * Get the user principal with which this request is associated.
     * 
     * @return String - user principal.
     */
    public String getUserPrincipal() {
        return userPrincipal;
    }

    /**
     * Sets the user principal with which this request is associated.
     * 
     * @param userPrincipal
     * @return Always true.
     */
    public boolean setUserPrincipal(String userPrincipal) {
        this.userPrincipal = userPrincipal;
        return true;
    }

}
