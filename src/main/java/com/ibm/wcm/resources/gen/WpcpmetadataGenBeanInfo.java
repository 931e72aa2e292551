/*
 * Describes the WpcpmetadataGen bean to java.beans introspection and attaches table-mapping data
 * to it, so code that reads the descriptors can relate each bean property to a column of the
 * WPCPMETADATA table. getBeanDescriptor names the bean, its table and schema, and the property
 * used as the resource id. getPropertyDescriptors builds an array of 27 property descriptors once
 * and then reuses it, taking one descriptor from each protected factory method. Every factory
 * method follows one pattern: bind a property name to its getter and setter by name, set the
 * display strings, then store column name, length, type code, column order, nullability and query
 * flags as named values. On an introspection failure a factory method returns null instead of
 * throwing.
 */
package com.ibm.wcm.resources.gen;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The class name is the bean class name with BeanInfo appended, in the same package, which lets
 * java.beans.Introspector find it for WpcpmetadataGen. Extending SimpleBeanInfo leaves every
 * BeanInfo method not overridden here at its default.
 */
public class WpcpmetadataGenBeanInfo
	extends SimpleBeanInfo
{
	private static final java.lang.String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Cache filled by the first getPropertyDescriptors call and null until then. Later calls hand
	 * back this same array instance, so a caller that writes into it changes what every later
	 * caller sees.
	 */
	private PropertyDescriptor[] propertyDescriptors;


	/**
	 * Builds a new descriptor on every call, unlike getPropertyDescriptors, so callers never share
	 * one instance. The named values record the default collection name, the table WPCPMETADATA in
	 * schema SAMPLESCHEMA, and which property identifies a resource.
	 */
	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor result = new BeanDescriptor(com.ibm.wcm.resources.gen.WpcpmetadataGen.class);

		result.setDisplayName("Wpcpmetadata");
		result.setName("WpcpmetadataGen");
		result.setShortDescription("Wpcpmetadata");
		// The default collection name is the same string as the bean's name set just above.
		result.setValue("ibmwcp.defaultCollectionName", "WpcpmetadataGen");
		// Same table name that each property descriptor repeats under its own ibmwcp.tableName
		// key; renaming the table means changing all 28 places.
		result.setValue("ibmwcp.tableName", "WPCPMETADATA");
		result.setValue("ibmwcp.schemaName", "SAMPLESCHEMA");
		// Names WPCPGuid, which is the only property below whose primary-key flag is TRUE and the
		// only one with no setter. This keeps the id and the key flag on one property, so renaming
		// it means changing both places.
		result.setValue("resourceIdPropertyName", "WPCPGuid");

		return result;
	} // BeanDescriptor getBeanDescriptor() 


	/**
	 * Returns 27 descriptors whose array positions follow their columnOrder values: index 0 holds
	 * deleted with order 1, index 3 holds WPCPGuid with order 4, and index 26 holds activationDate
	 * with order 27. The config fields therefore appear out of numeric sequence (3, 2, 5, 7, 6, 9,
	 * 1, 4, 10, 8), because they are placed by column order, not by their number.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// Only the first call runs the factory methods. If one of them hit an
		// IntrospectionException, its null slot is cached as well and is not retried on later
		// calls.
		if (propertyDescriptors == null)
			propertyDescriptors = new PropertyDescriptor[] {
				getDeletedPropertyDescriptor(),
				getLanguagePropertyDescriptor(),
				getProjectIDPropertyDescriptor(),
				getWPCPGuidPropertyDescriptor(),
				getTypePropertyDescriptor(),
				getConfigField3PropertyDescriptor(),
				getConfigField2PropertyDescriptor(),
				getConfigField5PropertyDescriptor(),
				getConfigField7PropertyDescriptor(),
				getConfigField6PropertyDescriptor(),
				getConfigField9PropertyDescriptor(),
				getConfigField1PropertyDescriptor(),
				getConfigField4PropertyDescriptor(),
				getWorkspacePropertyDescriptor(),
				getConfigField10PropertyDescriptor(),
				getConfigField8PropertyDescriptor(),
				getCreatorPropertyDescriptor(),
				getModifierPropertyDescriptor(),
				getTitlePropertyDescriptor(),
				getResourceCollectionPropertyDescriptor(),
				getVersionIDPropertyDescriptor(),
				getDescriptionPropertyDescriptor(),
				getKeywordsPropertyDescriptor(),
				getExpirationDatePropertyDescriptor(),
				getLastModifiedPropertyDescriptor(),
				getCreationDatePropertyDescriptor(),
				getActivationDatePropertyDescriptor()
			};
		// Returns the cached array itself, not a copy.
		return propertyDescriptors;
	} // PropertyDescriptor[] getPropertyDescriptors()


	/**
	 * Maps the deleted property to column WPCPDELETED, the first column, with length 1 and type
	 * code 1. The property may be used in where and order-by clauses and is nullable.
	 */
	protected PropertyDescriptor getDeletedPropertyDescriptor()
	{
		// Stays null if the constructor below throws, and the method then returns that null.
		PropertyDescriptor result = null;

		try
		{
			// The PropertyDescriptor constructor looks up getDeleted and setDeleted on
			// WpcpmetadataGen by name and throws IntrospectionException if either is missing.
			// Renaming an accessor in the bean without changing these strings makes this method
			// return null.
			result = new PropertyDescriptor("deleted", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getDeleted", "setDeleted");

			result.setDisplayName("Deleted");
			// Repeats the name already given to the constructor, so the descriptor name stays
			// deleted.
			result.setName("deleted");
			result.setShortDescription("Deleted");
			// Each setValue stores a named attribute on the descriptor that any reader can fetch
			// with getValue under the same key. The keys are plain strings, so a misspelled key
			// creates a new attribute rather than failing.
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPDELETED");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			// Length, dbtype and columnOrder are stored as boxed Integer objects, so a reader gets
			// back an Object and must cast it to Integer.
			result.setValue("ibmwcp.length", new Integer(1));
			result.setValue("ibmwcp.dbtype", new Integer(1));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			// Order 1 matches this descriptor's position at index 0 of the cached array.
			result.setValue("ibmwcp.columnOrder", new Integer(1));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			// The exception is only printed. The caller receives null, and getPropertyDescriptors
			// stores that null in its array.
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getDeletedPropertyDescriptor()


	/**
	 * Same pattern as getDeletedPropertyDescriptor, for language in column WPCPLANGUAGE: length
	 * 32, type code 12, column order 2, nullable.
	 */
	protected PropertyDescriptor getLanguagePropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("language", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getLanguage", "setLanguage");

			result.setDisplayName("Language");
			result.setName("language");
			result.setShortDescription("Language");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPLANGUAGE");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(32));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			// Order 2, matching index 1 in getPropertyDescriptors.
			result.setValue("ibmwcp.columnOrder", new Integer(2));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getLanguagePropertyDescriptor()


	/**
	 * Maps projectID to WPCPPROJECTID with length 32 and column order 3. Unlike language, this
	 * column is marked not nullable.
	 */
	protected PropertyDescriptor getProjectIDPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("projectID", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getProjectID", "setProjectID");

			result.setDisplayName("ProjectID");
			result.setName("projectID");
			result.setShortDescription("ProjectID");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPPROJECTID");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(32));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(3));
			// FALSE here marks one of the four non-nullable columns in this class; the others are
			// WPCPGUID, WPCPWORKSPACE and WPCPRESOURCECOL.
			result.setValue("ibmwcp.nullable", Boolean.FALSE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getProjectIDPropertyDescriptor()


	/**
	 * Maps WPCPGuid to column WPCPGUID with length 64 and column order 4. It is the primary key
	 * and the resource id named in getBeanDescriptor.
	 */
	protected PropertyDescriptor getWPCPGuidPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			// A null write method name builds a read-only descriptor, so only getWPCPGuid must
			// exist on the bean, and no setter is exposed through this descriptor.
			result = new PropertyDescriptor("WPCPGuid", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getWPCPGuid", null);

			result.setDisplayName("WPCPGuid");
			result.setName("WPCPGuid");
			result.setShortDescription("WPCPGuid");
			// The only TRUE value for this key among the 27 descriptors.
			result.setValue("ibm-ws-studio-primary-key", Boolean.TRUE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPGUID");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(64));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(4));
			// Not nullable, which fits its use as the key.
			result.setValue("ibmwcp.nullable", Boolean.FALSE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getWPCPGuidPropertyDescriptor()


	/**
	 * Maps type to WPCPTYPE with length 64, column order 5, nullable.
	 */
	protected PropertyDescriptor getTypePropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("type", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getType", "setType");

			result.setDisplayName("Type");
			result.setName("type");
			result.setShortDescription("Type");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPTYPE");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(64));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(5));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getTypePropertyDescriptor()


	/**
	 * The ten config field methods all use length 100, type code 12 and nullable TRUE. They differ
	 * only in property name, column WPCPCFGFLDn and column order. configField3 comes first among
	 * them, at order 6, right after type.
	 */
	protected PropertyDescriptor getConfigField3PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField3", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField3", "setConfigField3");

			result.setDisplayName("ConfigField3");
			result.setName("configField3");
			result.setShortDescription("ConfigField3");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			// The column suffix matches the property number, here 3, even though the column order
			// is 6.
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD3");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(6));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField3PropertyDescriptor()


	/**
	 * Maps configField2 to WPCPCFGFLD2 at column order 7, so it sits after configField3 in the
	 * array.
	 */
	protected PropertyDescriptor getConfigField2PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField2", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField2", "setConfigField2");

			result.setDisplayName("ConfigField2");
			result.setName("configField2");
			result.setShortDescription("ConfigField2");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD2");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(7));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField2PropertyDescriptor()


	/**
	 * Maps configField5 to WPCPCFGFLD5 at column order 8.
	 */
	protected PropertyDescriptor getConfigField5PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField5", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField5", "setConfigField5");

			result.setDisplayName("ConfigField5");
			result.setName("configField5");
			result.setShortDescription("ConfigField5");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD5");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(8));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField5PropertyDescriptor()


	/**
	 * Maps configField7 to WPCPCFGFLD7 at column order 9.
	 */
	protected PropertyDescriptor getConfigField7PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField7", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField7", "setConfigField7");

			result.setDisplayName("ConfigField7");
			result.setName("configField7");
			result.setShortDescription("ConfigField7");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD7");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(9));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField7PropertyDescriptor()


	/**
	 * Maps configField6 to WPCPCFGFLD6 at column order 10, after configField7.
	 */
	protected PropertyDescriptor getConfigField6PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField6", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField6", "setConfigField6");

			result.setDisplayName("ConfigField6");
			result.setName("configField6");
			result.setShortDescription("ConfigField6");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD6");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(10));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField6PropertyDescriptor()


	/**
	 * Maps configField9 to WPCPCFGFLD9 at column order 11.
	 */
	protected PropertyDescriptor getConfigField9PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField9", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField9", "setConfigField9");

			result.setDisplayName("ConfigField9");
			result.setName("configField9");
			result.setShortDescription("ConfigField9");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD9");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(11));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField9PropertyDescriptor()


	/**
	 * Maps configField1 to WPCPCFGFLD1 at column order 12, so the lowest-numbered config field
	 * sits in the middle of the group.
	 */
	protected PropertyDescriptor getConfigField1PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField1", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField1", "setConfigField1");

			result.setDisplayName("ConfigField1");
			result.setName("configField1");
			result.setShortDescription("ConfigField1");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD1");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(12));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField1PropertyDescriptor()


	/**
	 * Maps configField4 to WPCPCFGFLD4 at column order 13, the last config field before workspace.
	 */
	protected PropertyDescriptor getConfigField4PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField4", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField4", "setConfigField4");

			result.setDisplayName("ConfigField4");
			result.setName("configField4");
			result.setShortDescription("ConfigField4");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD4");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(13));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField4PropertyDescriptor()


	/**
	 * Maps workspace to WPCPWORKSPACE with length 100 and column order 14. It shares the config
	 * fields' length but, unlike them, is not nullable.
	 */
	protected PropertyDescriptor getWorkspacePropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("workspace", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getWorkspace", "setWorkspace");

			result.setDisplayName("Workspace");
			result.setName("workspace");
			result.setShortDescription("Workspace");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPWORKSPACE");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(14));
			// Not nullable, so a row needs a workspace value even when every config field is
			// empty.
			result.setValue("ibmwcp.nullable", Boolean.FALSE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getWorkspacePropertyDescriptor()


	/**
	 * Maps configField10 to WPCPCFGFLD10 at column order 15; it follows workspace rather than
	 * configField9.
	 */
	protected PropertyDescriptor getConfigField10PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField10", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField10", "setConfigField10");

			result.setDisplayName("ConfigField10");
			result.setName("configField10");
			result.setShortDescription("ConfigField10");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD10");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(15));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField10PropertyDescriptor()


	/**
	 * Maps configField8 to WPCPCFGFLD8 at column order 16, the last of the ten config fields.
	 */
	protected PropertyDescriptor getConfigField8PropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("configField8", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getConfigField8", "setConfigField8");

			result.setDisplayName("ConfigField8");
			result.setName("configField8");
			result.setShortDescription("ConfigField8");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCFGFLD8");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(100));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(16));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getConfigField8PropertyDescriptor()


	/**
	 * Maps creator to WPCPCREATOR with length 128, column order 17, nullable.
	 */
	protected PropertyDescriptor getCreatorPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("creator", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getCreator", "setCreator");

			result.setDisplayName("Creator");
			result.setName("creator");
			result.setShortDescription("Creator");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCREATOR");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(128));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(17));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getCreatorPropertyDescriptor()


	/**
	 * Maps modifier to WPCPMODIFIER with length 128 and column order 18, the same settings as
	 * creator.
	 */
	protected PropertyDescriptor getModifierPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("modifier", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getModifier", "setModifier");

			result.setDisplayName("Modifier");
			result.setName("modifier");
			result.setShortDescription("Modifier");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPMODIFIER");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(128));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(18));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getModifierPropertyDescriptor()


	/**
	 * Maps title to WPCPTITLE with length 128, column order 19, nullable.
	 */
	protected PropertyDescriptor getTitlePropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("title", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getTitle", "setTitle");

			result.setDisplayName("Title");
			result.setName("title");
			result.setShortDescription("Title");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPTITLE");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(128));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(19));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getTitlePropertyDescriptor()


	/**
	 * Maps resourceCollection to WPCPRESOURCECOL with column order 20. The column name is shorter
	 * than the property name, so it cannot be derived from it.
	 */
	protected PropertyDescriptor getResourceCollectionPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("resourceCollection", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getResourceCollection", "setResourceCollection");

			result.setDisplayName("ResourceCollection");
			result.setName("resourceCollection");
			result.setShortDescription("ResourceCollection");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPRESOURCECOL");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			// Length 129, one more than the 128 used for creator, modifier and title.
			result.setValue("ibmwcp.length", new Integer(129));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(20));
			// Not nullable, the last of the four columns marked this way.
			result.setValue("ibmwcp.nullable", Boolean.FALSE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getResourceCollectionPropertyDescriptor()


	/**
	 * Maps versionID to WPCPVERSIONID with length 255, column order 21, nullable.
	 */
	protected PropertyDescriptor getVersionIDPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("versionID", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getVersionID", "setVersionID");

			result.setDisplayName("VersionID");
			result.setName("versionID");
			result.setShortDescription("VersionID");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPVERSIONID");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(255));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(21));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getVersionIDPropertyDescriptor()


	/**
	 * Maps description to WPCPDESCRIPT with length 500 and column order 22. The column name is
	 * shortened, so searches on it must use WPCPDESCRIPT.
	 */
	protected PropertyDescriptor getDescriptionPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("description", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getDescription", "setDescription");

			result.setDisplayName("Description");
			result.setName("description");
			result.setShortDescription("Description");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPDESCRIPT");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(500));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(22));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getDescriptionPropertyDescriptor()


	/**
	 * Maps keywords to WPCPKEYWORDS with length 512, the largest length in this class, and column
	 * order 23.
	 */
	protected PropertyDescriptor getKeywordsPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("keywords", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getKeywords", "setKeywords");

			result.setDisplayName("Keywords");
			result.setName("keywords");
			result.setShortDescription("Keywords");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPKEYWORDS");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.length", new Integer(512));
			result.setValue("ibmwcp.dbtype", new Integer(12));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(23));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getKeywordsPropertyDescriptor()


	/**
	 * First of the four date descriptors. Each date descriptor maps to its own column, uses type
	 * code 93 instead of 12, and adds a precision of 26 beside a length of 26; this one maps
	 * expirationDate to WPCPEXPIRATION at column order 24.
	 */
	protected PropertyDescriptor getExpirationDatePropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("expirationDate", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getExpirationDate", "setExpirationDate");

			result.setDisplayName("ExpirationDate");
			result.setName("expirationDate");
			result.setShortDescription("ExpirationDate");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPEXPIRATION");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			// Precision is set only in the four date descriptors. The other 23 never store this
			// key, so getValue returns null for it there.
			result.setValue("ibmwcp.precision", new Integer(26));
			result.setValue("ibmwcp.length", new Integer(26));
			result.setValue("ibmwcp.dbtype", new Integer(93));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(24));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getExpirationDatePropertyDescriptor()


	/**
	 * Maps lastModified to WPCPLASTMODIFY at column order 25, with the same type, precision and
	 * length as expirationDate.
	 */
	protected PropertyDescriptor getLastModifiedPropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("lastModified", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getLastModified", "setLastModified");

			result.setDisplayName("LastModified");
			result.setName("lastModified");
			result.setShortDescription("LastModified");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPLASTMODIFY");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.precision", new Integer(26));
			result.setValue("ibmwcp.length", new Integer(26));
			result.setValue("ibmwcp.dbtype", new Integer(93));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(25));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getLastModifiedPropertyDescriptor()


	/**
	 * Maps creationDate to WPCPCREATIONDT at column order 26.
	 */
	protected PropertyDescriptor getCreationDatePropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("creationDate", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getCreationDate", "setCreationDate");

			result.setDisplayName("CreationDate");
			result.setName("creationDate");
			result.setShortDescription("CreationDate");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPCREATIONDT");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.precision", new Integer(26));
			result.setValue("ibmwcp.length", new Integer(26));
			result.setValue("ibmwcp.dbtype", new Integer(93));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			result.setValue("ibmwcp.columnOrder", new Integer(26));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getCreationDatePropertyDescriptor()


	/**
	 * Maps activationDate to WPCPACTIVATION at column order 27, the highest order, which is why it
	 * fills the last slot, index 26, of the cached array.
	 */
	protected PropertyDescriptor getActivationDatePropertyDescriptor()
	{
		PropertyDescriptor result = null;

		try
		{
			result = new PropertyDescriptor("activationDate", com.ibm.wcm.resources.gen.WpcpmetadataGen.class, "getActivationDate", "setActivationDate");

			result.setDisplayName("ActivationDate");
			result.setName("activationDate");
			result.setShortDescription("ActivationDate");
			result.setValue("ibm-ws-studio-primary-key", Boolean.FALSE);
			result.setValue("isSupportedInWhereClause", Boolean.TRUE);
			result.setValue("ibmwcp.comparable", Boolean.TRUE);
			result.setValue("ibmwcp.tableName", "WPCPMETADATA");
			result.setValue("ibmwcp.columnName", "WPCPACTIVATION");
			result.setValue("ibmwcp.isSupportedInOrderByClause", Boolean.TRUE);
			result.setValue("ibmwcp.precision", new Integer(26));
			result.setValue("ibmwcp.length", new Integer(26));
			result.setValue("ibmwcp.dbtype", new Integer(93));
			result.setValue("ibmwcp.searchable", Boolean.TRUE);
			// Order 27 equals the array length, so adding a new property with the next order means
			// appending its factory call at the end of getPropertyDescriptors to keep positions
			// and orders aligned.
			result.setValue("ibmwcp.columnOrder", new Integer(27));
			result.setValue("ibmwcp.nullable", Boolean.TRUE);
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		return result;
	} // PropertyDescriptor getActivationDatePropertyDescriptor()

}
