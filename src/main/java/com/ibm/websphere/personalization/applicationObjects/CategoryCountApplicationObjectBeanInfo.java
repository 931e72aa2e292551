/*
 * Bean descriptor for CategoryCountApplicationObject naming a dynamic vocabulary provider. It
 * declares no property descriptors, so the getPropertyDescriptors inherited from SimpleBeanInfo
 * returns null and the Introspector falls back to its own analysis of the class, which fits values
 * reached through get(String) rather than through getters.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

public class CategoryCountApplicationObjectBeanInfo 
	extends SimpleBeanInfo {
	private static final String COPYRIGHT =
	  "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Logger log =
		LogFactory.getLog(
			CategoryCountApplicationObjectBeanInfo.class);

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor beanDescriptor =
			new BeanDescriptor(CategoryCountApplicationObject.class);
		beanDescriptor.setDisplayName("Category Count Application Object");
		beanDescriptor.setName("CategoryCountApplicationObject");
		beanDescriptor.setShortDescription(
			"CategoryCountApplicationObject");
		// A dynamic provider is named here, whereas the getter-based application objects name
		// BeanInfoVocabularyProvider.
		beanDescriptor.setValue(
			"ibmpzn.vocabularyProvider", 
			"com.ibm.websphere.personalization.vocabulary.model.DynamicVocabularyProvider");
		return beanDescriptor;
	}

}
