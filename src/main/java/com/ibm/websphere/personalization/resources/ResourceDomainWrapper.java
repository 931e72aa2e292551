package com.ibm.websphere.personalization.resources;

import com.ibm.wcm.resources.MetadataConnectionProvider;
import com.ibm.websphere.ce.cm.StaleConnectionException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.debug.query.QueryGeneratingResourceManager;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.EnumerationProxy;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.resources.cache.FindByQueryCacheIdGenerator;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.util.WASUtils;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.Pagination;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Concrete implementation of the ResourceDomain interfaces.  It takes as
 * a constructor argument a ResourceDomain, ResourceDomain2 or ResourceDomain3
 * implementation.  The wrapper will delegate the ResourceDomain interfaces to 
 * the instances passed in via its constructor.
 */
public class ResourceDomainWrapper implements ResourceDomain3, MetadataConnectionProvider {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights reserved.";

     //Reference to logger object
    private static final Logger log = LogFactory.getLog(ResourceDomainWrapper.class);
    
    /**
     * Holds no state, so this one instance is shared by every caller. hasMoreElements is always
     * false and nextElement always throws NoSuchElementException.
     */
    private static final Enumeration EMPTY_ENUMERATION = new Enumeration() {
		public boolean hasMoreElements() {
			return false;
		}
		public Object nextElement() {
			throw new NoSuchElementException("No more Elements present ");
		}
	};
	
    /**
     * One instance serves every wrapper. It is used only when a request carries QUERY_DEBUG_KEY.
     */
    private static final ResourceDomain3 QUERY_DOMAIN = new QueryGeneratingResourceManager();
    //Request attribute that routes queries to the query-generating debug domain:
    public static final String QUERY_DEBUG_KEY = "ibmpersonalization:debug:query";
    
    //***************************************************************
    // instance fields
    //***************************************************************
    //reference to a wrapped instance of an implementation
    //of the ResourceDomain, ResourceDomain2 or ResourceDomain3 interface
    protected ResourceDomain resourceDomain1;
    protected ResourceDomain2 resourceDomain2;
    protected ResourceDomain3 resourceDomain3;
    
    //quick boolean fields to evaluate the proper methods to invoke:
    protected boolean isResDomain1 = false;
    protected boolean isResDomain2 = false;
    protected boolean isResDomain3 = false;
    protected boolean isCacheableResourceManager = false;
    
    protected String className = null;
    //the collection to which the wrapped domain is attached
    protected ResourceCollection collection;
    //***************************************************************
    // constructors:
    //***************************************************************
    public ResourceDomainWrapper(ResourceDomain rd, ResourceCollection collection){
        // Each constructor sets exactly one of the isResDomain flags. The finder methods test them
        // in the order 3, 2, 1.
        this.resourceDomain1 = rd;
        this.isResDomain1 = true;
        this.collection = collection;
    }
    
    public ResourceDomainWrapper(ResourceDomain2 rd2, ResourceCollection collection){
        this.resourceDomain2 = rd2;
        this.isResDomain2 = true;
        this.collection = collection;
    }
    
    public ResourceDomainWrapper(ResourceDomain3 rd3, ResourceCollection collection){
        this.resourceDomain3 = rd3;
        this.isResDomain3 = true;
        // This flag is set only here, so the paths for CacheableResourceManager are reachable only
        // for a wrapped ResourceDomain3.
        this.isCacheableResourceManager = rd3 instanceof CacheableResourceManager;
        this.collection = collection;
    }
    
