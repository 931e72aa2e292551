/*
 * Narrows every query of the metadata manager by the conditions a rule supplies, and shapes
 * results so the runtime can cache a query's full hit list once and cut a page from it for each
 * request. With conditions, findResourcesByQuery joins them and the caller's predicate under one
 * AND before the inherited lookup runs, and updateCacheKey appends their text, so domains with
 * different conditions never share a cache entry. fetchResultSetByQuery drains the full result
 * into a Results object, and filterWithInfo gives each request its own page view over that shared
 * list.
 */
package example;

import com.ibm.wcm.resources.gen.WpcpmetadataGenManager;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.CacheableResourceManager;
import com.ibm.websphere.personalization.resources.cache.QueryCacheKeyCallback;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.Pagination;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * The example's own content domain (collection DomainContent): the metadata table, narrowed by the
 * collectionParams conditions of a rule, whose whole query results the runtime caches once and
 * then pages for each request (CacheableResourceManager).
 */
public class ContentDomain extends WpcpmetadataGenManager implements CacheableResourceManager {

    private final Condition[] collectionParams;

    public ContentDomain() {
        collectionParams = null;
    }

    public ContentDomain(Map properties) {
        super(properties);
        collectionParams = null;
    }

    /** The domain of a rule with collectionParams: every query also meets these conditions. */
    public ContentDomain(Condition[] collectionParams, Map properties) {
        super(properties);
        this.collectionParams = collectionParams;
    }

    public Enumeration findResourcesByQuery(Query query, RequestContext context) throws QueryException {
        // With no conditions, null or empty, the query passes through untouched, order, limit and
        // all.
        if (collectionParams == null || collectionParams.length == 0) return super.findResourcesByQuery(query, context);
        Predicate all = new Predicate();
        all.setOperator(new Operator("AND"));
        for (int i = 0; i < collectionParams.length; i++) all.addPredicateBase(collectionParams[i]);
        // The caller's predicate becomes the last operand; two conditions plus a query give "c1
        // AND c2 AND q".
        all.addPredicateBase(query.getPredicate());
        SelectQuery narrowed = new SelectQuery();
        narrowed.setPredicate(all);
        // Only the predicate, order and limit reach the inherited lookup; order and limit come
        // across only from a select query.
        if (query instanceof ISelectQuery) {
            narrowed.setOrderBy(((ISelectQuery) query).getOrderBy());
            narrowed.setLimit(((ISelectQuery) query).getLimit());
        }
        return super.findResourcesByQuery(narrowed, context);
    }

    /** Queries with other collection parameters are cached apart. */
    public String updateCacheKey(String cacheKey, Query query, RequestContext context) {
        // An empty array also leaves the key unchanged, because the loop below runs zero times.
        if (collectionParams == null) return cacheKey;
        StringBuffer key = new StringBuffer(cacheKey);
        try {
            // Conditions are written in array order, so the same conditions in another order give
            // a different key.
            for (int i = 0; i < collectionParams.length; i++) collectionParams[i].buildString(new QueryCacheKeyCallback(), key);
        } catch (QueryException e) {
            // A condition that cannot be written yields null instead of a partial key.
            return null;
        }
        return key.toString();
    }

    public ResultSet fetchResultSetByQuery(Query query, RequestContext context) throws QueryException {
        return new Results(Collections.list(findResourcesByQuery(query, context)));
    }

    public long fetchResultSetSizeByQuery(Query query, RequestContext context) throws QueryException {
        // The size comes from running the whole query and counting the hits.
        return fetchResultSetByQuery(query, context).getMaxAvailableResults(context);
    }

    /** A whole query result; a page of it is handed to each request. */
    static class Results implements ResultSet, ResultSetInfo {
        /**
         * The full hit list, shared by the cached object and every page cut from it.
         */
        private final List all;
        /**
         * The view getResults hands out; it is the whole list until filterWithInfo narrows a copy.
         */
        private List page;
        private int pageNumber;

        Results(List all) {
            this.all = all;
            this.page = all;
        }

        public long getMaxAvailableResults(RequestContext context) {
            return all.size();
        }

        public ResultSetInfo filterWithInfo(RequestContext context, Pagination pagination) {
            // A new object per request leaves the cached one's page untouched.
            Results info = new Results(all);
            if (pagination != null) {
                // Pages count from zero; with 25 hits, page 2 of size 10 gives from 20 and to
                // min(25, 30) = 25, so 5 items, while page 5 starts at 25 and is empty.
                int from = Math.min(all.size(), pagination.getPage() * pagination.getPageSize());
                info.page = all.subList(from, Math.min(all.size(), from + pagination.getPageSize()));
                info.pageNumber = pagination.getPage();
            }
            return info;
        }

        public boolean prepareForCache(RequestContext context) {
            return true;
        }

        public int getCurrentCacheSize() {
            return all.size();
        }

        public Enumeration getResults() {
            // The page is copied, so the enumeration does not run over a sublist view of the
            // shared list.
            return Collections.enumeration(new ArrayList(page));
        }

        public boolean getAllItemsRetrieved() {
            // With 25 hits and a page of 10 this is false; only a page holding every hit makes it
            // true.
            return page.size() == all.size();
        }

        public int getRetrievedItems() {
            return all.size();
        }

        public int getPageRetrieved() {
            return pageNumber;
        }
    }
}
