/*
 * Supplies JavaBeans introspection metadata for Category: a bean descriptor whose name, display
 * name and short description are all "Category", plus one property, categoryNames.
 * getPropertyDescriptors builds that property descriptor anew on every call.
 */
package com.ibm.wcp.analysis.rulebeans;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CategoryBeanInfo extends SimpleBeanInfo {

  private static final String COPYRIGHT = 
    "Licensed Materials - Property of Examplesoft, " +
    "5724-E76 and 5724-E77, " +
    "(C) Copyright Examplesoft 2001, 2004 - " +
    "All Rights reserved. " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

    private static final String copyright = 
	"Licensed Materials - Property of Examplesoft\n\n5724-B88\n\n\u00a9 Copyright Examplesoft  2001, 2002";

    protected PropertyDescriptor getCategoryNamesPropertyDescriptor()    {
	PropertyDescriptor propertyDescriptor=null;
	try    
	{
	    // A null write-method name makes categoryNames a read-only property backed only by
	    // getCategoryNames.
	    propertyDescriptor = new PropertyDescriptor( "categoryNames", 
							 Category.class, 
							 "getCategoryNames", null);
	    propertyDescriptor.setDisplayName("categoryNames");
	    propertyDescriptor.setShortDescription("categoryNames");
	}
	catch (IntrospectionException e) {
	    e.printStackTrace();
	}
	return propertyDescriptor;
    }

 
    @Override
    public  java.beans.BeanDescriptor getBeanDescriptor()
    {
	BeanDescriptor bdesc = new BeanDescriptor( Category.class );
	bdesc.setDisplayName( "Category" );
	bdesc.setName( "Category" );
	bdesc.setShortDescription( "Category" );
	return bdesc;
    }

    @Override
    public  java.beans.PropertyDescriptor[] getPropertyDescriptors()
    {
	return new PropertyDescriptor[] { getCategoryNamesPropertyDescriptor()};
    }
}