    //***************************************************************
    // general utility methods
    //***************************************************************
    public static void mergeMultiValueProperties(Resource sourceResource,
                                                 Resource targetResource) {
        if(log.isEntryExitEnabled())
            log.entering(
                ResourceDomainWrapper.class.getName(),
                "mergeMultiValueProperties",
                new Object[] { sourceResource, targetResource });        
        
        //confirm that both resources are non-null:
        if ((sourceResource == null) || (targetResource == null))
            return;
        // The target must be the source's class or a subclass. Properties are read from the source
        // class only, so properties that exist only on the subclass are left alone.
        Class resourceClass = sourceResource.getClass();
        //only copy properties if the target is assignable to the source resource class:
        if (resourceClass.isAssignableFrom(targetResource.getClass())) {
            try {
                PropertyDescriptor[] descriptors =
                    Introspector.getBeanInfo(resourceClass).getPropertyDescriptors();
                for (int i = 0; i < descriptors.length; ++i) {
                    Method getter = descriptors[i].getReadMethod();
                    Method setter = descriptors[i].getWriteMethod();
                    // Every read/write bean property is copied, not only multi-valued ones. A
                    // getter-only property such as "class" is skipped.
                    if (getter != null && setter != null) {
                        try {
                            Object propertyValue = getter.invoke(sourceResource);
                            // Null source values never overwrite the target. A failure on one
                            // property is swallowed and the loop moves on to the next one.
                            if (propertyValue != null)
                                setter.invoke(targetResource, propertyValue);
                        } catch (Exception ignore) {
                        }
                    }
                }
            } catch (IntrospectionException e) {
                log.debug("mergeMultiValueProperties", "", e);
            }
        }
        
        if(log.isEntryExitEnabled())
            log.exiting(
                ResourceDomainWrapper.class.getName(),
                "mergeMultiValueProperties");
    }

    //***************************************************************
    // ResourceDomain interface methods
    //***************************************************************
    /**
     * Returns an instance of a resource whose primary key matches 
     * the input parameter.  
     * 
     * @param primaryKey key field value of the sought resource
     * 
     * @return an instance of the requested resource if it exists;  
     * null otherwise.
     */
    public Resource findById(String primaryKey, RequestContext rc){
        if(log.isEntryExitEnabled())
            log.entering(ResourceDomainWrapper.class.getName(),
                         "findById", new Object[] {primaryKey, rc});
        
        // rc must not be null. Its preview flag is read below without a check, even though the
        // ResourceDomain2 branch guards against null.
        Resource r = null;
        // caching is used only when enabled for the collection and not in preview mode
        boolean cacheable = CacheManager.isCacheEnabled(collection.getCollectionName()) && !rc.isPreviewMode();

         // default values used for cacheManager.put 
        String cacheName = null, cacheKey = null;
        // These defaults never reach the cache. put is only called when cacheable is true, and
        // that branch replaces them with the collection's settings.
        int priority=1, timeout=0;
        
        if(cacheable) {
            // check the cache
            priority = CacheManager.getCachePriority(collection.getCollectionName());
            timeout = CacheManager.getCacheTimeout(collection.getCollectionName());           
            cacheName = CacheManager.getCacheName(collection.getCollectionName(), (short) 0);
            cacheKey = FindByIdCacheIdGenerator.getId(collection.getCollectionName(), primaryKey);
             r = (Resource)CacheManager.get(cacheName, cacheKey);
             if(r!=null && log.isDebugEnabled()) {               
                 log.debug("findById", "cache hit", r);                   
             }
         }
        
            // cache miss
        if(r == null){
            if(cacheable && log.isDebugEnabled()) {
                log.debug("findById", "cache miss");
            }
            try{
                if(isResDomain3){
                    r = resourceDomain3.findById(primaryKey, rc);
                } else if(isResDomain2){
                    ResourceContext resourceContext = null;
                    if(rc != null)
                        resourceContext = rc.getResourceContext();
                    r = resourceDomain2.findById(primaryKey, resourceContext);
                }else {
                    r = resourceDomain1.findById(primaryKey);
                }
            }catch(RuntimeException e) {
                log.error(ResourceDomainWrapper.class.getName(), "findById", "", e);
            }
            if(cacheable){
                // r may be null here, for example when nothing was found or after a logged
                // RuntimeException. It is still passed to put unchanged.
                CacheManager.put(cacheName, cacheKey, r, priority, timeout);
            }                      
        }
        // Preview requests always bypass the cache, because cacheable is false when isPreviewMode
        // is true. So preview data is never stored.
        if (rc.isPreviewMode()) {
            Resource previewResource = rc.getPreviewUserResource(collection.getCollectionName());
            if (previewResource != null ){
                if (r != null) {
                	// The preview user's properties are merged into the found resource only when
                	// the ids match and both have exactly the same runtime class.
                	if ((previewResource.getId() != null) && (previewResource.getId().equals(r.getId()))){
                        String previewResourceClassName = previewResource.getClass().getName();
                        String rClassName = r.getClass().getName();
                        if (previewResourceClassName.equals(rClassName))
                            mergeMultiValueProperties(previewResource, r);
                    }
                } else {
                    // If the domain found nothing, the preview user stands in for the key.
                    // primaryKey must be non-null here.
                    if (primaryKey.equals(previewResource.getId())) {
                        //If this is a preview request, return the current user as the resource
                        if (log.isDebugEnabled()) {
                            log.debug("findById", "returning user as preview user");
                        }
                        r = previewResource;
                    }
                }
            }
        }
        
        if (log.isEntryExitEnabled())
            log.exiting(ResourceDomainWrapper.class.getName(),
                        "findById", r);
        
        return r;
    }
    
