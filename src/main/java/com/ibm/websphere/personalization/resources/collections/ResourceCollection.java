package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.ResourceDomain;
import com.ibm.websphere.personalization.resources.ResourceDomain2;
import com.ibm.websphere.personalization.resources.ResourceDomain3;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.ResourceManager;
import com.ibm.websphere.personalization.resources.ResourceManager2;
import com.ibm.websphere.personalization.resources.ResourceManager3;
import com.ibm.websphere.personalization.resources.ResourceManagerWrapper;
import com.ibm.websphere.personalization.security.AuthIDTranslator;
import com.ibm.websphere.personalization.util.WASUtils;
import com.ibm.websphere.query.base.Condition;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 *
 * <code>ResourceCollection</code> describes a collection of resources.  It can be associated with a rule to define the resources which are subject to the Action.
 *
 */
public class ResourceCollection implements Serializable  {
    
    private static final String COPYRIGHT =
    "Licensed Materials - Property of Northwind Systems, 5724-E76 and 5724-E77, " +
    "(C) Copyright Northwind Systems 2001, 2004 - All Rights reserved. "   +
    "US Government Users Restricted Rights - "                   +
    "Use, duplication or disclosure restricted by GSA ADP Schedule "  +
    "Contract with Northwind Systems.";


    private static final Logger log = LogFactory.getLog(ResourceCollection.class);
    
    public static final String USER_RESOURCE_TYPE = "User";
    public static final String CONTENT_RESOURCE_TYPE = "Content";
    
    /**
     * Cache key for domains when there is no request context or its context path is null.
     */
    public static final String DEFAULT_CACHE_MANAGER_KEY = " ";
    
    private String resourceType;
    private String collectionName;
    private String domainClass;
    private String managerClass;
    private String resourceClass;
    private String translatorClass;
    private Properties collectionProperties;
    /**
     * Signature of the preferred manager and domain constructor: a single Map, which is passed
     * ctorProps.
     */
    private static final Class ctorTypes = Map.class;
    /**
     * After construction this is the same object as collectionProperties, so the collection-name
     * entries added to it show through both.
     */
    private Properties ctorProps = null;
    /**
     * Holds one domain per cache key (the request context path). It is transient, so it is null
     * after deserialization and is recreated by getCachedResourceDomains.
     */
    private transient Map cachedResourceDomains = new Hashtable();
    /**
     * Holds, per cache key, the class loader that built the cached domain. It is created lazily.
     */
    private transient Map cachedClassLoaders = null;
    
    /**
     * Lazy creation is needed because the field is transient. Hashtable makes each single get or
     * put synchronized.
     */
    private Map getCachedClassLoaders() {
        if (cachedClassLoaders == null)
            cachedClassLoaders = new Hashtable();
        return cachedClassLoaders;
    }
    
    private Map getCachedResourceDomains() {
        if (cachedResourceDomains == null)
            cachedResourceDomains = new Hashtable();
        return cachedResourceDomains;
    }
    
    @Override
    public Object clone() {
         // Passes the same Properties object, so the clone shares it. The clone starts with empty
         // domain and loader caches.
         return new ResourceCollection(
             collectionName,  
             resourceType,
             resourceClass,
             managerClass,
             domainClass,
             translatorClass,
             collectionProperties);
    }

    /**
     * Construct a ResourceCollection
     * @param collectionName the name of the collection
     * @param resourceType the object type the collection manages
     * @param resourceClass the implementation of the object
     * @param managerClass the queryable manager of the collection
     * @param domainClass the queryable domain of the collection
     * @param translatorClass the implementation class that will transform the collection resources
     * @param collectionProperties the properties of the collection
     */
    
