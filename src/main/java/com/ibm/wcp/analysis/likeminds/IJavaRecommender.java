/*
 * Declares a recommender contract that turns personalization-side string identifiers into integer
 * ids through the mapPZNToLM methods. It then records transactions, queries predictions, updates
 * user fields and purges per-id caches using ints. It also maps filters, columns and database
 * names between the two naming schemes.
 */
package com.ibm.wcp.analysis.likeminds;

import java.util.ArrayList;
import java.util.Properties;

public interface IJavaRecommender {

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

  public static final String LMFILTER_KEY = "LMFilter";

  /**
   * PUBLIC MEMBER FUNCTIONS
   */

  public int mapPZNToLMUser(String pzn);

  /**
   * Batch form of mapPZNToLMItem, returning an int array; each PznLmItem already carries both the
   * resource id and the collection name that the single-item form takes as separate arguments.
   */
  public int[] mapPZNToLMItems(PznLmItem[] items);

  public int mapPZNToLMItem(String pzn, String collection);
  
  public boolean addTransactions(String userPzn, 
				 Properties props,
				 String[]   filters,
				 int        trxType);

  public ArrayList queryPredictions(Properties props);

  public boolean[] updateUserFields(int[] luids, String[] fnames, String[][] fields);

  public boolean purgeUserCache(int userid);

  public boolean purgeItemCache(int itemid);

  public String getFilterKey(String filter);

  public String mapColumn(String colName);

  /**
   * Takes two name arrays and returns only a boolean, so success is the only thing the return
   * value can report.
   */
  public boolean getDBNameMapping(String[] lmNames, String[] sqlNames);

}
