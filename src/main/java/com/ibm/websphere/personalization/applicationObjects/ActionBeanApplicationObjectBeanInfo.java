/*
 * Describes ActionBeanApplicationObject to java.beans introspection. It supplies a bean descriptor
 * that names the object and the vocabulary provider class to use, and a single read-only property,
 * actionNames, which is read through getActionNames.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean descriptor information for ActionBeanApplicationObject
 */
public class ActionBeanApplicationObjectBeanInfo extends SimpleBeanInfo {
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor Inc. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";
  private static final Logger log = LogFactory.getLog(ActionBeanApplicationObjectBeanInfo.class);
  
  /*
   * @see java.beans.BeanInfo#getBeanDescriptor()
   */
  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor descriptor = new BeanDescriptor(ActionBeanApplicationObject.class);
    descriptor.setDisplayName("Action Bean Application Object");
    descriptor.setName("ActionBeanApplicationObject");
    descriptor.setShortDescription("ActionBeanApplicationObject");
    // The provider is stored as a class-name string under a named descriptor value, not as a
    // loaded class.
    descriptor.setValue("ibmpzn.vocabularyProvider", "com.ibm.websphere.personalization.vocabulary.model.BeanInfoVocabularyProvider");
    return descriptor;
  }

  /*
   * @see java.beans.BeanInfo#getPropertyDescriptors()
   */
  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {

    if (log.isEntryExitEnabled())
      log.entering(ActionBeanApplicationObjectBeanInfo.class.getName(), "getPropertyDescriptors");

    try {
      // A null write-method name makes actionNames read-only. The constructor looks up
      // getActionNames on the class and throws IntrospectionException if it is not found.
      PropertyDescriptor[] descriptors = new PropertyDescriptor[] {
          new PropertyDescriptor("actionNames", ActionBeanApplicationObject.class,
              "getActionNames", null) };

      if (log.isEntryExitEnabled())
        log.exiting(ActionBeanApplicationObjectBeanInfo.class.getName(), "getPropertyDescriptors",
            descriptors);

      return descriptors;
    } catch (IntrospectionException e) {
      // getPropertyDescriptors cannot declare the checked IntrospectionException, so it is
      // rethrown unchecked; in that case the exit trace is skipped.
      throw new RuntimeException(e);
    }
  }
}