    public ResourceCollection(String collectionName, String resourceType, String resourceClass, String managerClass, String domainClass, String translatorClass, Properties collectionProperties) {
        this.resourceType = resourceType;
        this.collectionName = collectionName;
        this.domainClass = domainClass;
        this.managerClass = managerClass;
        this.resourceClass = resourceClass;
        this.translatorClass = translatorClass;
        // A null argument becomes an empty Properties, so ctorProps is never null after
        // construction.
        this.collectionProperties = collectionProperties != null ? collectionProperties : new Properties();
        ctorProps = this.collectionProperties;
        // Modifies the caller's Properties. Each name entry is added only when absent; for "News"
        // with neither entry present, both are set to "News". A null collectionName makes
        // setProperty throw NullPointerException unless both keys already exist.
        if (!ctorProps.containsKey("ibmpersonalization:dyn.collection")){
            ctorProps.setProperty("ibmpersonalization:dyn.collection", collectionName);
        }
        if (!ctorProps.containsKey("ibmpersonalization:dynCollName")){
            ctorProps.setProperty("ibmpersonalization:dynCollName", collectionName);
        }
    } 
    
    /**
     * Get the name of the collection
     * @return the name of the collection
     */
    public String getCollectionName() {
        return collectionName;
    }
    
    /**
     * Get the name of the domain class for the collection
     * @return the domain class
     */
    
    public String getDomainClass() {
        return domainClass;
    }
    
    /**
     * Get the name of the manager class for the collection
     * @return the manager class
     */  
    public String getManagerClass() {
        return managerClass;
    }    
    
    /**
     * Get the name of the class for the resource object
     * @return the resource object's class
     */    
    public String getResourceClass() {
        return resourceClass;
    }

    /**
     * Get the type of the resource object
     * @return the resource object type
     */     
    public String getResourceType() {
        return resourceType;
    }
    
    public String getIdTranslatorClass() {
        return (translatorClass);
    }

    /**
     * collectionName must not be null, because setProperty below throws NullPointerException on a
     * null value.
     */
    public void setCollectionName(String collectionName) {
        // Cached domains were built with the old name in ctorProps, so a different name discards
        // them.
        if (collectionName != null && !collectionName.equals(this.collectionName)) {
            getCachedResourceDomains().clear();
        }
        this.collectionName = collectionName;
        if (this.ctorProps == null) {
            this.ctorProps = new Properties();
        }
        // Unlike the constructor, both entries are overwritten unconditionally.
        this.ctorProps.setProperty("ibmpersonalization:dyn.collection", this.collectionName);
        this.ctorProps.setProperty("ibmpersonalization:dynCollName", this.collectionName);
    }
    
    public void setDomainClass(String domainClass) {
        // Cached domains are instances of the old class, so a different class name discards them.
        // Managers are never cached, so setManagerClass needs no clearing.
        if (domainClass != null && !domainClass.equals(this.domainClass)) {
            getCachedResourceDomains().clear();
        }
        this.domainClass = domainClass;
    }
    
    public void setManagerClass(String managerClass) {
        this.managerClass = managerClass;
    }
    
    public void setResourceClass(String resourceClass) {
        this.resourceClass = resourceClass;
    }
    
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setIdTranslatorClass(String translatorClass) {
        this.translatorClass = translatorClass;
    }    
    
    /**
     * Get the resourceManager for the collection.
     * The underlying ResourceManager implementation is guaranteed to be one of the following: ResourceManager, ResourceManager2, or ResourceManager3
     * A ResourceDomain can be obtained from the ResourceManager using a Condition[]
     * @return the resource manager
     */    
    public ResourceManagerWrapper getResourceManager(RequestContext requestContext) {  
        // The loader also takes part in the domain cache check, so a different resource loader
        // leads to a rebuilt domain.
        return getResourceManager(WASUtils.getResourceClassLoader(), requestContext);
    }
    
    /**
     * Get the ResourceDomain for the collection.
     * The underlying ResourceDomain implementation is guaranteed to be one of the following: ResourceDomain, ResourceDomain2, or ResourceDomain3
     * @return the resource domain
     */       
    public ResourceDomainWrapper getResourceDomain(RequestContext requestContext) {  
        return getResourceDomain(WASUtils.getResourceClassLoader(), requestContext);
    } 

    /**
     * Get the ResourceDomain for the collection.
     * @param collectionParamsConditions Optional search parameters defining the contents of the domain
     * @return the resource domain
     */       
    public ResourceDomainWrapper getResourceDomainWithCollectionParams(Condition[] collectionParamsConditions, RequestContext requestContext) {  
        // A domain built from these conditions is never cached; each call creates a new instance.
        return getResourceDomain(WASUtils.getResourceClassLoader(), collectionParamsConditions, requestContext);
    }     

