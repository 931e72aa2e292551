package com.ibm.websphere.personalization.resources;

/**
 * A resource that can hold multi-valued properties.
 */
public interface MVResource extends Resource{

      /**
       * Plays the same role as IMVResource but is bound to MultiValueUtils. The two types do not
       * extend each other, so one cannot stand in for the other.
       */
      static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

      /**
       * Sets a MultiValueUtils.
       * @param mvu the multi value utility
       */
      public void setMultiValueUtils(MultiValueUtils mvu);

      /**
       * Adds the given value for the given property.
       *
       * @param propertyName the name of the property
       * @param propertyValue the value to add
       */
      public void addMultiValuePropertyValue(String propertyName, Object propertyValue);

}
