package com.ibm.wcm.utils;

/**
 * Adds no members of its own; every method comes from the personalization XMLUtility it extends.
 */
public class XMLUtility extends com.ibm.websphere.personalization.utils.XMLUtility {

  private static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";
  
}
