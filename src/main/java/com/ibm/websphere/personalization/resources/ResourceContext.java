package com.ibm.websphere.personalization.resources;

/**
 * Values that the caller of a resource operation hands to the resource managers and domains,
 * kept in the session under "pzn.resource.context"; for example a shared transaction connection
 * under "WCP.TRANSACTIONCONN".
 */
public interface ResourceContext {

	/**
	 * Returns the value kept under the name, or null.
	 */
	public Object getPropertyValue(String name);

	/**
	 * A copy that can be changed without changing this context.
	 */
	public Object clone();
}
