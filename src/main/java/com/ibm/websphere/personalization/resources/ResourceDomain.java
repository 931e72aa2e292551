package com.ibm.websphere.personalization.resources;

import java.util.Enumeration;

/**
 * Finds the resources of a collection.
 */
public interface ResourceDomain {

	/**
	 * @return the resource with the id, or null
	 */
	public Resource findById(String id);

	/**
	 * @return the resources whose property has the value
	 */
	public Enumeration findResourcesByProperty(String propertyName, String propertyValue);
}
