package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.Pagination;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A resource domain whose whole query result can be cached once and then filtered for each
 * request and page.
 */
public interface CacheableResourceManager {

	/**
	 * Returns the cache key for the query, changed as the manager needs (for example with the
	 * parts of the request that the result depends on).
	 */
	public String updateCacheKey(String cacheKey, Query query, RequestContext context);

	/**
	 * Runs the query and returns its whole result.
	 */
	public ResultSet fetchResultSetByQuery(Query query, RequestContext context) throws QueryException;

	/**
	 * Returns how many resources the query finds.
	 */
	public long fetchResultSetSizeByQuery(Query query, RequestContext context) throws QueryException;

	/**
	 * The whole result of a query, as it is kept in the cache.
	 */
	public interface ResultSet extends Serializable {

		/**
		 * How many of the results the request may see.
		 */
		public long getMaxAvailableResults(RequestContext context);

		/**
		 * The results the request may see, on the given page (all when pagination is null).
		 */
		public ResultSetInfo filterWithInfo(RequestContext context, Pagination pagination);

		/**
		 * Readies the result for the cache.
		 * @return false when the result must not be cached
		 */
		public boolean prepareForCache(RequestContext context);

		/**
		 * How many resources the result holds.
		 */
		public int getCurrentCacheSize();
	}

	/**
	 * The results handed to one request, and how much of the whole result they cover.
	 */
	public interface ResultSetInfo {

		public Enumeration getResults();

		/**
		 * @return whether the results hold every item of the whole result
		 */
		public boolean getAllItemsRetrieved();

		public int getRetrievedItems();

		/**
		 * The number of the first page in the results.
		 */
		public int getPageRetrieved();
	}
}
