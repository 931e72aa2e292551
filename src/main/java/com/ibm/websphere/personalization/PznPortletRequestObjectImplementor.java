package com.ibm.websphere.personalization;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The primary interface to wrap data contained in a specific portlet request.
 */
public class PznPortletRequestObjectImplementor extends PznRequestObjectImplementor implements
        PznPortletRequestObjectInterface, Serializable {

    /**
     * Hashtable rejects null values, so a null value removes the setting rather than storing null.
     * A null key throws NullPointerException on either path.
     */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

    /**
     * Table of objects contained as portlet attributes.
     */
    private Hashtable portletObject = new Hashtable();

    /**
     * Table of portlet settings.
     */
    private Hashtable portletSettings;

    /**
     * Portal User Id.
     */
    private String userId;

    /**
     * Default constructor
     */
    public PznPortletRequestObjectImplementor() {
        super();
        // portletSettings is created in each constructor rather than where it is declared. Every
        // constructor must keep this line, or the setting methods throw NullPointerException.
        portletSettings = new Hashtable();
    }

    /**
     * Constructor.
     * 
     * @param userId
     */
    public PznPortletRequestObjectImplementor(String userId) {
        // The parent's no-argument constructor still runs implicitly here, so its request,
        // parameter and session tables exist. Only portletSettings needs creating.
        this.userId = userId;
        portletSettings = new Hashtable();
    }

    /**
     * Returns the value of a portlet setting parameter
     * 
     * @param key
     *        Key of the setting
     * @return Object
     */
    public Object getPortletSetting(String key) {
        return portletSettings.get(key);
    }

    /**
     * Sets a portlet setting parameter, or removes it if the value is null.
     * 
     * @param key
     *        Key of the setting
     * @param value
     * @return Always true.
     */
    public boolean setPortletSetting(String key, Object value) {

        if (value == null) {
            portletSettings.remove(key);
        } else {
            portletSettings.put(key, value);
        }

        return true;
    }

    /**
     * Removes a portlet setting
     * 
     * @param key
     */
    public void removePortletSetting(String key) {
        portletSettings.remove(key);
    }

    /**
     * Retrieves an object stored as a portlet attribute.
     * 
     * @param key
     *        .
     * @return Object
     */
    public Object getPortletAttribute(String key) {
        return portletObject.get(key);
    }

    /**
     * Sets portlet attribute, or removes it if the value is null.
     * 
     * @param key
     * @param value
     * @return Always true.
     */
    public boolean setPortletAttribute(String key, Object value) {

        // The same null rule as for settings applies: a null value removes the attribute, and a
        // null key throws NullPointerException from Hashtable.
        if (value == null) {
            portletObject.remove(key);
        } else {
            portletObject.put(key, value);
        }

        return true;
    }

    /**
     * Removes a portlet attribute
     * 
     * @param key
     */
    public void removePortletAttribute(String key) {
        portletObject.remove(key);
    }

    /**
     * Gets an enumeration of portlet attribute names.
     * 
     * @return Enumeration of attribute names.
     */
    public Enumeration getPortletAttributeNames() {
        return portletObject.keys();
    }

    /**
     * Get the portal user id.
     * 
     * @return String - Portal user id.
     */
    public String getPortalUserId() {
        return userId;
    }

    /**
     * Sets the portal user id.
     *
     */
    public void setPortalUserId(String id) {
        this.userId = id;
    }

    /**
     * Get the underlying portal user object.
     * 
     * @return Object - always null here.
     */
    public Object getPortalUserObject() {
        // This class keeps no user object, so callers get null even after a user id has been set.
        return null;
    }

}
