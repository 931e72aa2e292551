package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.query.base.IOrderBy;

/**
 * A resource domain that may not sort by every order; for the others the rule sorts the results
 * itself.
 */
public interface SortingResourceDomain {

	/**
	 * @return whether the domain returns its results sorted by the given order
	 */
	public boolean orderBySupported(IOrderBy orderBy);
}
