package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.cache.DistributedMap;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.EJSUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Static front end over caches bound in JNDI. Cache names come from configuration, and every map
 * that is looked up is remembered in cacheRef, so the no-argument invalidate() can clear all of
 * them.
 */
public class CacheManager {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Ltd., " +
	"5724-E76 and 5724-E77, (C) Copyright Example Ltd. 2001, 2004 - All " + 
	"Rights reserved. US Government Users Restricted Rights - Use, duplication or " +
	"disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";
	private static final Logger log = LogFactory.getLog(CacheManager.class);
	
	/**
	 * This is the default JNDI name the cache is bound to, used when no
	 * cache name is configured.
	 */
	public final static String DEFAULT_CACHE_NAME = "services/cache/distributedmap";
	
	public static int DEFAULT_PRIORITY = 1;
	public static int DEFAULT_TIMEOUT = 0;
	public static String DEFAULT_MAX_RESULTS_TO_CACHE = "20";
	
	/**
	 * Fallback text for the per-collection priority and timeout lookups in getCachePriority and
	 * getCacheTimeout. It stays "-1" unless the global setting is configured.
	 */
	public static String defaultTimeoutString = "-1";
	public static String defaultPriorityString = "-1";
	

    static {
		// Keys are weak, so an entry can be dropped once its name string is no longer strongly
		// reachable; getCacheMap then looks the cache up again. Iterating the synchronized
		// wrapper requires holding its lock, as invalidate() does.
		cacheRef = Collections.synchronizedMap(new WeakHashMap());
		// Settings are read and parsed one after another. A non-numeric value throws
		// NumberFormatException, which is caught here, so every setting after it is skipped and
		// keeps the value declared above.
		try {
			defaultTimeoutString = PersConfig.getString("rulesEngine.cache.timeout",defaultTimeoutString);
			DEFAULT_TIMEOUT = Integer.parseInt(defaultTimeoutString);
			defaultPriorityString = PersConfig.getString("rulesEngine.cache.priority",defaultPriorityString);
			DEFAULT_PRIORITY = Integer.parseInt(defaultPriorityString);
			DEFAULT_MAX_RESULTS_TO_CACHE = PersConfig.getString("rulesEngine.cache.maxEnumSize",DEFAULT_MAX_RESULTS_TO_CACHE);
		} catch (RuntimeException t) {
			t.printStackTrace();
		}

	}

	private static Map cacheRef;

	/**
	 * A static cache id constant for usage in querying a resource collection.
	 */
	public final static short CACHE_BY_QUERY = 0;

	/**
	 * A static cache id constant for usage in finding a resource by id.
	 */
	public final static short CACHE_BY_ID = 0;




	private CacheManager(){

	}

	private static boolean inited = false;
	private static boolean cacheEnabled = false;

	/**
	 * The class probe runs once and its result is remembered. The flags are not synchronized, so
	 * concurrent first calls may each probe, but they reach the same answer.
	 */
	public static boolean isCacheAvailable() {
		if (!inited) {
			try {
				Class.forName("com.ibm.websphere.cache.DistributedMap");
				cacheEnabled = true;
				if(log.isDebugEnabled()){
					log.debug("isCacheAvailable","cache available");
				}
			} catch (ClassNotFoundException e) {
				cacheEnabled = false;
				if(log.isDebugEnabled()){
					log.debug("isCacheAvailable","cache unavailable");
				}
			} finally {
				inited = true;
			}
		}
		return cacheEnabled;
	}


	/*
	 *  constants
	 */
	public static final String RULE_COLLECTION_NAME = "ibmpznnt:rule";
	public static final String CAMPAIGN_COLLECTION_NAME = "ibmpznnt:campaign";
	public static final String RULE_MAPPING_COLLECTION_NAME = "ibmpznnt:ruleMappings";
	public static final String RESOURCE_COLLECTION_COLLECTION_NAME = "ibmpznnt:resourceCollection";
	public static final String APPLICATION_OBJECT_COLLECTION_NAME = "ibmpznnt:applicationObject";
	public static final String UUID_PATH_CONVERSION_COLLECTION_NAME = "ibmpznnt:uuidPathConversion";     
	public static final String UUID_NODE_TYPE_COLLECTION_NAME = "ibmpznnt:jcrNodeType";     

