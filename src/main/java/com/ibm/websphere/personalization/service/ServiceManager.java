package com.ibm.websphere.personalization.service;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A utility class for creating services
 */
public class ServiceManager {

  private static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
      "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Vendor.";

  private static final Logger log = LogFactory.getLog(ServiceManager.class);

  private static final String SERVICE_PROPERTIES = "/com/ibm/websphere/personalization/service/services.properties";

  /**
   * Created by the first successful getInstance(); it is assigned only after init() completes, so
   * if init() throws, the next call loads again.
   */
  public static ServiceManager serviceManager;
  /**
   * The map of known services
   */
  private java.util.Map _serviceMap = new Hashtable();

  /**
   * The ServiceManager's singular getInstance() method
   *
   * @return a ServiceManager object
   * @throws ServiceException if service is misconfigured
   */
  public static synchronized ServiceManager getInstance() throws ServiceException {
    // The first call reads services.properties; later calls reuse the result.
    if (serviceManager == null) {
      ServiceManager manager = new ServiceManager();
      manager.init();
      serviceManager = manager;
    }
    return serviceManager;
  }

  /**
   * Constructor
   */
  private ServiceManager() {
  }
  
  /**
   * Each property key is a service interface class name and its value the implementation class
   * name, read from the classpath.
   */
  private void init() throws ServiceException {

    if (log.isEntryExitEnabled()) {
      log.entering(ServiceManager.class.getName(), "constructor");
    }

    Map serviceMap = getServiceMap();

    InputStream inputStream = null;

    try {
      Properties serviceProps = new Properties();

      if (log.isDebugEnabled()) {
        log.debug("constructor", "service.properties", SERVICE_PROPERTIES);
      }

      inputStream = ServiceManager.class.getResourceAsStream(SERVICE_PROPERTIES);

      // A missing properties file is fatal, unlike a missing class below.
      if (inputStream == null) {
        throw new ServiceException("error.service.badPropertiesFile: "
            + SERVICE_PROPERTIES);
      }

      serviceProps.load(inputStream);

      Map props = new java.util.HashMap();

      for (Iterator i = serviceProps.keySet().iterator(); i.hasNext(); ) {
        try {
          String key = (String)i.next();
          String val = serviceProps.getProperty(key);
          props.put(key, val);
        }
        catch (Exception e) {
          throw new ServiceException("error.service.badPropertiesFile", e);
        }
      }

      for (Iterator i = props.keySet().iterator(); i.hasNext(); ) {
        Class serviceInterface = null;

        String serviceName = (String)i.next();

        if (log.isDebugEnabled()) {
          log.debug("constructor", "loading service class", serviceName);
        }

        try {
          // An unknown interface is logged and skipped, so the other services still load.
          serviceInterface = Class.forName(serviceName);
        } catch (ClassNotFoundException cnfe) {
          log.error(ServiceManager.class.getName(), "constructor",
              "service class was not found", cnfe);
          continue;
        }

        try {
          String serviceClassName = (String)props.get(serviceName);

          if (log.isDebugEnabled()) {
            log.debug("constructor", "loading service implementation class", serviceClassName);
          }

          // Only the class is loaded here; instances are created later by getService().
          Class serviceClass = Class.forName(serviceClassName);
          // Keyed by the Class object, so callers must pass that same Class to find the service.
          serviceMap.put(serviceInterface, serviceClass);
        }
        catch (ClassNotFoundException cnfe) {
          // A missing implementation is logged and skipped like a missing interface.
          log.error(ServiceManager.class.getName(), "ServiceManager",
            "service implementation class was not found", cnfe);
        }
      }
    }
    catch (ServiceException e) {
      log.throwing("ServiceManager", "constructor", e);
      throw e;
    }
    catch (IOException e) {
      log.debug("constructor", "unable to init service", e);
      throw new ServiceException(e.getMessage());
    }
    /*
     * Runtime exceptions are rethrown as checked ServiceExceptions.
     */
    catch (RuntimeException e) {
        log.debug("constructor", "unable to init service", e);
        throw new ServiceException(e.getMessage());
    }
    finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        }
        catch (IOException e) {
          // A failed close is only logged, so it never replaces the result or exception from
          // above.
          log.debug("constructor", "closing input stream", e);
        }
      }
    }

    if (log.isEntryExitEnabled()) {
      log.exiting(ServiceManager.class.getName(), "constructor");
    }
  }

  /**
   * This method gets a service.
   * 
   * @param serviceInterface the service.
   * @param context an application request context
   * @return the service of the given type
   * @throws ServiceUnavailableException if the service can't be created
   * @throws ServiceNotFoundException if request service is unknown
   */
  public Object getService(Class serviceInterface, RequestContext context)
    throws ServiceUnavailableException, ServiceNotFoundException {
    
    if (log.isEntryExitEnabled()) {
      log.entering(ServiceManager.class.getName(), "getService",
                   new Object[]{serviceInterface, context});
    }

    if (serviceInterface == null) {
      throw new NullPointerException("getService() requires a non-null service interface class");
    }

    // A service stored as a request attribute under the interface's class name takes precedence;
    // otherwise a new instance is made.
    Object result = (context != null ? context.getRequestAttribute(serviceInterface.getName()) : null);

    if (result == null) {
      result = getService(serviceInterface);
    }
    else {
      if (log.isDebugEnabled()) {
        log.debug("getService", "found service in context");
      }
    }

    if (log.isEntryExitEnabled()) {
      log.exiting(ServiceManager.class.getName(), "getService", result);
    }

    return result;
  }

  /**
   * This method gets a service.  It will not check the context for a previously instantiated
   * service, so the caller should usually instead call
   * {@link #getService(java.lang.Class, com.ibm.websphere.personalization.RequestContext)}.
   *
   * @param serviceInterface the service.
   *
   * @return the service of the given type
   * @throws ServiceUnavailableException if the service can't be created
   * @throws ServiceNotFoundException if requested service is unknown
   */
  protected Object getService(Class serviceInterface) 
    throws ServiceUnavailableException, ServiceNotFoundException {
    Object result = null;

    if (getServiceMap().containsKey(serviceInterface)) {
      Class implClass = (Class)getServiceMap().get(serviceInterface);
  
      try {
        // A new instance on every call; the class needs an accessible no-argument constructor or
        // this fails as unavailable.
        result = implClass.newInstance();
      } 
      catch (InstantiationException e) {
        log.throwing(ServiceManager.class.getName(), "getService", e);
        throw new ServiceUnavailableException(e);
      } 
      catch (IllegalAccessException e) {
        log.throwing(ServiceManager.class.getName(), "getService", e);
        throw new ServiceUnavailableException(e);
      }
    }
    else {
      // Thrown for any interface not registered by init(), including those skipped there.
      throw new ServiceNotFoundException(serviceInterface);
    }

    return result;
  }

  private java.util.Map getServiceMap() {
    return _serviceMap;
  }
}
