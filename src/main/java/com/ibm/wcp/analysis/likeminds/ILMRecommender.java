/*
 * Collects shared constants for the recommender: sort and result key names, three engine names, a
 * properties file name with two key names, default host and port values, and an all-items marker.
 * Implementers and callers refer to these rather than repeating the literals.
 */
package com.ibm.wcp.analysis.likeminds;

public interface ILMRecommender {

  final public static String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

  final public static String ITEM = "item";
  final public static String ASCENDING = "ascending";
  final public static String DESCENDING = "descending";
  final public static String PREDICTION = "prediction";
  final public static String CONFIDENCE = "confidence";

  final public static String PREFERENCE = "engPreference";
  final public static String CLICKSTREAM = "engActivity";
  final public static String AFFINITY = "engSampleItmAffinity";

  /**
   * A properties file name followed by two key names inside it; the DEFAULT_HOST and DEFAULT_PORT
   * constants below hold a host string and port number for the same two settings.
   */
  final public static String LPS_LMHOST = "lmHost.properties";
  final public static String LPS_HOST = "lmHost";
  final public static String LPS_PORT = "lmPort";

  final public static int DEFAULT_PORT = 2620;
  final public static String DEFAULT_HOST = "localhost";

  final public static int ALLITEMS = -1;

}