	/**
	 * These names are resolved once, at class load, so later configuration changes do not affect
	 * them. The cache type argument does not influence the name.
	 */
	public final static String RULE_CACHE_NAME = CacheManager.getCacheName(
			RULE_COLLECTION_NAME,
			CacheManager.CACHE_BY_QUERY);

	public final static String CAMPAIGN_CACHE_NAME = CacheManager.getCacheName(
			CAMPAIGN_COLLECTION_NAME,
			CacheManager.CACHE_BY_QUERY);

	public final static String RULE_MAPPING_CACHE_NAME = CacheManager.getCacheName(
	   		RULE_MAPPING_COLLECTION_NAME,
			CacheManager.CACHE_BY_QUERY);

	public final static String RESOURCE_COLLECTION_CACHE_NAME = CacheManager.getCacheName(
			RESOURCE_COLLECTION_COLLECTION_NAME,
			CacheManager.CACHE_BY_QUERY);

	public final static String APPLICATION_OBJECT_CACHE_NAME = CacheManager.getCacheName(
			APPLICATION_OBJECT_COLLECTION_NAME,
			CacheManager.CACHE_BY_QUERY);

	public final static String UUID_PATH_CONVERSION_CACHE_NAME = CacheManager.getCacheName(
			UUID_PATH_CONVERSION_COLLECTION_NAME,
			CacheManager.CACHE_BY_QUERY);
	public final static String UUID_NODE_TYPE_CACHE_NAME = CacheManager.getCacheName(
			UUID_NODE_TYPE_COLLECTION_NAME,
			CacheManager.CACHE_BY_QUERY);

	/**
	 * Tells whether caching is enabled for the given resource type.  The global
	 * setting can be overridden per type through config parameters, and caching
	 * is only enabled when the cache classes are available.
	 * 
	 * @param resourceType The type that Pzn determines cache enablement from.
	 * @return True if future operations involving this resource type should check the cache for a current copy.
	 */
	public static boolean isCacheEnabled(String resourceType){
	   	final String method = "isCacheEnabled";
	   	if(log.isEntryExitEnabled())log.entering(CacheManager.class.getName(), method, resourceType);
	   	// The per-type key overrides the global rulesEngine.cache.enabled, which defaults to true.
	   	// Any value other than "true" (ignoring case) disables caching.
	   	String defaultEnabledString = PersConfig.getString("rulesEngine.cache.enabled", Boolean.TRUE.toString());
	   	String enabledString = PersConfig.getString("rulesEngine.cache.enabled." + resourceType, defaultEnabledString);
	   	
	   	// Configuration alone cannot enable caching when the DistributedMap class cannot be
	   	// loaded.
	   	boolean result = isCacheAvailable() && Boolean.valueOf(enabledString).booleanValue();
	   	
	   	if(log.isEntryExitEnabled())log.exiting(CacheManager.class.getName(), method, Boolean.toString(result));
	   	return result;
	   }

	/**
	 * A non-numeric configured value throws NumberFormatException to the caller.
	 * EnumerationProxy.cache treats a negative value as no limit.
	 */
	public static int getMaxResultSizeToCache(String resourceCollectionName){
		
		String result = PersConfig.getString("rulesEngine.cache.maxEnumSize." + resourceCollectionName, DEFAULT_MAX_RESULTS_TO_CACHE);
		return Integer.parseInt(result);
	}
	
	/**
	 * Removes the entry for the given id from the cache of the resource collection,
	 * then clears that collection's cache.
	 */
	public static boolean invalidate(String resourceCollectionName, String id){
	   	final String method = "invalidate";
	   	if(log.isEntryExitEnabled())log.entering(CacheManager.class.getName(), method, new Object[]{resourceCollectionName, id});
	   	boolean result = false;
		Map cache = null;
	   	try {
			String cacheName = getCacheName(resourceCollectionName, CacheManager.CACHE_BY_ID);
			cache = CacheManager.getCacheMap(cacheName);
			String key = FindByIdCacheIdGenerator.getId(resourceCollectionName,id);
			// DistributedMap.invalidate is used when it is available; otherwise the entry is
			// removed through the plain Map interface.
			if(isCacheAvailable() && cache instanceof DistributedMap){
				((DistributedMap)cache).invalidate(key);				
			}else{
				if(log.isDebugEnabled()){
					log.debug(method,"cache is not a DistributedMap");
				}
				cache.remove(key);				
			}
			result = true;
		} catch (NamingException namingException){
			if(log.isDebugEnabled()){
				log.debug(method,"Caught NamingException locating cache for resource id cache.",namingException);
			}
		}
		// The query cache is cleared even when the id lookup failed. The result is true only when
		// both steps succeed.
		result = invalidate(resourceCollectionName) && result;
	   	if(log.isEntryExitEnabled())log.exiting(CacheManager.class.getName(), method, new Boolean(result));
	   	return result;
	}
	