    //Finds the resources whose property propertyName equals propertyValue.
    public Enumeration findResourcesByProperty(String propertyName,
                                         String propertyValue, RequestContext rc){
        if(log.isEntryExitEnabled())
            log.entering(ResourceDomainWrapper.class.getName(),
                         "findResourcesByProperty",
                         new Object[] {propertyName, propertyValue, rc});
        
        Enumeration resources = null;
        
        //attempt to glean the result set from an underlying domain.  A
        //RuntimeException thrown by the domain implementation is not allowed
        //to propagate; rather, it is logged and the result set becomes empty.
        try{
            if(isResDomain3){
                resources = resourceDomain3.findResourcesByProperty(propertyName, propertyValue, rc);
            } else if(isResDomain2){
                ResourceContext resourceContext = null;
                if(rc != null)
                    resourceContext = rc.getResourceContext();
                resources = resourceDomain2.findResourcesByProperty(propertyName, propertyValue, resourceContext);
            }else {
                resources = resourceDomain1.findResourcesByProperty(propertyName, propertyValue);
            }
        }catch(RuntimeException e){
            log.error(ResourceDomainWrapper.class.getName(),
                      "findResourcesByProperty", "", e);
            // A domain failure gives an empty result instead of an exception. In preview mode the
            // user can still be added below.
            resources = EMPTY_ENUMERATION;
        }
        
        //Now, if we are running in preview mode, we have some work to do.  The
        //work to do involves checking to see if the current user (obtained
        //from the request context) satisfies the propertyName, propertyValue
        //condition.  If so, we must make sure to merge any other resource
        //within resources having the same ID as the current user.  Once that
        //work has been done, we need to insert the current user into the
        //Enumeration resources.  To do so, we construct a Vector instance,
        //add the current user as its first element and then populate it with
        //the remaining elements of the above enumeration.
        
        //sniff to see if preview mode is enabled:
        if( rc != null && rc.isPreviewMode()){
            try{
                //try and get the user resource from the request context:
                Resource userResource =
                    rc.getPreviewUserResource(collection.getCollectionName());
                
                //confirm it exists:
                //also confirm that the getClass().getName() of that object is the
                //same as the collection primary resource class name.  Otherwise,
                //reflection will not work:
                if(userResource != null &&
                    userResource.getClass().getName().equals(
                         collection.getResourceClass())){
                
                    //get the resource's property propertyName via reflection:
                    String capitalizedPropertyName =
                        propertyName.substring(0,1).toUpperCase();
                    if (propertyName.length() > 1)
                        capitalizedPropertyName +=
                             propertyName.substring(1);
                    // The getter name is built from the property name, for example "userId"
                    // becomes getUserId. An empty propertyName throws inside this try, so it is
                    // logged and the results are left unchanged.
                    String getPropertyName = "get" + capitalizedPropertyName;
                    Method getProperty = userResource.getClass().getMethod(getPropertyName);
                    // A match means both values are null, or the property equals the String
                    // propertyValue. A property of type Integer with value 5 does not match "5".
                    Object resourceProperty = getProperty.invoke(userResource);
                    //define the boolean of interest which is whether or not the user's
                    //property matches that of the search parameter:
                    boolean matchesSearchParam =
                        ((resourceProperty == null && propertyValue == null) ||
                        (resourceProperty != null &&
                        resourceProperty.equals(propertyValue)));
                    
                    //check to see if the user resource can be inserted as the first
                    //item in a brand new Vector:
                    if( matchesSearchParam ){
                        //build the new vector:
                        Vector v = new Vector();
                        v.addElement(userResource);

                        Resource sourceResource;
                        
                        //get the id to look for:
                        String id = userResource.getId();
                        //start looking:
                        try {
	                        // The user is put first. A domain resource with the same id is not
	                        // added; instead its properties are merged into the user. If the
	                        // domain returned null, this loop throws and the error is logged,
	                        // so only the user is returned.
	                        while(resources.hasMoreElements()){
	                            sourceResource = (Resource)resources.nextElement();
	                            if(sourceResource.getId() == null || !sourceResource.getId().equals(id)){
	                                v.addElement(sourceResource);
	                            }else {
	                            	//merge properties from source into the user resource in the case of preview mode
	                                mergeMultiValueProperties(sourceResource, userResource);
	                            }
	                        }
						} catch (Exception e) {
							log.error(ResourceDomainWrapper.class.getName(),
							          "findResourcesByProperty", "", e);
						}
                        
                        //reset resources:
                        resources = v.elements();
                    }
                }
            }catch(Exception e){
                log.error(ResourceDomainWrapper.class.getName(),
                          "findResourcesByProperty", "", e);
            }
        }
        
        if (resources == null) {
            resources = EMPTY_ENUMERATION;    
        }
        
        if(log.isEntryExitEnabled())
            log.exiting(ResourceDomainWrapper.class.getName(),
                        "findResourcesByProperty", resources);

        return resources;
    }
    
