/*
 * Defines five attribute-name strings sharing the prefix ibmpersonalization:dyn.lm. for score,
 * confidence, ratability, rating and average rating. Callers use these keys through this one class
 * instead of repeating the literals.
 */
package com.ibm.wcp.analysis.likeminds;

public class LmConstants {

  private static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

  public static final String SCORE = 
    "ibmpersonalization:dyn.lm.score";

  public static final String CONFIDENCE = 
    "ibmpersonalization:dyn.lm.confidence";

  public static final String RATABILITY = 
    "ibmpersonalization:dyn.lm.ratability";

  public static final String RATING = 
    "ibmpersonalization:dyn.lm.rating";

  public static final String AVGRATING = 
    "ibmpersonalization:dyn.lm.avgrating";

}
