/*
 * Declares the three lookups of a resource collection, each given the request context: by id, by
 * one property value, and by a query that may throw QueryException.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * Finds the resources of a collection, given the request context.
 */
public interface ResourceDomain3 {

	public Resource findById(String id, RequestContext context);

	public Enumeration findResourcesByProperty(String propertyName, String propertyValue, RequestContext context);

	public Enumeration findResourcesByQuery(Query query, RequestContext context) throws QueryException;
}
