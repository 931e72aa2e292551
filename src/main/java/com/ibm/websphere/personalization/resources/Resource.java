package com.ibm.websphere.personalization.resources;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * An object that rules select, test and update: it has an id and dynamic properties read and
 * written by name. Resources are kept in the result cache, so they are serializable.
 */
public interface Resource extends Serializable {

	/**
	 * The id that identifies this resource in its collection.
	 */
	public String getId();

	/**
	 * Returns the value of the named property, or null.
	 */
	public Object get(String key);

	/**
	 * Sets the named property.
	 */
	public void put(String key, Object value);

	/**
	 * The names of the dynamic properties.
	 */
	public Enumeration keys();
}
