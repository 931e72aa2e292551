/*
 * Extends Resource with two operations for properties that hold several values: appending one
 * value under a property name, and attaching the IMultiValueUtils helper.
 */
package com.ibm.websphere.personalization.resources;

/**
 * A resource that can hold multi-valued properties.
 */
public interface IMVResource extends Resource {

   static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   public void addMultiValuePropertyValue(String propertyName, Object value);  
	   
   public void setMultiValueUtils(IMultiValueUtils mvu);		   
 
   
}
