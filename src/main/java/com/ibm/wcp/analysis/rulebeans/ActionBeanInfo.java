/*
 * Supplies JavaBeans introspection metadata for Action: a bean descriptor whose name, display name
 * and short description are all "Action", plus one property, actionNames. getPropertyDescriptors
 * builds that property descriptor anew on every call.
 */
package com.ibm.wcp.analysis.rulebeans;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ActionBeanInfo extends SimpleBeanInfo {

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

    protected PropertyDescriptor getActionNamesPropertyDescriptor()    {
	PropertyDescriptor propertyDescriptor=null;
	try    
	{
	   // Passing null as the write-method name makes actionNames a read-only property backed only
	   // by getActionNames.
	   propertyDescriptor = new PropertyDescriptor( "actionNames", Action.class, "getActionNames", null);

	    propertyDescriptor.setDisplayName("actionNames");

	    propertyDescriptor.setShortDescription("actionNames");
	}
	catch (IntrospectionException e) {
	    e.printStackTrace();
	}
	return propertyDescriptor;
    }


    @Override
    public  java.beans.BeanDescriptor getBeanDescriptor()
    {
	BeanDescriptor bdesc = new BeanDescriptor( Action.class );
	bdesc.setDisplayName( "Action" );
	bdesc.setName( "Action" );
	bdesc.setShortDescription( "Action" );
	return bdesc;
    }

    @Override
    public  java.beans.PropertyDescriptor[] getPropertyDescriptors()
    {
	return new PropertyDescriptor[] { getActionNamesPropertyDescriptor()};
    }
}
