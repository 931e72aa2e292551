package com.ibm.websphere.personalization.service;

import com.ibm.websphere.personalization.PersonalizationException;

/**
 * Base class for service exceptions.
 */
public class ServiceException
  extends PersonalizationException {

  private static final String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
      "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * The cast picks the String overload; a bare null would match both String and Throwable.
   */
  public ServiceException() {
    super((String)null);
  }

  /**
   * ServiceException constructor.
   *
   * @param throwable an exception thrown from a service implementation
   */
  public ServiceException(Throwable throwable) {
    super(throwable);
  }

  /**
   * ServiceException constructor.
   *
   * @param message the error message
   */
  public ServiceException(String message) {
    super(message);
  }

  /**
   * ServiceException constructor.
   *
   * @param message   the error message
   * @param throwable an exception thrown from a service implementation
   */
  public ServiceException(String message, Throwable throwable) {
    // Both arguments are passed to PersonalizationException as given.
    super(message, throwable);
  }
}
