/*
 * Supplies JavaBeans introspection metadata for CategoryBeanApplicationObject. The bean descriptor
 * carries display names and a custom "ibmpzn.vocabularyProvider" value naming a BeanInfo-based
 * provider class, and a single read-only "categoryNames" property is declared.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CategoryBeanApplicationObjectBeanInfo 
	extends SimpleBeanInfo {
	private static final String COPYRIGHT =
	  "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Logger log =
		LogFactory.getLog(
			CategoryBeanApplicationObjectBeanInfo.class);

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor beanDescriptor =
			new BeanDescriptor(CategoryBeanApplicationObject.class);
		beanDescriptor.setDisplayName("Category Bean Application Object");
		beanDescriptor.setName("CategoryBeanApplicationObject");
		beanDescriptor.setShortDescription(
			"CategoryBeanApplicationObject");
		// Custom descriptor attribute: consumers that read this BeanInfo get the provider class
		// name as a string through getValue.
		beanDescriptor.setValue(
			"ibmpzn.vocabularyProvider", 
			"com.ibm.websphere.personalization.vocabulary.model.BeanInfoVocabularyProvider");
		return beanDescriptor;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				CategoryBeanApplicationObjectBeanInfo.class.getName(),
				"getPropertyDescriptors");
		}
		try {
			// A null write method makes "categoryNames" read-only; the constructor throws
			// IntrospectionException if CategoryBeanApplicationObject has no public
			// getCategoryNames method.
			PropertyDescriptor[] descriptors =
				new PropertyDescriptor[] {
					new PropertyDescriptor(
							"categoryNames",
							CategoryBeanApplicationObject.class,
							"getCategoryNames",
							null)
			};
			if (log.isEntryExitEnabled()) {
				log.exiting(
					CategoryBeanApplicationObjectBeanInfo.class.getName(),
					"getPropertyDescriptors",
					descriptors);
			}
			// The array is built anew on each call, so callers may change it without affecting
			// later calls.
			return descriptors;
		} catch (IntrospectionException e) {
			// if this happens, then it's a programming error --
			// any embedded strings are spelled wrong.
			throw new RuntimeException(e);
		}
	}

}
