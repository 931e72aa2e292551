package com.ibm.websphere.personalization.service;

/**
 * An exception to throw if an service can not be found.
 * This should be thrown by the <code>ServiceManager</code> only.
 */
public class ServiceNotFoundException
  extends ServiceException {

  private static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
      "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Vendor.";

  public ServiceNotFoundException() {
    // The cast selects ServiceException(String); a bare null would be ambiguous.
    super((String)null);
  }

  /**
   * ServiceNotFoundException constructor.
   *
   * @param throwable an exception thrown from a calling method
   */
  public ServiceNotFoundException(Throwable throwable) {
    super(throwable);
  }

  /**
   * ServiceNotFoundException constructor.
   *
   * @param message the error message
   */
  public ServiceNotFoundException(String message) {
    // A null cause leaves only the message, the same as ServiceException(String).
    super(message, null);
  }

  /**
   * ServiceNotFoundException constructor.
   *
   * @param message the error message
   * @param throwable an exception thrown from a calling method
   */
  public ServiceNotFoundException(String message, Throwable throwable) {
    super(message, throwable);
  }

  /**
   * ServiceNotFoundException constructor.
   *
   * @param serviceInterface the service interface to throw exception for
   *                         this service.
   */
  public ServiceNotFoundException(Class serviceInterface) {
    // The message is the fully qualified interface name, e.g.
    // "...service.repository.IRepositoryService"; a null interface gives a null message.
    super((serviceInterface != null ? serviceInterface.getName() : null));
  }
}
