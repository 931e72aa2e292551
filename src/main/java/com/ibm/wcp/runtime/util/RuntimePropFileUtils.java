package com.ibm.wcp.runtime.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Properties util class to return file content using a file(classpath) relative 
 * to the Personalization runtime .ear or .war file and related methods to assist
 * the caching of the properties.
 */
public class RuntimePropFileUtils 
{ 
  private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
                                   "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
                                   "Schedule Contract with IBM Corp.";
 
  private static final com.ibm.websphere.personalization.log.Logger log = com.ibm.websphere.personalization.log.LogFactory.getLog(RuntimePropFileUtils.class);
  private static final String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n© Copyright IBM Corp.  2001, 2002";

  public static final String DEFAULT_ACCESS_PROPERTIES_KEY = "/config/PersonalizationResourceCollections.properties";
  private static HashMap scopeMap = new HashMap();
  
  
  /**
   * Returns a property set using the Personalization runtime default properties
   * source location. If the file is loaded then it's contents are cached per
   * calling class for future resuse by the caller.
   */
 
  public static Properties getDefaultAccessProperties()
  {
    return getProperties(DEFAULT_ACCESS_PROPERTIES_KEY,RuntimePropFileUtils.class);    
  }
  

  public static Properties getDefaultAccessProperties(Class caller)
  {
    return getProperties(DEFAULT_ACCESS_PROPERTIES_KEY,caller);    
  }
 
 
  public static synchronized Properties getProperties(String propKey,Class caller){    
    if (log.isEntryExitEnabled()) {
    	String method = "getProperties";
    	String callerLoader = null;
    	if(caller != null) callerLoader = caller.getName();
    	Object[] parms = new Object[]{propKey, caller, callerLoader};
        log.entering(RuntimePropFileUtils.class.getName(), method, parms);
    }
    Properties propFile = null;      
    propFile = getClasspathProperties(propKey,caller);   
   
    if( propFile == null ){
      propFile = new Properties();    
    }
    
    if (log.isEntryExitEnabled()) {
    	String method = "getProperties";
        log.exiting(RuntimePropFileUtils.class.getName(), method, propFile);
    }
    
    return propFile;    
  }
 
  /**
   * This method can be used to load a properties file relative to the runtime
   * persistent directory structure (Shared Property file)
   * If the file is loaded then it's contents are cached using this util class
   * for future resuse by the caller.
   * The passed in propertyPath is relative to the root of the PZN_INSTALL_DIR;
   * a leading '/' is ignored.
   */

  public static synchronized Properties getSharedProperties( String propertyPath ) 
  {
    if (log.isEntryExitEnabled()) {
    	String method = "getSharedProperties";
    	Object[] parms = new Object[]{propertyPath};
        log.entering(RuntimePropFileUtils.class.getName(), method, parms);
    }

    String sharedPropertyPath = propertyPath;
    if( propertyPath.startsWith( "/" ) )
    {
      sharedPropertyPath = propertyPath.substring( 1 );
    }

    Properties propFile = null;

    HashMap propCache = getPropFileCache("wcp_shared");
    if (propCache.containsKey(sharedPropertyPath)) 
    {
      propFile = (Properties)propCache.get(sharedPropertyPath);
    } 
    else 
    {
      propFile = new Properties();

      try 
      {
        String pznInstallRoot = com.ibm.websphere.personalization.util.WASUtils.getPznInstallRoot();

        if( pznInstallRoot != null && pznInstallRoot.trim().length() > 0 )
        {
          pznInstallRoot = new java.io.File( pznInstallRoot, sharedPropertyPath ).getPath();

          if( log.isDebugEnabled() )
          {
            String method = "getSharedProperties";
            log.debug( method, "loading file=" + pznInstallRoot );
          }

          FileInputStream is = new FileInputStream( pznInstallRoot );
          try
          {
            propFile.load( is );
          }
          finally
          {
            is.close();
          }
        }
      } 
      catch( Exception e ) 
      {
        if (log.isDebugEnabled()) {
          String method = "getSharedProperties";
          log.debug(method,"could not load file, "+e.getMessage());
        }
      }

      propCache.put(sharedPropertyPath,propFile);
    }

    if (log.isEntryExitEnabled()) {
    	String method = "getSharedProperties";
        log.exiting(RuntimePropFileUtils.class.getName(), method, propFile);
    }

    return propFile;
  }
 