    public Enumeration findResourcesByQuery(Query query, RequestContext rc) throws QueryException  {
        return findResourcesByQuery(query, false, rc);
    }
    
    //***************************************************************
    // CacheableResourceManager-related methods and members
    //**************************************************************
    boolean _allItemsRetrieved = false;
	/**
	 * -1 means no count was taken by the last call.
	 */
	long _maxAvailableItems = -1;
	int _itemsRetrieved = 0;
	int _pageRetrieved = -1;

    /**
	 * @return _allItemsRetrieved
	 */
	public boolean getAllItemsCached() {
		return _allItemsRetrieved;
	}
	/**
	 * @return _itemsRetrieved
	 */
	public int getItemsCached() {
		return _itemsRetrieved;
	}
	/**
	 * @return _pageRetrieved
	 */
	public int getFirstPageRetrieved() {
		return _pageRetrieved;
	}
	
	public long getMaxAvailableItems() {
		return _maxAvailableItems;
	}
    
    public Enumeration findResourcesByQuery(Query query, boolean countOnly, RequestContext rc) throws QueryException {
    	if (log.isEntryExitEnabled())
            log.entering(ResourceDomainWrapper.class.getName(),
                         "findResourcesByQuery", new Object[]{query, rc});
    	
    	Enumeration resources = null;
    	//initialize the variables relating to cacheable resourcemanagers:
    	_allItemsRetrieved = false;
    	_maxAvailableItems = -1;
    	_itemsRetrieved = 0;
    	_pageRetrieved = -1;
    	
		// When the debug attribute is present, the query goes to QUERY_DOMAIN. This skips both the
		// cache and the wrapped domain.
		if (rc.getRequestAttribute(QUERY_DEBUG_KEY) != null) {
	        resources = QUERY_DOMAIN.findResourcesByQuery(query, rc);
		} else {
						
			// caching is used only when enabled for the collection and not in preview mode
	        boolean cacheable = CacheManager.isCacheEnabled(collection.getCollectionName()) && !rc.isPreviewMode();
	
	        // default values used for cacheManager.put 
	        String cacheName = null, cacheKey = null;
	        int priority=1, timeout=0;
	        
	        if(cacheable) {
	            // check the cache
	            cacheName = CacheManager.getCacheName(collection.getCollectionName(), (short) 0);
	            // The key depends on the query and on rc. A CacheableResourceManager may rewrite
	            // it, so it is final only after the next step.
	            cacheKey = FindByQueryCacheIdGenerator.getId(collection.getCollectionName(), query, rc);
	            priority = CacheManager.getCachePriority(collection.getCollectionName());
	            timeout = CacheManager.getCacheTimeout(collection.getCollectionName());
	            if(this.isCacheableResourceManager) {
	        		CacheableResourceManager cacheableDomain = (CacheableResourceManager)resourceDomain3;
	        		cacheKey = cacheableDomain.updateCacheKey(cacheKey, query, rc);
	        	}
	            Object resourcesFromCache;
	            // Boolean.TRUE in the cache is a placeholder meaning the entry is not yet ready.
	            // This thread re-reads the entry every 100 ms for as long as it is TRUE. An
	            // interrupt does not end the wait.
	            while(Boolean.TRUE.equals(resourcesFromCache = CacheManager.get(cacheName, cacheKey))){
	            	//we have had a cache hit and it is true; thus, a placeholder exists for
	            	//our resource but we have to wait and see what the result will be:
	            	try {
	                     Thread.sleep(100);
	                 } catch(InterruptedException ex) {
	                      //ignored
	               	}
	            }
	            // Boolean.FALSE marks a result that was deliberately not cached (too large, or
	            // prepareForCache refused). It is treated as a miss and fetched again.
	            if(Boolean.FALSE.equals(resourcesFromCache))
	            	resourcesFromCache = null; 
	            if(resourcesFromCache != null) {
	            	//check to see if our object is a resultset:
	            	if(!(resourcesFromCache instanceof Enumeration)) {
	            		// Anything cached that is not an Enumeration is a ResultSet stored by this
	            		// method. It holds the whole, unpaged result.
	            		CacheableResourceManager.ResultSet r = (CacheableResourceManager.ResultSet)resourcesFromCache;
	            		if(countOnly) {
	            			_maxAvailableItems = r.getMaxAvailableResults(rc);
	            		}else {
	            			// The cached ResultSet is filtered with this request's rc and
	            			// pagination, so one entry serves every page.
	            			CacheableResourceManager.ResultSetInfo resultInfo = r.filterWithInfo(rc, query.getPagination());
	            			resources = resultInfo.getResults();
	            			_allItemsRetrieved = resultInfo.getAllItemsRetrieved();
	    		            _itemsRetrieved = resultInfo.getRetrievedItems();
	    		            _pageRetrieved = resultInfo.getPageRetrieved();
	            		}
	            	}else {
	            		resources = (Enumeration)resourcesFromCache;
	            	}           	
	            }
	        }
	        
	        if(resources == null) {
	        	if(cacheable && log.isDebugEnabled()) {
	        		log.debug("findResourcesByQuery", "cache miss");
	        	}
	        	
	            if(cacheable && isCacheableResourceManager) {
	            	// Pagination is cleared so the full result set is fetched and cached once. It
	            	// is then restored, so the filter below pages the result for this caller.
	            	Pagination tempPagination = query.getPagination();
	            	query.setPagination(null);
	            	CacheableResourceManager.ResultSet r;
	            	try {
	            		r = ((CacheableResourceManager)resourceDomain3).fetchResultSetByQuery(query, rc);
	            	} finally {
	            		//restore the pagination on the object to ensure that it is investigated on future invocations:
	            		query.setPagination(tempPagination);
	            	}
	            	if(countOnly) {
            			// The returned enumeration stays null on count-only paths. The count is
            			// available only through getMaxAvailableItems.
            			_maxAvailableItems = r.getMaxAvailableResults(rc);
            		}else {
            			CacheableResourceManager.ResultSetInfo resultInfo = r.filterWithInfo(rc, query.getPagination());
            			resources = resultInfo.getResults();
            			_allItemsRetrieved = resultInfo.getAllItemsRetrieved();
    		            _itemsRetrieved = resultInfo.getRetrievedItems();
    		            _pageRetrieved = resultInfo.getPageRetrieved();
            		}
		            if (collection.getCollectionName() != null && cacheKey != null) {
		                // prepareForCache is called before the size check. Its result is used only
		                // when the set is within the size limit.
		                boolean prepareForCache = r.prepareForCache(rc);
		                int maxCacheSize = CacheManager.getMaxResultSizeToCache(collection.getCollectionName());
		                // A negative limit means no limit. For example, with a limit of 500 and a
		                // current size of 800, FALSE is stored, so later lookups refetch instead
		                // of waiting.
		                if(maxCacheSize >= 0 && maxCacheSize < r.getCurrentCacheSize()){
	                		CacheManager.put(cacheName, cacheKey, Boolean.FALSE, priority, timeout);
	                		if(log.isDebugEnabled())
	                			log.debug("cache", "Cacheable ResultSet size exceeds max enum to cache.  Enum will not be cached.",
	                						  new Object[] {collection.getCollectionName(), Integer.toString(r.getCurrentCacheSize()), Integer.toString(CacheManager.getMaxResultSizeToCache(collection.getCollectionName()))});
	            		}else if (prepareForCache)	             	
	            			CacheManager.put(cacheName, cacheKey, r, priority, timeout);
	            		else {
	            			CacheManager.put(cacheName, cacheKey, Boolean.FALSE, priority, timeout);
	            			if(log.isDebugEnabled()) {
	                			log.debug("cache", "ResultSet returned false from prepareForCache");
	                		}
	            		}
		            }else if (log.isDebugEnabled()){
		                log.debug("cache", "resourceCollectionName or cacheKey is null",
		                          new Object[] {collection.getCollectionName(), cacheKey});
		            }
	            }else {
		            try{
		                if(isResDomain3){
		                	try {
		                		if(countOnly && isCacheableResourceManager) {
			            			_maxAvailableItems = ((CacheableResourceManager)resourceDomain3).fetchResultSetSizeByQuery(query, rc);
			            		}else {
			            			resources = resourceDomain3.findResourcesByQuery(query, rc);
			            		}
		                	}catch(QueryException ex) {
		                		//This code is here to deal with the stale connection exceptions.  We catch the stale connections
		                		//and retry the findResourcesByQuery.  If there is a transaction available, we
		                		//do not retry.
		                		try {
			                		// A stale connection is retried once, and only when no
			                		// transaction is active. If the retry fails, that failure is
			                		// handled like any other QueryException.
			                		if(ex.getCause() instanceof StaleConnectionException) {		                			
			                			if(!WASUtils.noTransaction()) {
			                				if(log.isDebugEnabled()) {
		                						log.debug("findResourcesByQuery", "Caught stale connection exception.  Transaction exists.  Will not retry inside a possibly failed or failing transaction.  Rethrowing original QueryException", ex);
		                					}
			                				// Both this rethrow and the one below are caught by
			                				// the outer QueryException handler. The error is
			                				// logged, and the method returns an empty enumeration
			                				// instead of throwing.
			                				throw ex;
		                				}else {
		                					if(log.isDebugEnabled()) {
		                						log.debug("findResourcesByQuery", "Caught stale connection exception and not in a user transaction, will retry query", ex);
		                					}
		                					if(countOnly && isCacheableResourceManager) {
		                						_maxAvailableItems = ((CacheableResourceManager)resourceDomain3).fetchResultSetSizeByQuery(query, rc);
		                					}else {
		                						resources = resourceDomain3.findResourcesByQuery(query, rc);
		                					}
		                				}		                			
				                	}else {				                		
		                				//rethrow original exception:
		                				if(log.isDebugEnabled()) {
		                					log.debug("findResourcesByQuery", "Caught Query Exception but it is not a StaleConnectionException.  Rethrowing original QueryException", ex);
		                				}
		                				throw ex;
				                	} 
		                		}catch(NoClassDefFoundError e) {
		                			/* if we are here, the WASUtils.noTransaction method
		                 			* cannot be used for checking whether a transaction is in place,
		                 			* which means that Personalization is running outside of WAS.
		                 			*/
		                			log.error(ResourceDomainWrapper.class.getName(),
		                                      "findResourcesByQuery", "caught no class def found indicating that Personalization is not being run within WebSphere Application Server.  Connections will not be retried on StaleConnections.  Rethrowing original QueryException", e);
		                			//rethrow original exception:
		                			throw ex;
		                		}
		                	}
		                	// Only ResourceDomain3 results go through EnumerationProxy. Results
		                	// from ResourceDomain2 are never cached by this method.
		                	if(cacheable) {
		                		resources = new EnumerationProxy(resources, 
		                			      collection.getCollectionName(),
		                			      cacheKey);
		                	}
		                } else if(isResDomain2){
		                    ResourceContext resourceContext = null;
		                    if(rc != null)
		                        resourceContext = rc.getResourceContext();
		                    resources = resourceDomain2.findResourcesByQuery(query, resourceContext);
		                } else if (log.isDebugEnabled()){
		                	// A plain ResourceDomain has no query method, so this path gives an
		                	// empty result.
		                	log.debug("findResourcesByQuery", "wrapper-to-concrete-mismatch");
		                }
		            }catch(QueryException e){
		            	log.error(ResourceDomainWrapper.class.getName(),
		                          "findResourcesByQuery", "", e);
		            }catch(RuntimeException e){
		                log.error(ResourceDomainWrapper.class.getName(),
		                          "findResourcesByQuery", "", e);
		            }finally {
		            	// After any caught failure, the non-cacheable branch never returns null.
		            	if (resources == null) {
		                    resources = EMPTY_ENUMERATION;    
		                }
		            }  	
	            }      	
	        }else if(log.isDebugEnabled()) {
	        	log.debug("findResourcesByQuery", "cache hit", resources);
	        }
        }
        
        if (log.isEntryExitEnabled())
            log.exiting(ResourceDomainWrapper.class.getName(),
                        "findResourcesByQuery", resources);
        
        return resources;
    }
    
