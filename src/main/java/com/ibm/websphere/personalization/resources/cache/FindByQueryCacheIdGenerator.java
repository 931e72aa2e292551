/*
 * Builds cache keys for the results of a query against a named resource collection. The Query
 * overload renders the query into a tag string through a new QueryCacheKeyCallback, then passes
 * that string to the String overload. The String overload adds a fixed prefix and the collection
 * name, and adds a custom key when the request context yields one. A QueryException makes the
 * Query overload return null, while a null collection name makes the String overload return an
 * empty string.
 */
package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

public class FindByQueryCacheIdGenerator
{
    /** The copyright statement. */
    private final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
           "(C) Copyright IBM Corp. 2001, 2004 - " +
           "All Rights reserved. US Government Users Restricted Rights - " +
           "Use, duplication or disclosure restricted by GSA ADP Schedule " +
           "Contract with IBM Corp.";

    private static final Logger log = LogFactory.getLog(FindByQueryCacheIdGenerator.class);

    private static FindByQueryCacheIdGenerator instance = null;

    protected FindByQueryCacheIdGenerator()
    {
    }


    public static String getId(String ResourceCollectionName, Query query, RequestContext context)
    {

        if(log.isEntryExitEnabled())
            log.entering(FindByQueryCacheIdGenerator.class.getName(),
                         "getId",
                         new Object[] {ResourceCollectionName, query, context});

        String id = null;

        try{
          // The callback has no fields, so a fresh one per call holds no state from earlier keys.
          QueryCacheKeyCallback qckc = new QueryCacheKeyCallback();
          id = query.buildString(qckc);
          // Replaces the bare query string with the full key; this is skipped when buildString
          // throws.
          id = getId(ResourceCollectionName,id, context);
        }
        catch(QueryException e)
        {
            // The exception is only logged, so id stays null and callers receive null rather than
            // an exception.
            if (log.isDebugEnabled())
                log.debug("getId", "error " + e.getMessage(), e);
        }

        if (log.isEntryExitEnabled())
            log.exiting(FindByQueryCacheIdGenerator.class.getName(), "getId", id);

        return id;
    }

    public static String getId(String ResourceCollectionName, String queryAsString, RequestContext context)
    {
        StringBuffer buf = new StringBuffer();
        // With a null name nothing is appended, and the empty buffer yields "" rather than null.
        if(ResourceCollectionName != null)
        {
          buf.append("ibmpzn/");
          buf.append(ResourceCollectionName);

          // For collection "News" and query string "q[x]", no custom key gives
          // "ibmpzn/News/q/q[x]", and custom key "k" gives "ibmpzn/News/qc/q[x]:k". The separate
          // "/qc/" marker keeps a key with a custom part from matching one without.
          String customKey = CacheManager.getCustomCacheKey(context);
          if (customKey == null)
          {
            buf.append("/q/");
            buf.append(queryAsString);
          }
          else
          {
            buf.append("/qc/");
            buf.append(queryAsString);
            buf.append(":");
            buf.append(customKey);
          }
        }
        else{
            if (log.isDebugEnabled())
                log.debug("getId", "error ResourceCollection name is null");
        }
        return buf.toString();
    }

}
