/*
 * Resolves resource collections by name or by id through the repository service, with a cache in
 * front of it. The first lookup outside preview mode calls findAll, which loads every collection
 * and caches each under a name-based key. After that, getResourceCollection and
 * getResourceCollectionById read the cache and fall back to find, which checks the cache again,
 * queries the repository, and caches any hit. Preview mode never reads or writes the cache, and
 * getAllCollections always goes to the repository.
 */
package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.campaigns.CampaignsFinder;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.service.ServiceException;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Resource collection API
 */
public class ResourceCollectionRegistry{

    private static final String COPYRIGHT =
    "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, " +
    "(C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. "   +
    "US Government Users Restricted Rights - "                   +
    "Use, duplication or disclosure restricted by GSA ADP Schedule "  +
    "Contract with Northwind Systems.";

    private static final Logger log = LogFactory.getLog(ResourceCollectionRegistry.class);
    private static final Logger profLog = LogFactory.getProfilingLog();
    
    private static final String COLLECTION_NODE_TYPE = "ibmpersonalization:resourceCollection";
        
    /**
     * Read once when the class loads, so a change to the cache setting for this node type has no
     * effect on a running class.
     */
    private static final boolean CACHE_ENABLED = CacheManager.isCacheEnabled("ibmpznnt:resourceCollection");
    
    /**
     * Set by findAll after its try block, even when the repository call failed, so the getters do
     * not start another preload after a failed one.
     */
    private static boolean inited = false;


    public static ResourceCollection getResourceCollection(String collectionName, RequestContext requestContext) {
        // requestContext must be non-null here, because isPreviewMode is called on it before any
        // other check.
        if (!(inited) && !(requestContext.isPreviewMode()))
        {
            ResourceCollectionRegistry.findAll(requestContext);
        }
        ResourceCollection ret=null;
        if (CACHE_ENABLED && !requestContext.isPreviewMode() )
        { 
            // The key text is the null literal concatenated with the name: for the name "News" it
            // is "nullNews". That is the same text find builds from a null id plus "News", and the
            // same text findAll uses when it caches each collection.
            ret = (ResourceCollection)CacheManager.get(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, FindByIdCacheIdGenerator.getId("ibmpznnt:resourceCollection", null + collectionName));
            if (log.isDebugEnabled()) {
                if (ret == null) {
                    log.debug("getResourceCollection","resource collection cache miss");
                } else {
                    log.debug("getResourceCollection","resource collection cache hit");
                }
            }   
        }
        // On a miss, find looks in the cache again under the same key before it asks the
        // repository.
        if (ret == null) {
           ret = find(null, collectionName, requestContext);
        }
       
        return ret;
    }

    public static ResourceCollection getResourceCollectionById(String collectionName, RequestContext requestContext) {
        if (!(inited) && !(requestContext.isPreviewMode()))
        {
            ResourceCollectionRegistry.findAll(requestContext);
        }
        ResourceCollection ret=null;
        if (CACHE_ENABLED && !requestContext.isPreviewMode() )
        { 
            // The order is reversed here: for the id "News" the key text is "Newsnull", which
            // matches find's id + name concatenation. findAll never writes these keys, so a lookup
            // by id only hits the cache after an earlier find for that id.
            ret = (ResourceCollection)CacheManager.get(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, FindByIdCacheIdGenerator.getId("ibmpznnt:resourceCollection", collectionName + null));
            if (log.isDebugEnabled()) {
                if (ret == null) {
                    log.debug("getResourceCollection","resource collection cache miss");
                } else {
                    log.debug("getResourceCollection","resource collection cache hit");
                }
            }   
        }
        if (ret == null) {
           ret = find(collectionName, null, requestContext);
        }
       
        return ret;
    }    
    
    public static Enumeration getAllCollections() {
        // Passes no request context, so the preview-mode check in findAll does not apply. The
        // returned array stays null if the repository service failed.
        ResourceCollection[] collections = ResourceCollectionRegistry.findAll(null);
        // A null result becomes an empty enumeration rather than a null one.
        Vector all = (collections == null) ? new Vector() : new Vector(Arrays.asList(collections));
        return all.elements();
    }
    
