/*
 * Holds two bean key strings, one for actions and one for categories.
 */
package com.ibm.wcp.analysis.rulebeans;

public class Constants {
   public static final String BEAN_ACTION="actionBean";
   public static final String BEAN_CATEGORY="categoryBean";
}
