/*
 * Declares a logging contract that records either a rating value or an action of a given
 * transaction type for a user and item, each with a Hashtable of filters. It also exposes the
 * known transaction types as a Vector.
 */
package com.ibm.wcp.analysis.likeminds;

import java.util.Hashtable;
import java.util.Vector;

public interface ILmLogApi {

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

  public void logRating(PznLmUser user, PznLmItem item, int value, Hashtable filters);
  public void logAction(PznLmUser user, PznLmItem item, int trxType, Hashtable filters);

  public Vector getLmTrxTypes();

}