    /**
     * Get the resourceManager for the collection.
     * The underlying ResourceManager implementation is guaranteed to be one of the following: ResourceManager, ResourceManager2, or ResourceManager3
     * A ResourceDomain can be obtained from the ResourceManager using a Condition[]
     * @return the resource manager
     */    
    public ResourceManagerWrapper getResourceManager() {  
        // With a null request context, the domain cache falls back to DEFAULT_CACHE_MANAGER_KEY.
        return getResourceManager(null);
    }
    
    /**
     * Get the ResourceDomain for the collection.
     * The underlying ResourceDomain implementation is guaranteed to be one of the following: ResourceDomain, ResourceDomain2, or ResourceDomain3
     * @return the resource domain
     */       
    public ResourceDomainWrapper getResourceDomain() {  
        return getResourceDomain(null);
    }  
    
    /**
     * Get the idTranslator for the collection (possibly null)
     * @return the idTranslator
     */  
    public AuthIDTranslator getIdTranslator() {
        return getIdTranslator(WASUtils.getResourceClassLoader());
    }    

    
    protected ResourceManagerWrapper getResourceManager(ClassLoader loader, RequestContext requestContext) {
        if (log.isEntryExitEnabled()) {
             log.entering(ResourceCollection.class.getName(), "getResourceManager", new Object [] {loader,requestContext});
        }
        // A new manager is created on every call. The result is null if the class cannot be loaded
        // or built, or if it implements none of the ResourceManager interfaces.
        ResourceManagerWrapper ret = getResourceManagerWrapper(getResourceManagerInstance(loader, managerClass));
        if (log.isEntryExitEnabled()) {
             log.exiting(ResourceCollection.class.getName(), "getResourceManager", new Object [] {ret, managerClass});
        }        
        return ret;
    }  
    
    protected ResourceDomainWrapper getResourceDomain(ClassLoader loader, RequestContext requestContext) {
        if (log.isEntryExitEnabled()) {
             log.entering(ResourceCollection.class.getName(), "getResourceManager", new Object [] {loader,requestContext});
        }
        ResourceDomainWrapper ret = getResourceDomainWrapper(getResourceDomainInstance(loader, domainClass, requestContext));
        if (log.isEntryExitEnabled()) {
             log.exiting(ResourceCollection.class.getName(), "getResourceManager", new Object [] {ret, domainClass});
        }        
        return ret;
    }    

    private ResourceDomainWrapper getResourceDomain(ClassLoader loader, Condition[] collectionParamsConditions, RequestContext requestContext) {
        return getResourceDomainWrapper(getUncachedResourceDomainInstance(loader, domainClass, collectionParamsConditions, requestContext));
    }     
    
