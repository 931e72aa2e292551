/*
 * Looks up application objects by path or by context key, serving them from a shared cache when
 * caching is enabled and the request is not in preview mode, and otherwise asking the repository
 * service. The first lookup made outside preview mode calls findAll, which loads every application
 * object from the repository and caches each one under both its path id and its key id. findAll
 * then sets the static inited flag so that this bulk load is not repeated. A lookup that misses
 * the cache goes to find, which asks the repository for one object and caches a non-null result
 * under both ids. Preview-mode requests never read from or write to the cache.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.ApplicationObjectCacheIdGenerator;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.service.ServiceException;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

/**
 * All members are static, so the cache flag and the inited flag are shared by every caller in the
 * class loader.
 */
public class ApplicationObjectRegistry {
	public static final String COPYRIGHT =
   "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Logger log = 
		LogFactory.getLog(ApplicationObjectRegistry.class);

	private static final String COLLECTION_NODE_TYPE = "ibmpersonalization:applicationObject";
	/**
	 * Read once when the class loads, so later changes to the cache setting for this type are not
	 * seen until the class is reloaded.
	 */
	private static final boolean CACHE_ENABLED =
		CacheManager.isCacheEnabled("ibmpznnt:applicationObject");
	/**
	 * Becomes true after the first findAll attempt, whether the bulk load succeeded or only logged
	 * an error, so a failed load is not retried.
	 */
	private static boolean inited = false;

	public static ApplicationObject getApplicationObjectByPath(
		String path,
		RequestContext persContext) {

		if (log.isEntryExitEnabled()) {
			log.entering(ApplicationObjectRegistry.class.getName(),
				"getApplicationObjectByPath", path);
		}
		// In preview mode inited stays false, so the next non-preview call still performs the bulk
		// load.
		if (!inited) {
			if (!persContext.isPreviewMode()) {
				//only initialize the cache here when not in preview mode
				ApplicationObjectRegistry.findAll(persContext);
			}
		}
		ApplicationObject ao = null;
		// Preview requests skip the cache entirely, so they always see the repository's current
		// state rather than cached copies.
		if (CACHE_ENABLED && !persContext.isPreviewMode()) {
			ao =  (ApplicationObject) CacheManager.get(CacheManager.APPLICATION_OBJECT_CACHE_NAME,
				ApplicationObjectCacheIdGenerator.getPathId(path));
		}
		// A null here means a real cache miss, caching turned off, preview mode, or a path the
		// repository does not know; in every case the repository is asked.
		if (ao == null) {
			// assume cache miss and do the find
			if (log.isDebugEnabled()) {
				log.debug("getApplicationObjectByPath",
					"probable cache miss");
			}
			// Passing a null key makes find look the object up by path alone.
			ao = find(path, null, persContext);
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(ApplicationObjectRegistry.class.getName(),
				"getApplicationObjectByPath", ao);
		}
		return ao;
	}

	/**
	 * Finds the application object for the specified key.
	 * 
	 * @param key the key to search on
	 * 
	 * @return the application object for the specified key or null if none found
	 */
	public static ApplicationObject getApplicationObjectByKey(
		String key,
		RequestContext persContext) {

		if (log.isEntryExitEnabled()) {
			log.entering(ApplicationObjectRegistry.class.getName(),
				"getApplicationObjectByPath", key);
		}
		if (!inited) {
			if (!persContext.isPreviewMode()) {
				//only initialize the cache here when not in preview mode
				ApplicationObjectRegistry.findAll(persContext);
			}
		}
		ApplicationObject ao = null;
		// Keys are cached under ids from getKeyId and paths under ids from getPathId, so both
		// lookups share one cache without using the same id builder.
		if (CACHE_ENABLED && !persContext.isPreviewMode()) {
			ao =  (ApplicationObject) CacheManager.get(CacheManager.APPLICATION_OBJECT_CACHE_NAME,
				ApplicationObjectCacheIdGenerator.getKeyId(key));
		}
		if (ao == null) {
			// assume cache miss and do the find
			if (log.isDebugEnabled()) {
				log.debug("getApplicationObjectByPath",
					"probable cache miss");
			}
			// Passing a null path makes find look the object up by key alone.
			ao = find(null, key, persContext);
		}
		if (log.isEntryExitEnabled()) {
			log.exiting(ApplicationObjectRegistry.class.getName(),
				"getApplicationObjectByPath", ao);
		}
		return ao;
	}