	/**
	 * Clears the cache associated with the given resource collection.
	 */
	public static boolean invalidate(String resourceCollectionName){
	   	final String method = "invalidate";
	   	if(log.isEntryExitEnabled())log.entering(CacheManager.class.getName(), method, new Object[]{resourceCollectionName});
	   	boolean result = false;
	   	
	   	try {
			// This clears the whole map bound to the resolved name. Collections that resolve to
			// the same JNDI name, for example the default "services/cache/distributedmap", lose
			// their entries too.
			String cacheName = getCacheName(resourceCollectionName, CacheManager.CACHE_BY_QUERY);
			Map cache = CacheManager.getCacheMap(cacheName);
			
			cache.clear();
			result = true;
		} catch (NamingException namingException){
			if(log.isDebugEnabled()){
				log.debug(method,"Caught NamingException locating cache for query cache.",namingException);
			}
		}
	   	if(log.isEntryExitEnabled())log.exiting(CacheManager.class.getName(), method, new Boolean(result));
	   	return result;
	}
	
	/**
	 * Clears every cache that has been looked up so far.
	 */
	public static boolean invalidate(){
	   	final String method = "invalidate";
	   	if(log.isEntryExitEnabled())log.entering(CacheManager.class.getName(), method);
	   	boolean result = false;
	   	
	   	try {
			// Holding this lock is required to iterate the synchronized map. A NamingException on
			// any cache ends the loop with result false, and caches already cleared stay cleared.
			synchronized (cacheRef) {
				Iterator cacheNameIterator = cacheRef.keySet().iterator();
				while(cacheNameIterator.hasNext()){
					String cacheName = (String) cacheNameIterator.next();
					if(log.isDebugEnabled()){
						log.debug(method,"cache name",cacheName);
					}
					final Map cache = CacheManager.getCacheMap(cacheName);
					cache.clear();
				}					
				result = true;
			}
		} catch (NamingException namingException){
			if(log.isDebugEnabled()){
				log.debug(method,"Caught NamingException locating cache for query cache.",namingException);
			}
		}
	   	if(log.isEntryExitEnabled())log.exiting(CacheManager.class.getName(), method, new Boolean(result));
		return result;
	
	}