    protected AuthIDTranslator getIdTranslator(ClassLoader loader) {
        if (log.isEntryExitEnabled()) {
             log.entering(ResourceCollection.class.getName(), "getIdTranslator", new Object [] {loader});
        }        
        AuthIDTranslator ret=null;
        // A null or blank class name means no translator. Load or instantiation failures are
        // printed and also give null.
        if (  (translatorClass != null) && (translatorClass.trim().length() != 0) ) {
            try { 
                ret = (AuthIDTranslator)Class.forName(translatorClass,true,loader).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (log.isEntryExitEnabled()) {
             log.exiting(ResourceCollection.class.getName(), "getIdTranslator", ret);
        }
        return ret;
    }
    
    protected Object getResourceManagerInstance(ClassLoader loader, String className) { 
        Object o = null;
        try {
            Class domClass = null;
            try {
                domClass = Class.forName(className,true,loader);
            } catch(Exception cnf) {
                cnf.printStackTrace();
            }
            if (domClass != null) {
                try { 
                    // The Map constructor is tried first with ctorProps. Any failure falls back to
                    // the no-arg constructor. NoSuchMethodException is logged only when debug is
                    // enabled; other failures are passed to log.debug with the exception.
                    o = domClass.getConstructor(ctorTypes).newInstance(ctorProps);
                } catch(Exception ncm) {
                    if (!(ncm instanceof NoSuchMethodException))
                        log.debug("getResourceManagerInstance", "", ncm);
                    else {
                        if (log.isDebugEnabled()) {
                            log.debug("getResourceManagerInstance", "no Properties constructor");
                        }
                    } 
                    //fallback to no Properties constructor
                    o = domClass.newInstance();
                }
            }            
        } catch (Throwable t) {
            // Catching Throwable means any failure, including one from the no-arg fallback,
            // returns null instead of propagating.
            t.printStackTrace();
        }
        return o;
    }
    
    protected Object getResourceDomainInstance(ClassLoader loader, String className, RequestContext requestContext) {
        Object o = null;
        // Keying by context path gives each web context its own domain instance, e.g. "/portal"
        // separate from the default " ".
        String key = ResourceCollection.DEFAULT_CACHE_MANAGER_KEY;
        String cacheManagerKey = null;
        if (requestContext!= null) {
            cacheManagerKey = requestContext.getContextPath();
        }
        if (cacheManagerKey!=null) {
            key = cacheManagerKey;
        }
        try {
            Map loaders = getCachedClassLoaders();
            Map domains = getCachedResourceDomains();
            //don't want to lock if the key exists
            if ((domains.get(key) != null) && loader.equals(loaders.get(key))) {
                o = domains.get(key);
            } else {
                //synchronize the cache checking
                synchronized(loaders) {
                    //see if it was filled since last checking
                    if ((domains.get(key) != null) && loader.equals(loaders.get(key))) {
                        o = domains.get(key);
                    }
                    else {
                        Class domClass = null;
                        try {
                            domClass = Class.forName(className,true,loader);
                        } catch(Exception cnf) {
                            cnf.printStackTrace();
                        }
                        if (domClass != null) {
                            try {
                                o = domClass.getConstructor(ctorTypes).newInstance(ctorProps);
                            } catch(Exception ncm) {
                                if (!(ncm instanceof NoSuchMethodException))
                                    ncm.printStackTrace(System.out);
                                o = domClass.newInstance();
                            }
                            // The domain and its loader are stored together under one key. A later
                            // call with a different loader rebuilds and replaces both.
                            if (o != null) {
                                domains.put(key, o);
                                loaders.put(key, loader);
                            } 
                        }          
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    private Object getUncachedResourceDomainInstance(ClassLoader loader, String className, Condition[] collectionParamsConditions, RequestContext requestContext) {
        
        Object o = null;
        try {
            Class domClass = Class.forName(className,true,loader);
            // Requires a (Condition[], Map) constructor. Unlike the cached path there is no
            // fallback, and any failure becomes a RuntimeException.
            o = domClass.getConstructor(new Class[] {Condition[].class, Map.class}).newInstance(new Object[] {collectionParamsConditions, collectionProperties});
        }
        catch (Exception e) {
            throw new RuntimeException("error initializing resource domain", e);
        }
        return o;
    }    

    private ResourceManagerWrapper getResourceManagerWrapper(Object resourceManager) {
        ResourceManagerWrapper wrapper = null;
        // Checked in the order 3, 2, then the plain interface; the first match decides the
        // wrapper. Null or a non-matching object gives null.
        if (resourceManager instanceof ResourceManager3) {
            wrapper = new ResourceManagerWrapper((ResourceManager3)resourceManager, this);
        }
        else if (resourceManager instanceof ResourceManager2) {
            wrapper = new ResourceManagerWrapper((ResourceManager2)resourceManager, this);
        }
        else if (resourceManager instanceof ResourceManager) {
            wrapper = new ResourceManagerWrapper((ResourceManager)resourceManager, this);
        }  

        return wrapper;
    }
    
    private ResourceDomainWrapper getResourceDomainWrapper(Object resourceDomain) {
        ResourceDomainWrapper wrapper = null;
        if (resourceDomain instanceof ResourceDomain3) {
            wrapper = new ResourceDomainWrapper((ResourceDomain3)resourceDomain, this);
        }
        else if (resourceDomain instanceof ResourceDomain2) {
            wrapper = new ResourceDomainWrapper((ResourceDomain2)resourceDomain, this);
        }
        else if (resourceDomain instanceof ResourceDomain) {
            wrapper = new ResourceDomainWrapper((ResourceDomain)resourceDomain, this);
        }  

        return wrapper;
    }    
    
}
