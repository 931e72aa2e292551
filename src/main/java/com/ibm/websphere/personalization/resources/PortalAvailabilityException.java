/*
 * A checked exception that adds no fields or behavior to Exception, so callers must catch or
 * declare it and it carries at most a message.
 */
package com.ibm.websphere.personalization.resources;

public class PortalAvailabilityException extends java.lang.Exception {
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  private static final String copyright = "Licensed Materials - Property of Example Corp\n\n" +
  "5724-B88\n\n" +
  "\u00a9 Copyright Example Corp.  2001, 2002";
  public PortalAvailabilityException() {
    super();
  }

  /**
   * The message goes to Exception and is read back through getMessage.
   */
  public PortalAvailabilityException(String msg) {
    super(msg);
  }    
}