	/**
	 * requestContext must not be null. The request attribute takes precedence over the session
	 * attribute, and the result is null when neither is set.
	 */
	protected static String getCustomCacheKey(RequestContext requestContext) {
		final String method = "getCustomCacheKey";
		if (log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), method, new Object[] {requestContext});
		String result = (String)requestContext.getRequestAttribute("ibm.wcp.cache.user.key");
		if (result == null) {
			result = (String)requestContext.getSessionAttribute("ibm.wcp.cache.user.key");
		}
		if (log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), method, result);
		return result;
	}

	/**
	 * Fetches the object specified by reference from the cache with the provided key from
	 * the cache mapped to the specified resource collection name.
	 *
	 * @param resourceCollectionName The name of the resource collection mapped to the cache being queried.  This value is mapped to the cache name.
	 * @param reference The reference to the object in the cache.
	 * @return The object in the cached, or null on cache miss
	 */
	public static Object get(String resourceCollectionName, String reference){
		final String method = "get";

		if(log.isEntryExitEnabled())log.entering(CacheManager.class.getName(), method, new Object[]{resourceCollectionName, reference});
		// check for this object in the cache.
		Object object = null;
		Map cache = null;

		try {
			// The argument goes straight to getCacheMap as a JNDI name; it is not mapped through
			// getCacheName.
			cache = CacheManager.getCacheMap(resourceCollectionName);
			object = cache.get(reference);
			if(log.isDebugEnabled()){
				log.debug(method,"object requested from cache",new Object[]{resourceCollectionName, reference, object});
			}
			// Each caller gets its own proxy with its own index over the shared list, so one
			// reader exhausting its enumeration leaves later readers unaffected.
			if(object instanceof EnumerationProxy){
				// get another copy of this object from cache.
				// this is necessary to handle mutability issues.
				object = ((EnumerationProxy)object).copy();
				if(log.isDebugEnabled()){
					log.debug(method,"copy of EnumerationProxy will be returned",new Object[]{resourceCollectionName, reference, object});
				}
			}
		} catch (NamingException e) {
			if(log.isDebugEnabled()){
				log.debug(method,"Caught NamingException locating cache.  Personalization will be unable retreive the specified object from the cache.",e);
			}
		}

		// This also runs after a NamingException, when object is still null and passes the check.
		// An object whose class resolves differently under the current loader is reported as a
		// miss.
		if (!correctClassLoader(object))
	        object = null;

		if (log.isDebugEnabled()) {
			if (object != null) {
				log.debug(method, "probable cache hit", object);
			} else {
				log.debug("getObjectFromCache", "probable cache miss", object);
			}
		}
		if (log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), method, object);
		return object;
	}
	
	/**
	 * Fetches the ids in the cache for a particular collection name
	 *
	 * @param resourceCollectionName The name of the resource collection mapped to the cache being queried.  This value is mapped to the cache name.
	 * @return An iterator over the keys in the cache, empty if the cache could not be located
	 */
	public static Iterator getIds(String resourceCollectionName){
		final String method = "getIds";

		if(log.isEntryExitEnabled())log.entering(CacheManager.class.getName(), method, new Object[]{resourceCollectionName});
		Map cache = null;
		ArrayList oKeyList = new ArrayList();

		try {
			// The keys are copied into a list, so the returned iterator does not walk the live
			// cache.
			cache = CacheManager.getCacheMap(resourceCollectionName);
			Set keys = cache.keySet();
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				Object element = iter.next();
				oKeyList.add(element);
			}
		} catch (NamingException e) {
			if(log.isDebugEnabled()){
				log.debug(method,"Caught NamingException locating cache.  Personalization will be unable retreive the specified object from the cache.",e);
			}
		}

		if (log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), method, oKeyList);
		return oKeyList.iterator();
	}
	
	/**
	 * Returns true when the class loader for the specified reference object
	 * is the same as the current classloader.  This method is to be called
	 * when retreiving an object from the rules engine cache, since each
	 * request may be for objects associated with different classloaders.
	 *
	 * @param referenceObject The object to be compared with classes loaded by the current classloader
	 * @return True if the object is null or its class matches the one loaded by the context classloader
	 */
	private static boolean correctClassLoader(Object referenceObject) {
		final String method = "correctClassLoader";
		if (log.isEntryExitEnabled()) log.entering(CacheManager.class.getName(), method, new Object[] {referenceObject});
		// For a proxy, only the class of the first element is checked. An empty proxy yields null
		// and counts as a match. An unconsumed proxy is fully consumed by this call.
		if (referenceObject instanceof EnumerationProxy) {
			referenceObject = ((EnumerationProxy)referenceObject).getFirstObject();
			if (log.isDebugEnabled()) log.debug(method, "got reference object as first object from proxy", new Object[] {referenceObject});
		}

		boolean result = true;

		try {
			// If the class can't be loaded by the current thread's context classloader,
			// the cached object is treated as a cache miss.
			result = (referenceObject == null) || (referenceObject.getClass() == Class.forName(
					referenceObject.getClass().getName(),
					false,
					getContextClassLoader()));
		} catch (ClassNotFoundException cnfe) {
			log.debug(method, "Class not found looking up object from cache." +
					"  This indicates that the class of the object being looked up from the cache is different " +
					"in one classloader from another.  This is ok if the same resource collection is used in " +
					"multiple applications with different resource classes or if the application binaries " +
					"are being updated.", cnfe);
			result = false;
		}
		if (log.isEntryExitEnabled()) log.exiting(CacheManager.class.getName(), method, Boolean.valueOf(result));
		return result;
	}

	/**
	 * Falls back to this class's loader when the thread has no context loader.
	 */
	private static ClassLoader getContextClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = CacheManager.class.getClassLoader();
		return loader;
	}

	/**
	 * Uses the global DEFAULT_PRIORITY and DEFAULT_TIMEOUT, not the per-collection settings.
	 */
	public static boolean put(String resourceCollectionName, String key, Serializable value){
		return put(resourceCollectionName, key, value, DEFAULT_PRIORITY, DEFAULT_TIMEOUT); 
	}

	/**
	 * Adds a serializable object to the cache.
	 *
	 * @param resourceCollectionName The name of the resource collection associated to the cache the object is fetched from.
	 * @param key The key to be used in putting the object in the cache.
	 * @param value The value to be added to the cache.
	 */
	public static boolean put(String resourceCollectionName, String key, Serializable value, int priority, int timeout){
		final String method = "put";
		boolean result = false;// not successfull
		if(log.isEntryExitEnabled())log.entering(CacheManager.class.getName(), method, new Object[]{resourceCollectionName, key, value});
		
		try {		
			// As in get, the first argument is used directly as the cache name.
			Map cache = CacheManager.getCacheMap(resourceCollectionName);
			if(isCacheAvailable() && cache instanceof DistributedMap){
				((DistributedMap)cache).put(key, value, priority, timeout, ((DistributedMap)cache).getSharingPolicy(), null);
			}else{
				if(log.isDebugEnabled()){
					log.debug(method,"cache is not a DistributedMap");
				}
				// The plain Map path ignores priority and timeout.
				cache.put(key, value);
			}
			if(log.isDebugEnabled()){
				log.debug(method,"Added object to cache",new Object[]{resourceCollectionName, key,value});
			}
			result = true;
		} catch (NamingException e){
			if(log.isDebugEnabled()){
				log.debug(method,"Caught NamingException locating cache.  Some Personalization caches may be unavailable.",e);
			}
			e.printStackTrace();
		}
		
		if(log.isEntryExitEnabled())log.exiting(CacheManager.class.getName(), method);
		return result;
	}
	
	/**
	 * Maps that have been looked up are reused. When there is no InitialContext, a new HashMap is
	 * returned and not remembered, so every call sees an empty map.
	 */
	private static Map getCacheMap(String cacheName) throws NamingException{
		InitialContext ctx = EJSUtil.getInitialContext();
		Map cache = (Map)cacheRef.get(cacheName);
		if (cache != null) {
			return cache;
		} else {
			if(ctx!=null){
				// The bound object must implement Map, or the cast throws ClassCastException.
				cache = (Map)ctx.lookup(cacheName);
				cacheRef.put(cacheName, cache);
			}else{
				cache = new HashMap();
			}
			return cache;
		}
	}
	


	/**
	 * Returns the name of the cache associated with a particular resource collection.  This
	 * name should be used in retreving a specific cache object for caching resources specific
	 * to that collection.
	 *
	 * @param collectionName The name of the resource collection whose associated cache name is being queried.
	 * @param cacheType Very basic delineation of the data residing in the cache; the returned name does not depend on it.
	 * @return The name of the cache associated with the specified resource collection.
	 */
	public static String getCacheName(String collectionName, short cacheType){
		// A per-collection name overrides the global name, which defaults to DEFAULT_CACHE_NAME.
		// Example: "ibmpznnt:rule" with nothing configured gives "services/cache/distributedmap".
		return PersConfig.getString("rulesEngine.cache.jndiName." + collectionName, PersConfig.getString("rulesEngine.cache.jndiName",DEFAULT_CACHE_NAME));
	}

	/**
	 * Returns the configured priority of the cache for a particular collection name.
	 *
	 * @param collectionName The collection name for the cache being queried.
	 * @return The cache's priority.
	 */
	public static int getCachePriority(String collectionName){
		// Throws NumberFormatException if the configured value is non-numeric.
		return Integer.parseInt(PersConfig.getString("rulesEngine.cache.priority." + collectionName, defaultPriorityString));
	}

	/**
	 * Returns the cache's configured timeout for the associated collection name.
	 *
	 * @param collectionName The collection name for the cache being queried.
	 * @return The cache's timeout.
	 */
	public static int getCacheTimeout(String collectionName){
		return Integer.parseInt(PersConfig.getString("rulesEngine.cache.timeout." + collectionName, defaultTimeoutString));
	}
}
