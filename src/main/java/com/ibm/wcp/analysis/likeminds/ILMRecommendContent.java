/*
 * Declares how recommendations are fetched: getRecommendations returns an Object[][] table for a
 * PznLmUser in one collection, capped by maxItems and shaped by a filter, strategy and field list,
 * and filters are registered by name through addFilter.
 */
package com.ibm.wcp.analysis.likeminds;

public interface ILMRecommendContent 
{
  public static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

  public Object[][] getRecommendations(
					 PznLmUser user, String collection, int maxItems, String filter, String strategy, String[] fields);
  /**
   * Same request as above, but it also passes the user's purchases as PznLmItem objects.
   */
  public Object[][] getRecommendations(
					PznLmUser user, PznLmItem[] purchases, String collection, int maxItems, String filter, String strategy, String[] fields);
  public void setExceptionStrategy(String strategy);
  public void addFilter(String filter, String[] filterURLs);
  public void addFilter(String filter, String filterURL);

}