    //***************************************************************
    // MetadataConnectionProvider interface methods
    //***************************************************************
    public Object getMetadataConnection(RequestContext rc) {
    	// The metadata methods delegate only when a ResourceDomain3 that also implements
    	// MetadataConnectionProvider is wrapped. Otherwise they return null or false.
    	if(isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
    		return ((MetadataConnectionProvider)resourceDomain3).getMetadataConnection(rc);
    	}
    	return null;
    }  
    
    public boolean closeMetadataConnection(Object connection, RequestContext rc) {
    	if(isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
    		return ((MetadataConnectionProvider)resourceDomain3).closeMetadataConnection(connection, rc);
    	}
    	return false;
    }
    
    public boolean supportsMetadata() {
    	if(isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
    		return ((MetadataConnectionProvider)resourceDomain3).supportsMetadata();
   	}
    	return false;
    }
    
    public String getMetadataSchemaName() {
    	if(isResDomain3 && resourceDomain3 instanceof MetadataConnectionProvider) {
    		return ((MetadataConnectionProvider)resourceDomain3).getMetadataSchemaName();
    	}
    	return null;
    }
    
    public String getBaseTableName() {
    	if(isResDomain3 && (resourceDomain3 instanceof MetadataConnectionProvider)) {
    		return ((MetadataConnectionProvider)resourceDomain3).getBaseTableName();
    	}
    	return null;
    }
    
    public String[] getPrimaryKeyColumnNames() {
    	if(this.isResDomain3 && (resourceDomain3 instanceof MetadataConnectionProvider)) {
    		return ((MetadataConnectionProvider)resourceDomain3).getPrimaryKeyColumnNames();
    	}
    	return null;
    }
    
    
    public ISelectQueryCallback getMetadataCallback() {
    	if(isResDomain3 && (resourceDomain3 instanceof MetadataConnectionProvider)) {
    		return ((MetadataConnectionProvider)resourceDomain3).getMetadataCallback();
    	}
    	return null;
    }
    
    public Object getResourceDomainObject() {
    	Object returnValue = null;
    	// Returns null when the wrapper was built from a ResourceDomain or ResourceDomain2.
    	if(isResDomain3) {
    		returnValue = resourceDomain3;
    	}
    	return returnValue;
    }
}
