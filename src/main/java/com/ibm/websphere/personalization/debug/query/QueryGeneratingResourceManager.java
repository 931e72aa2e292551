package com.ibm.websphere.personalization.debug.query;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomain3;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.Value;
import com.ibm.websphere.query.callbacks.SqlSelectQueryCallback;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The resource domain that ResourceDomainWrapper asks instead of the collection's own domain when
 * the request carries the attribute ibmpersonalization:debug:query. It runs nothing: it answers
 * each query with one resource that holds the query's SQL text, as its id and as its property
 * "query". When the attribute's value is an ISelectQueryCallback (for example the callback of
 * the collection's manager, with its columns) that callback writes the text; otherwise it is
 * written in property names by the generic SqlSelectQueryCallback.
 */
public class QueryGeneratingResourceManager implements ResourceDomain3
{
    /** The request attribute that asks for the query text. */
    public static final String QUERY_DEBUG_KEY = "ibmpersonalization:debug:query";
    /** The property of the answer that holds the query text. */
    public static final String QUERY_PROPERTY = "query";

    private static final Logger log = LogFactory.getLog(QueryGeneratingResourceManager.class);

    public Enumeration findResourcesByQuery(Query query, RequestContext context) throws QueryException
    {
        Object debug = context == null ? null : context.getRequestAttribute(QUERY_DEBUG_KEY);
        ISelectQueryCallback callback = debug instanceof ISelectQueryCallback
            ? (ISelectQueryCallback) debug : new SqlSelectQueryCallback();
        String text = query.buildString(callback);
        if (log.isDebugEnabled())
            log.debug("findResourcesByQuery", "query text", text);
        Vector answer = new Vector();
        answer.add(new QueryTextResource(text));
        return answer.elements();
    }

    /**
     * Answers with the text of the query "propertyName = propertyValue".
     */
    public Enumeration findResourcesByProperty(String propertyName, String propertyValue, RequestContext context)
    {
        Query query = new Query();
        query.setPredicate(new Condition(new Attribute(propertyName), new Operator("="), new Value(propertyValue, propertyName)));
        try
        {
            return findResourcesByQuery(query, context);
        }
        catch (QueryException e)
        {
            log.error(QueryGeneratingResourceManager.class.getName(), "findResourcesByProperty", "", e);
            return new Vector().elements();
        }
    }

    /**
     * Answers with the text of the query "pzn.id = id".
     */
    public Resource findById(String id, RequestContext context)
    {
        Enumeration answer = findResourcesByProperty("pzn.id", id, context);
        return answer.hasMoreElements() ? (Resource) answer.nextElement() : null;
    }

    /**
     * The answer to a query: its text as id and as the property "query".
     */
    private static class QueryTextResource implements Resource
    {
        private final Hashtable properties = new Hashtable();

        QueryTextResource(String text)
        {
            properties.put(QUERY_PROPERTY, text);
        }

        public String getId()
        {
            return (String) properties.get(QUERY_PROPERTY);
        }

        public Object get(String key)
        {
            return properties.get(key);
        }

        public void put(String key, Object value)
        {
            properties.put(key, value);
        }

        public Enumeration keys()
        {
            return properties.keys();
        }

        public String toString()
        {
            return getId();
        }
    }
}
