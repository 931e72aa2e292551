package com.ibm.websphere.personalization.applicationObjects;

import java.io.Serializable;

/**
 * ApplicationObjects allow rules/campaigns to interact with external applications by making data
 * available to personalization. They are placed into the rules context under their context key.
 */
public interface ApplicationObject extends Serializable {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

  /**
   * Name for this Application Object.
   */
  public String getApplicationObjectName();

  /**
   * Key used to put this application object into the context.
   */
  public String getContextKey();
  
  /**
   * ApplicationObjectImpl returns the class name exactly as given to its constructor, with no
   * check that it names a loadable class.
   */
  public String getClassName();

}
