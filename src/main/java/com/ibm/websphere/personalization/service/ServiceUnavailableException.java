package com.ibm.websphere.personalization.service;

/**
 * An exception to throw if an service can not be accessed.
 * This should be thrown by the <code>ServiceManager</code> only.
 */
public class ServiceUnavailableException
  extends ServiceException {

  private static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
      "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * ServiceUnavailableException constructor.
   */
  public ServiceUnavailableException() {
    // The cast selects ServiceException(String); a bare null would also match the Throwable
    // constructor.
    super((String)null);
  }

  /**
   * ServiceUnavailableException constructor.
   *
   * @param exception An exception thrown from the context for this exception
   */
  public ServiceUnavailableException(Exception exception) {
    // Takes Exception, not Throwable, so an Error cannot be wrapped through this constructor.
    super(exception);
  }

  /**
   * ServiceUnavailableException constructor.
   *
   * @param message The message for this exception
   */
  public ServiceUnavailableException(String message) {
    // A null cause leaves only the message.
    super(message, null);
  }

  /**
   * ServiceUnavailableException constructor.
   *
   * @param message   The message for this exception
   * @param exception An exception thrown from the context for this exception
   */
  public ServiceUnavailableException(String message, Exception exception) {
    super(message, exception);
  }

  /**
   * ServiceUnavailableException constructor.
   *
   * @param serviceInterface the service interface to throw exception for
   *                         this service.
   */
  public ServiceUnavailableException(Class serviceInterface) {
    // The message is the interface's fully qualified name; a null interface gives a null message.
    super((serviceInterface != null ? serviceInterface.getName() : null));
  }
}