  /**
   * Load the properties file relative to the .ear or .war file using classpath resources
   * notation.  if propertyPath starts with '/' then propertyPath is used as the whole cache key. 
   * if propertyPath does NOT start with '/' then classname + "." + propertyPath is used.
   */
 
  
  private static synchronized Properties getClasspathProperties(String propertyPath, Class loadingClass) 
  {     
    if (log.isEntryExitEnabled()) {
    	String method = "getClasspathProperties";
    	ClassLoader loader = null;
    	if(loadingClass != null) loader = loadingClass.getClassLoader();
    	Object[] parms = new Object[]{propertyPath, loadingClass, loader};
        log.entering(RuntimePropFileUtils.class.getName(), method, parms);
    }
    
    //add classname to the propertyPath for cache key  
    String cacheKey = propertyPath;
    if( !propertyPath.startsWith("/")){  
      cacheKey = loadingClass.getName()+ "." + propertyPath;    
    }
    
    if (log.isDebugEnabled()) {
    	String method = "getClasspathProperties";
        log.debug(method,"cacheKey="+cacheKey);
    }
    
    Properties propFile = null;
    
    HashMap propCache = getPropFileCache(loadingClass);
    if (propCache.containsKey(cacheKey)) {
      propFile = (Properties)propCache.get(cacheKey);    
    } else {
      try {
    	if (log.isDebugEnabled()) {
    	  String method = "getClasspathProperties";
          log.debug(method,"loading file="+propertyPath);
        }
        InputStream is = loadingClass.getResourceAsStream(propertyPath);           
        if(is != null){
          //load the property file 
          propFile = new Properties();
          try {
            propFile.load(is);
          } finally {
            is.close();
          }
        }
        else if (log.isDebugEnabled()) {
            String method = "getClasspathProperties";
            log.debug(method,"file does not exist");
        }
      } catch (Exception e) {
        if (log.isDebugEnabled()) {
          String method = "getClasspathProperties";
          log.debug(method,"could not load file, "+e.getMessage());
          e.printStackTrace();
        }
        propFile = null;
      }          
      propCache.put(cacheKey,propFile);
    }
   
    if (log.isEntryExitEnabled()) {
    	String method = "getClasspathProperties";
        log.exiting(RuntimePropFileUtils.class.getName(), method, propFile);
    }
    return propFile;    
  }
 
  private static HashMap getPropFileCache(Object parent) {  
	if (log.isEntryExitEnabled()) {
    	String method = "getPropFileCache";
    	Object[] parms = new Object[]{parent};
        log.entering(RuntimePropFileUtils.class.getName(), method, parms);
    } 
    HashMap propFileCache = (HashMap)scopeMap.get(parent);
        
    if( propFileCache == null){
      propFileCache = new HashMap();
      scopeMap.put(parent,propFileCache);
    }
    if (log.isEntryExitEnabled()) {
    	String method = "getPropFileCache";
        log.exiting(RuntimePropFileUtils.class.getName(), method, propFileCache);
        
    }
    return propFileCache;    
  }
  
  private static HashMap getClassLoaderPropCache(Class cls) {  
	if (log.isEntryExitEnabled()) {
    	String method = "getClassLoaderPropCache";
    	ClassLoader loader = null;
    	if(cls != null) loader = cls.getClassLoader();
    	Object[] parms = new Object[]{cls, loader};
        log.entering(RuntimePropFileUtils.class.getName(), method, parms);
    } 
    ClassLoader key = cls.getClassLoader();
    HashMap propFileCache = (HashMap)scopeMap.get(key);
        
    if( propFileCache == null)
    {
      propFileCache = new HashMap();
      scopeMap.put(key,propFileCache);
    }
    if (log.isEntryExitEnabled()) {
    	String method = "getClassLoaderPropCache";
        log.exiting(RuntimePropFileUtils.class.getName(), method, propFileCache);
    }
    return propFileCache;    
  }
  
  public static synchronized void resetPropCache() 
  {
    if (log.isDebugEnabled()) {
    	String method = "resetPropCache";
        log.debug(method,"reseting Prop file cache");
    }
    scopeMap.clear();
  }
}
