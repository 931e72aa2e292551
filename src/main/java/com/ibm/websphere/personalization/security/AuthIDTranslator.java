package com.ibm.websphere.personalization.security;

/**
 * Turns a received auth id into another id; the regular expression implementation returns the
 * input unchanged when its pattern does not match.
 */
public interface AuthIDTranslator {
  String COPYRIGHT =
      "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, " +
      "(C) Copyright Example Vendor 2001, 2004 - All Rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * translateAuthID() takes an Authid and returns a different id
   *
   * @param The received authid
   * 
   * @return The translated authid
   */
  public String translateAuthID(String sAuthId);
}