    protected static ResourceCollection find(String collectionId, String collectionName, RequestContext requestContext) {
        if (log.isEntryExitEnabled()) {
             log.entering(ResourceCollectionRegistry.class.getName(), "find",collectionName);
        }
        ResourceCollection ret = null;
        String key = null;
        // key stays null when caching is off or in preview mode. The put below is guarded by the
        // same test, so a null key is never stored.
        if (CACHE_ENABLED && (!requestContext.isPreviewMode()))
        {
            key = FindByIdCacheIdGenerator.getId("ibmpznnt:resourceCollection", collectionId + collectionName);
            ret = (ResourceCollection)CacheManager.get(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, key);
        } 

        // The repository is only queried on a cache miss.
        if (ret == null) try {
            IRepositoryService repositoryService = (IRepositoryService) ServiceManager.getInstance().getService(IRepositoryService.class,requestContext);
            ret = repositoryService.findResourceCollection(collectionId, collectionName, requestContext);
            // Only found collections are cached. A null result is not stored, so every later
            // lookup for an unknown name goes back to the repository.
            if (ret != null && CACHE_ENABLED && (!requestContext.isPreviewMode()))
            {
                int priority = CacheManager.getCachePriority("ibmpznnt:resourceCollection");
                int timeout = CacheManager.getCacheTimeout("ibmpznnt:resourceCollection");
                CacheManager.put(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, key, ret, priority, timeout);
            } 
        
        } catch (ServiceException e) {
            log.error(ResourceCollectionRegistry.class.getName(),"find","error getting repository service", e);
        } catch (PersonalizationException ex) {
            log.error(CampaignsFinder.class.getName(),"find","error getting resource collections from repository", ex);
        }
        if (log.isEntryExitEnabled()) {
             log.exiting(ResourceCollectionRegistry.class.getName(), "find",ret);
        }
        return ret;
    }

    protected static ResourceCollection[] findAll(RequestContext requestContext) {
        if (log.isEntryExitEnabled()) {
             log.entering(ResourceCollectionRegistry.class.getName(), "findAll");
        }  
        if (profLog.isEntryExitEnabled()) {
             profLog.entering(ResourceCollectionRegistry.class.getName(), "findAll");
        }          
        ResourceCollection ret[] = null;
        try {
            IRepositoryService repositoryService = (IRepositoryService) ServiceManager.getInstance().getService(IRepositoryService.class,requestContext);
            ret = repositoryService.findAllResourceCollections(requestContext);
            for(int i=0;i<ret.length;i++) {
                // A null requestContext counts as not being in preview mode, so a call from
                // getAllCollections still fills the cache.
                if (CACHE_ENABLED && ((requestContext == null) || (!requestContext.isPreviewMode())))
                {
                ResourceCollection element = ret[i];
                int priority = CacheManager.getCachePriority("ibmpznnt:resourceCollection");
                int timeout = CacheManager.getCacheTimeout("ibmpznnt:resourceCollection");
                
                // Each element is cached only under its name key, the key that
                // getResourceCollection reads.
                CacheManager.put(CacheManager.RESOURCE_COLLECTION_CACHE_NAME, FindByIdCacheIdGenerator.getId("ibmpznnt:resourceCollection", null + element.getCollectionName()), element, priority, timeout);
                }
            }
            
        
        } catch (ServiceException e) {
            log.error(ResourceCollectionRegistry.class.getName(),"findAll","error getting repository service", e);
        } catch (PersonalizationException ex) {
            log.error(CampaignsFinder.class.getName(),"findAll","error getting resource collection from repository", ex);
        }   
        // Reached whether the repository call succeeded or threw one of the caught exceptions.
        inited = true;
        if (log.isEntryExitEnabled()) {
             log.exiting(ResourceCollectionRegistry.class.getName(), "findAll",ret);
        }            
        if (profLog.isEntryExitEnabled()) {
             profLog.exiting(ResourceCollectionRegistry.class.getName(), "findAll",ret);
        }         
        return ret;
    }

}
