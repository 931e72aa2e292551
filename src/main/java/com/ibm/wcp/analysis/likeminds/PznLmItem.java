/*
 * Identifies one content item by a resource id string plus the name of the collection it belongs
 * to, with a getter and setter for each. This is the item shape taken by the recommender, logging
 * and content interfaces.
 */
package com.ibm.wcp.analysis.likeminds;

public class PznLmItem {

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

  private int                   lmId;
  private String resourceCollectionName = null;
  private String resourceId = null;

  /**
   * Both strings start as null and stay null until a setter is called.
   */
  public PznLmItem() {
  }

  // Custom constructor
  public PznLmItem(String idResource, String collectionResource) {
    this.resourceCollectionName = collectionResource;
    this.resourceId = idResource;
  }

  public String getResourceId() {
    return this.resourceId;
  }

  public void setResourceId(String resource){
    this.resourceId = resource;
  }

  public String getResourceCollectionName() {
    return this.resourceCollectionName;
  }

  public void setResourceCollectionName(String collectionResource){
    this.resourceCollectionName = collectionResource;
  }

}
