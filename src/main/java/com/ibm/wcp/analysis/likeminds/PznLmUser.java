/*
 * Identifies one user by a personalization resource id string and a separate integer id, each with
 * its own getter and setter. Nothing links the two, so a caller that needs both has to set both.
 */
package com.ibm.wcp.analysis.likeminds;

public class PznLmUser {
  private static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

  private static final String copyright = 
    "Licensed Materials - Property of Examplesoft\n\n5724-B88\n\n\u00a9 Copyright Examplesoft  2001, 2002";

    private int    lmId;
  private String resourceId = null;

  public PznLmUser() {
  }

  // Custom constructor
  public PznLmUser(String myresource) {
       this.resourceId  = myresource;
  }

  public String getResourceId() {
    return this.resourceId;
  }

  public void setResourceId(String myresource){
    this.resourceId = myresource;
  }

  /**
   * Returns 0 until setLmId is called, because an int field defaults to zero.
   */
  public int getLmId() {
    if (this.lmId == 0) {
    }
    return this.lmId;
  }

  public void setLmId(int myid){
    this.lmId = myid;
  }

}
