/*
 * Supplies only a bean descriptor for ActionCountApplicationObject, naming it and pointing at a
 * dynamic vocabulary provider. Property descriptors are left to SimpleBeanInfo, which returns null
 * for them, so introspection falls back to reflection.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean descriptor information for ActionCountApplicationObject
 */
public class ActionCountApplicationObjectBeanInfo extends SimpleBeanInfo {
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
  private static final Logger log = LogFactory.getLog(ActionCountApplicationObjectBeanInfo.class);
  
  /*
   * @see java.beans.BeanInfo#getBeanDescriptor()
   */
  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor descriptor = new BeanDescriptor(ActionCountApplicationObject.class);
    descriptor.setDisplayName("Action Count Application Object");
    descriptor.setName("ActionCountApplicationObject");
    descriptor.setShortDescription("ActionCountApplicationObject");
    // This names the dynamic provider instead of the bean-info provider used for
    // ActionBeanApplicationObject. The described class exposes its counts through get(String key)
    // rather than through fixed getters.
    descriptor.setValue("ibmpzn.vocabularyProvider", "com.ibm.websphere.personalization.vocabulary.model.DynamicVocabularyProvider");
    return descriptor;
  }
}
