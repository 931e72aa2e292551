/*
 * Gives JavaBeans introspection a custom descriptor for RequestApplicationObject and overrides
 * nothing else. The other SimpleBeanInfo getters still return null, so the Introspector derives
 * properties, methods and events by reflection.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class RequestApplicationObjectBeanInfo extends SimpleBeanInfo {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-E76 and 5724-E77, (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	private final static Logger log = LogFactory.getLog(RequestApplicationObjectBeanInfo.class);
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor beanDescriptor = new BeanDescriptor(RequestApplicationObject.class);
		beanDescriptor.setDisplayName("Request Application Object"); //$NON-NLS-1$
		beanDescriptor.setName("Request ApplicationObject");				 //$NON-NLS-1$
		beanDescriptor.setShortDescription("RequestApplicationObject");  //$NON-NLS-1$
		// Stores the dynamic vocabulary provider's class name as a string attribute on the
		// descriptor. Code reading the descriptor can look the provider up by that key, with no
		// compile-time link from here.
		beanDescriptor.setValue("ibmpzn.vocabularyProvider", "com.ibm.websphere.personalization.vocabulary.model.DynamicVocabularyProvider"); //$NON-NLS-1$ //$NON-NLS-2$
		return beanDescriptor;
	}
	
}
