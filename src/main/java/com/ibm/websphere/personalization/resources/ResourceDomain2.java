package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * Finds the resources of a collection, given the caller's resource context.
 */
public interface ResourceDomain2 {

	public Resource findById(String id, ResourceContext context);

	public Enumeration findResourcesByProperty(String propertyName, String propertyValue, ResourceContext context);

	public Enumeration findResourcesByQuery(Query query, ResourceContext context) throws QueryException;
}
