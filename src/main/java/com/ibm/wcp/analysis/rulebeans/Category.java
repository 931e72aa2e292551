package com.ibm.wcp.analysis.rulebeans;

import com.ibm.websphere.personalization.applicationObjects.CategoryBeanApplicationObject;

/**
 * Declares nothing of its own; CategoryBeanInfo exposes the inherited getCategoryNames as the
 * bean's only property.
 */
public class Category extends CategoryBeanApplicationObject {

  private static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

}
