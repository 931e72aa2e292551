/*
 * JavaBeans metadata for DateApplicationObject: a bean descriptor naming the BeanInfo-based
 * vocabulary provider, and seven read-only property descriptors built in a loop. Each getter name
 * is derived from its property name, and each property is tagged with an authoring type class name
 * derived from that getter name.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DateApplicationObjectBeanInfo 
	extends SimpleBeanInfo {
	private static final String COPYRIGHT =
	  "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Logger log =
		LogFactory.getLog(
			DateApplicationObjectBeanInfo.class);

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor beanDescriptor =
			new BeanDescriptor(DateApplicationObject.class);
		beanDescriptor.setDisplayName("Date Application Object");
		beanDescriptor.setName("DateApplicationObject");
		beanDescriptor.setShortDescription(
			"DateApplicationObject");
		beanDescriptor.setValue(
			"ibmpzn.vocabularyProvider", 
			"com.ibm.websphere.personalization.vocabulary.model.BeanInfoVocabularyProvider");
		return beanDescriptor;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		if (log.isEntryExitEnabled()) {
			log.entering(
				DateApplicationObjectBeanInfo.class.getName(),
				"getPropertyDescriptors");
		}
		try {
			// The order here sets the order of the returned descriptors, and each name must match
			// a public getter on DateApplicationObject.
			String[] propertyNames = 
				new String[]{"month",
				              "day",
				              "year",
				              "weekday",
				              "date",
				              "timestamp",
				              "time"};
			PropertyDescriptor[] descriptors =
				new PropertyDescriptor[propertyNames.length];
				
			for(int i=0; i<propertyNames.length; i++) {
				String propertyName = propertyNames[i];
				// Capitalizes the first letter and adds "get"; for example "weekday" becomes
				// "getWeekday".
				String getName = 
					"get" + 
					propertyName.substring(0, 1).toUpperCase() + 
					propertyName.substring(1);
				// A null write method makes the property read-only; an unmatched getter name
				// throws IntrospectionException, which is rethrown unchecked below.
				PropertyDescriptor propertyDescriptor = 
					new PropertyDescriptor(
						propertyName,
						DateApplicationObject.class,
						getName,
						null);
				propertyDescriptor.setDisplayName(propertyName);
				// substring(3) drops "get", so "getTimestamp" is tagged with the class name ending
				// in ".beanmr.Timestamp".
				propertyDescriptor.setValue(
					"ibmpzn.authoringPropertyType", 
					"com.ibm.websphere.personalization.ui.beanmr." + 
					getName.substring(3)); 
				descriptors[i] = propertyDescriptor;
			}
			if (log.isEntryExitEnabled()) {
				log.exiting(
					DateApplicationObjectBeanInfo.class.getName(),
					"getPropertyDescriptors",
					descriptors);
			}
			// A new array is built on every call.
			return descriptors;
		} catch (IntrospectionException e) {
			// if this happens, then it's a programming error --
			// any embedded strings are spelled wrong.
			throw new RuntimeException(e);
		}
	}
}