	/**
	 * Loads every application object and, when caching applies, stores each one twice so that a
	 * later lookup by path or by key finds it. Returns null if the service or repository call
	 * fails.
	 */
	private static ApplicationObject[] findAll(RequestContext persContext) {
	
		if (log.isEntryExitEnabled()) {
			log.entering(ApplicationObjectRegistry.class.getName(),
				"findAll");
		}
		ApplicationObject[] applicationObjects = null;
		try {
			IRepositoryService repositoryService =
				(IRepositoryService) ServiceManager
					.getInstance()
					.getService(
						IRepositoryService.class,
						persContext);
			applicationObjects = repositoryService.findAllApplicationObjects(persContext);
			for(int i=0;i<applicationObjects.length; i++) {
				// Unlike the public lookups, this tolerates a null context and then caches.
				if (CACHE_ENABLED && (persContext == null || !persContext.isPreviewMode())) {
					// Priority and timeout come from the same cache setting name used for
					// CACHE_ENABLED.
					int priority = CacheManager.getCachePriority("ibmpznnt:applicationObject");
					int timeout = CacheManager.getCacheTimeout("ibmpznnt:applicationObject");
					CacheManager.put(CacheManager.APPLICATION_OBJECT_CACHE_NAME,
							ApplicationObjectCacheIdGenerator.getPathId(applicationObjects[i].getApplicationObjectName()),
					   applicationObjects[i], priority, timeout);
					// Second entry for the same object so that getApplicationObjectByKey can hit
					// the cache as well as getApplicationObjectByPath.
					CacheManager.put(CacheManager.APPLICATION_OBJECT_CACHE_NAME,
							ApplicationObjectCacheIdGenerator.getKeyId(applicationObjects[i].getContextKey()),
					   applicationObjects[i], priority, timeout);
				}				
			}
			
		} catch (ServiceException e) {
			log.error(ApplicationObjectRegistry.class.getName(), "findAll", 
					"error getting repository service", e);
		} catch (PersonalizationException e) {
			log.error(ApplicationObjectRegistry.class.getName(), "findAll", "error getting resource collection from repository", e);
		}
		// Set outside the try so that a failing repository does not trigger a bulk load on every
		// request; lookups then rely on find.
		inited = true;
		if (log.isEntryExitEnabled()) {		
			log.exiting(ApplicationObjectRegistry.class.getName(),
				"findAll", applicationObjects);
		}
		// Null when an exception was caught before the array was assigned.
		return applicationObjects;
	}


	/**
	 * Finds the application object for the specified path or key.
	 * 
	 * @param key the key to search on
	 * 
	 * @return the application object or null
	 */
	private static ApplicationObject find(
	String path, 
	String key, 
	RequestContext persContext
	) {

		if (log.isEntryExitEnabled()) {
			log.entering(ApplicationObjectRegistry.class.getName(),
				"find",
				new String[] { path, key } );
		}
		ApplicationObject applicationObject = null;
		try {
			IRepositoryService repositoryService =
				(IRepositoryService) ServiceManager
					.getInstance()
					.getService(
						IRepositoryService.class,
						persContext);
			// One of path or key is null, depending on which public lookup called this; the
			// repository decides how to match.
			applicationObject = repositoryService.findApplicationObject(path, key, persContext);
			// Only found objects are cached, so a path or key with no object reaches the
			// repository on every call.
			if (applicationObject != null 
				&& CACHE_ENABLED 
				&& !persContext.isPreviewMode()
				) {
				int priority = CacheManager.getCachePriority("ibmpznnt:applicationObject");
				int timeout = CacheManager.getCacheTimeout("ibmpznnt:applicationObject");
				// Cached under both ids, as in findAll, so that an object found by path also
				// serves later key lookups and the reverse.
				CacheManager.put(CacheManager.APPLICATION_OBJECT_CACHE_NAME,
					 ApplicationObjectCacheIdGenerator.getPathId(applicationObject.getApplicationObjectName()), applicationObject, priority, timeout);
				CacheManager.put(CacheManager.APPLICATION_OBJECT_CACHE_NAME,
					 ApplicationObjectCacheIdGenerator.getKeyId(applicationObject.getContextKey()), applicationObject, priority, timeout);
			}
		} catch (PersonalizationException e) {
			// Errors are logged and swallowed; the caller receives null, the same as for "not
			// found".
			log.error(ApplicationObjectRegistry.class.getName(),
				"find",
				e.getMessage(), e);
		} 
		if (log.isEntryExitEnabled()) {		
			log.exiting(ApplicationObjectRegistry.class.getName(),
				"find", applicationObject);
		}
		return applicationObject;
	}
}
