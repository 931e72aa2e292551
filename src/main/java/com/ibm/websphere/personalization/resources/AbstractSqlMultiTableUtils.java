/*
 * Maps multi-valued resource properties onto separate association tables joined to a base table.
 * Subclasses supply connections, the database type, the per-row select strings, and the load and
 * sync logic. A configuration table set through setColumnTableMap holds base-table details in row
 * 0 and one row per multi-valued property from row 1 on, and every helper reads that shared table
 * by row index. Reading turns result-set rows into property values, either from a single column or
 * as a bean filled column by column through its setters. convertSQLtoMultiValue rewrites a query
 * that names multi-valued properties into conditions on the association tables and reports the
 * tables it needs.
 */
package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The following Utility class is to help with storing a Multi-Value property in seperate table(s)
 * than the base resource (such as in the USER table)
 * 
 * This class is inherited by the different RDBMS specific utility class 
 * which provided concrete behaviour for each. <p>
 */
public abstract class AbstractSqlMultiTableUtils implements IMultiValueUtils, Serializable {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	private static final Logger log = LogFactory.getLog(AbstractSqlMultiTableUtils.class);
	private static final String copyright = "Licensed Materials - Property of Example Vendor" +
			"\n" + "\n" + "5724-B88" + "\n" + "\n" + "\u00A9 Copyright Example Vendor  2001, 2002";
	protected static final String osName  = System.getProperty("os.name");
	/**
	 * Number of multi-valued property rows in columnTableMap; loops run over rows 1 through this
	 * count, because row 0 holds base-table information.
	 */
	protected int numberofMultiValueColumns;
	/**
	 * Basic select strings built by buildBaseQueryStrings; the string for configuration row x sits
	 * at list position x-1.
	 */
	protected List queries = new ArrayList();
	/**
	 * Configuration rows after setColumnTableMap: row 0 is indexed by the BASE_ constants and each
	 * later row by the ASSOC_ constants, with optional trailing entries detected by row length.
	 */
	protected String columnTableMap[][];
	//  maps a multi-value index to its association class property/column/type rows
	protected Map associationTablePropertyMap;
	protected String [] propertyNameToColumnName;
	/**
	 * Internal type code per configuration row, indexed like columnTableMap;
	 * convertSQLtoMultiValue reads it to decide whether quotes are blanked out of a value.
	 */
	protected int [] columnType;
	/**
	 * Internal type codes produced by getColumnType; codes up to MAXSTRINGTYPE, which include the
	 * date and time types and OTHER, are bound and compared as strings.
	 */
	protected static final int STRING = 0;
	protected static final int DATE = 1;
	protected static final int TIME = 2;
	protected static final int TIMESTAMP = 3;
	protected static final int OTHER = 4;
	protected static final int MAXSTRINGTYPE = 4;    //everything less than or equal is string
	protected static final int INTEGER = 5;
	protected static final int DECIMAL = 6;
	protected static final int FLOAT = 7;
	protected static final int DOUBLE = 8;
	protected static final int BLOB = 9;
	protected static final int SHORT = 10;
	protected static final int LONG = 11;
	/**
	 * Positions within an association row; the entries at index 5 (base join column) and 7 (value
	 * type) are optional, and their presence is tested by row length before use.
	 */
	protected static final int ASSOC_ASSOCIATION_TABLE_JOIN_KEY_COLUMN_NAME = 4;
	protected static final int ASSOC_ASSOCIATION_TABLE_NAME = 2;
	private static final int ASSOC_ASSOCIATION_TABLE_PROPERTY_COLUMN = 3;
	protected static final int ASSOC_BASE_TABLE_JOIN_KEY_COLUMN_NAME = 5;
	protected static final int ASSOC_BASIC_SELECT_QUERY = 6;
	protected static final int ASSOC_MV_PROPERTY_NAME = 0;
	protected static final int ASSOC_MV_PROPERTY_TYPE = 1;
	protected static final int ASSOC_VALUE_TYPE = 7;
	/**
	 * Positions within each inner row of an association-property array: property name, column name
	 * and property type.
	 */
	protected static final int ASSOCCLASS_ASSOC_PROP_COLUMN_INDEX = 1;
	protected static final int ASSOCCLASS_ASSOC_PROP_PROPERTY_INDEX = 0;
	protected static final int ASSOCCLASS_ASSOC_PROP_TYPE_INDEX = 2;
	/**
	 * Positions within row 0, the base-table row; the key type at index 3 is optional, and
	 * getColumnKeyValue treats a missing type as a string.
	 */
	protected static final int BASE_BASE_TABLE_NAME = 0;
	protected static final int BASE_BASE_TABLE_PK_COLUMN_NAME = 1;
	protected static final int BASE_RESOURCE_PK_PROPERTY_NAME = 2;
	protected static final int BASE_RESOURCE_PK_PROPERTY_TYPE = 3;
	protected final int BASE_TABLE_INFO_INDEX = 0;
	/**
	 * Compared, ignoring case, with a row's value-type entry; only SINGLE_VALUE moves a row off
	 * the default of VALUE_TYPE_MULTI.
	 */
	public static final String MULTI_VALUE = "MULTIVALUE";
	public static final String SINGLE_VALUE = "SINGLEVALUE";
	protected static final int VALUE_TYPE_MULTI = 1;
	protected static final int VALUE_TYPE_SINGLE = 0;
	
	/**
	 * Codes returned by getDatabaseType; within this class only DB_TYPE_ORACLE changes behaviour,
	 * in getSQLSetterType.
	 */
	public static final int DB_TYPE_DB2 = 0;
	public static final int DB_TYPE_ORACLE = 1;
	public static final int DB_TYPE_SYBASE = 2;
	public static final int DB_TYPE_DB2_390 = 3;
	public static final int DB_TYPE_DB2_400 = 4;
	public static final int DB_TYPE_INFORMIX = 5;
	public static final int DB_TYPE_SQLSERVER = 6;
	public static final int DB_TYPE_CLOUDSCAPE = 7;
	
	/**
	 * Adds the value in the current row of rs to property mvColumn of r; rs must already be
	 * positioned on a row. Rows with an association-property array take the bean path, all others
	 * the single-column path.
	 */
	protected void populateValues(IMVResource r, int mvColumn, ResultSet rs) throws Exception {
		if (log.isEntryExitEnabled()) { log.entering(AbstractSqlMultiTableUtils.class.getName(),"populateValues", new Object[] {r, new Integer(mvColumn), rs}); }
		if (isAMulticolumnMultiValue(mvColumn)) {
			populateValuesMultiColumnMultiValue(r, mvColumn, rs);
		} else {
			populateValuesSingleColumnMultiValue(r, mvColumn, rs);
		}
		if (log.isEntryExitEnabled()) { log.exiting(AbstractSqlMultiTableUtils.class.getName(),"populateValues"); }
		return;
	}
	protected void populateValuesSingleColumnMultiValue(IMVResource r, int mvColumn, ResultSet rs) throws SQLException, IOException {
		if (log.isEntryExitEnabled()) { log.entering(AbstractSqlMultiTableUtils.class.getName(),"populateValuesSingleColumnMultiValue", new Object[] {r, new Integer(mvColumn), rs}); }
		Object o = null;
		// Column 1 is read with the SQL type derived from the configured property type, so Integer
		// is read through getInt and a SQL NULL comes back as null rather than 0.
		o = getObject(rs, 1, getSQLType(getMultivaluePropertyType(mvColumn)));
		// Null values are dropped, so a NULL row adds nothing to the property.
		if (o != null) {
			r.addMultiValuePropertyValue(getMultivaluePropertyName(mvColumn), o);
		}
		if (log.isEntryExitEnabled()) { log.exiting(AbstractSqlMultiTableUtils.class.getName(),"populateValuesSingleColumnMultiValue"); }
		return;
	}
	protected void populateValuesMultiColumnMultiValue(IMVResource r, int mvColumn, ResultSet rs) throws Exception {
		if (log.isEntryExitEnabled()) { log.entering(AbstractSqlMultiTableUtils.class.getName(),"populateValuesMultiColumnMultiValue", new Object[] {r, new Integer(mvColumn), rs}); }
		//  to retrieve the values, iterate over the columns and values
		//	make the AssociationClass
		//  set value of the same name
		//  put into Resource
		if (rs.getObject(1) != null) {
			// The property type is loaded through the resource's class loader and needs a public
			// no-argument constructor; a failure here propagates to the caller, unlike the
			// per-column failures below.
			Object mvProperty = Class.forName(getMultivaluePropertyType(mvColumn), true, r.getClass().getClassLoader()).newInstance();
			BeanInfo bi = Introspector.getBeanInfo(mvProperty.getClass(), Introspector.USE_ALL_BEANINFO);
			java.beans.PropertyDescriptor[] pds = bi.getPropertyDescriptors();
			String s[][] = getAssociationTablePropertyColumns(mvColumn);
			// Result-set columns are 1-based and the association-property rows 0-based, so column
			// loop pairs with row loop-1; the select must list its columns in the same order as
			// these rows.
			for (int loop=1; loop<=s.length; loop++) {
				try {
					Object o = getObject(rs, loop, getSQLType(s[loop-1][ASSOCCLASS_ASSOC_PROP_TYPE_INDEX]));
					setPropertyValue(s[loop-1][ASSOCCLASS_ASSOC_PROP_PROPERTY_INDEX], o, mvProperty, pds);
				} catch (Exception ex) {
					if (log.isDebugEnabled ()) {
						log.debug("populateValuesMultiColumnMultiValue","Exception while geting value or casting");
						ex.printStackTrace();
					}
				}
			}
			r.addMultiValuePropertyValue(getMultivaluePropertyName(mvColumn), mvProperty);
		}
		if (log.isEntryExitEnabled()) { log.exiting(AbstractSqlMultiTableUtils.class.getName(),"populateValuesMultiColumnMultiValue"); }
		return;
	}
	/**
	 * Converts a LOB value, then calls the setter of the first property descriptor whose name
	 * matches ignoring case; when no descriptor matches, the target is left unchanged.
	 */
	private void setPropertyValue(String propertyName, Object propertyValue, Object target, PropertyDescriptor[] pds) throws java.beans.IntrospectionException, IllegalAccessException, java.lang.reflect.InvocationTargetException, SQLException, IOException {
		if (log.isEntryExitEnabled()) { log.entering(AbstractSqlMultiTableUtils.class.getName(),"setPropertyValue", new Object[] {propertyName, propertyValue, target, pds}); }
		Object value = convertFromSQLValue(propertyValue);
		for (int i = 0; i < pds.length; i++) {
			if (pds[i].getName().equalsIgnoreCase(propertyName)) {
				Method m = pds[i].getWriteMethod();
				if (log.isDebugEnabled ()) {
					log.debug("setPropertyValue","class:"+target.getClass()+" property: "+ propertyName+")");
				}
				m.invoke(target, new Object[] {value});
				break;
			}
		}
	
		if (log.isEntryExitEnabled()) { log.exiting(AbstractSqlMultiTableUtils.class.getName(),"setPropertyValue"); }
		return;
	}
	//  to convert any Blobs or Clobs to value types
	//  needed to return the traditional values that are currently used 
	//  in the profiles such as byte[] and String
	private Object convertFromSQLValue(Object propertyValue) throws IOException, SQLException {
		Object value = propertyValue;
		if (propertyValue != null) {
			//  assert byte [] type
			if (propertyValue instanceof Blob) {
				// The Blob length is narrowed to int for the buffer size; for example, a 10-byte
				// Blob gives a 10-byte array that readFully fills.
				byte [] c = new byte[(new Long(((Blob)propertyValue).length())).intValue()];
				readFully(((Blob)propertyValue).getBinaryStream(), c);
				value = (Object) c;
			} else if (propertyValue instanceof Clob) {
				//  assert string type
				char [] c = new char[(new Long(((Clob)propertyValue).length())).intValue()];
				readFully(((Clob)propertyValue).getCharacterStream(), c);
				value = (Object) (new String(c));
			}
		}
		return value;
	}

	//  one read may return less than asked for, so read until c is full or the stream ends
	private static void readFully(InputStream in, byte [] c) throws IOException {
		try {
			int n = 0;
			while (n < c.length) {
				int k = in.read(c, n, c.length - n);
				// read returns -1 at end of stream, so a stream shorter than the LOB length stops
				// early and leaves the rest of c as zeros; the finally block closes the stream on
				// every path.
				if (k < 0) break;
				n += k;
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Character form of the byte readFully above, with the same loop and close; a short stream
	 * leaves zero characters at the end of c.
	 */
	private static void readFully(Reader in, char [] c) throws IOException {
		try {
			int n = 0;
			while (n < c.length) {
				int k = in.read(c, n, c.length - n);
				if (k < 0) break;
				n += k;
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Rebuilds queries from scratch, so repeated calls do not accumulate entries;
	 * numberofMultiValueColumns must be set first because it bounds the loop.
	 */
	protected void buildBaseQueryStrings() {
		if (log.isEntryExitEnabled()) { log.entering(AbstractSqlMultiTableUtils.class.getName(),"buildBaseQueryStrings"); }
		//  this list will be populated with data in the columnTableMap
		queries.clear();
		// Row x lands at list position x-1; with two multi-valued rows, for example, positions 0
		// and 1 hold the strings for rows 1 and 2.
		for (int x=1; x<numberofMultiValueColumns+1; x++) {
			String query = getBasicSelectionQueryString(x);
			queries.add(query);
			if (log.isDebugEnabled ()) {
				log.debug("buildBaseQueryStrings","Base Query "+x+" is "+query);
			}
		}
		if (log.isEntryExitEnabled()) { log.exiting(AbstractSqlMultiTableUtils.class.getName(),"buildBaseQueryStrings"); }
		return;
	}
	protected abstract String getBasicSelectionQueryString(int x);
	
	/**
	 * Returns the value to match against the association table for row x. This is the resource id
	 * itself unless the row names a separate base-table join column; in that case the column is
	 * looked up in the base-table row whose primary key equals the id.
	 */
	protected Object getColumnKeyValue(Resource r, int x, ResourceContext context) {
		if (log.isEntryExitEnabled()) { log.entering(AbstractSqlMultiTableUtils.class.getName(),"getColumnKeyValue", new Object[] {r, new Integer(x), context}); }
		Object value = r.getId();
		// Only rows with an entry at index 5 need the lookup; shorter rows return the id
		// unchanged.
		if (columnTableMap[x].length > ASSOC_BASE_TABLE_JOIN_KEY_COLUMN_NAME) {
			//  create the Select statement NEXT
			//  where USERNAME = r.getId()
			String basicSelect = "SELECT " + getBaseTableJoinKeyColumnName(x);
			basicSelect += " FROM ";
			basicSelect += getBaseTableName();
			basicSelect += " WHERE ( ";
			basicSelect += getBaseTablePrimaryKeyColumnName();
			basicSelect += " = ";
			boolean isStringType = false;
			// With no key type in row 0, the id is bound as a string. Types coded up to
			// MAXSTRINGTYPE are bound with setString and others with setObject and the matching
			// SQL type, so a Long key is bound as BIGINT.
			int pkType = STRING;
			if (columnTableMap[BASE_TABLE_INFO_INDEX].length > BASE_RESOURCE_PK_PROPERTY_TYPE) {
				pkType = getColumnType(getResourcePrimaryKeyPropertyType());
			}
			if (pkType <= MAXSTRINGTYPE) isStringType = true;
			//  the id is bound as a parameter, as a string for string types
			basicSelect += "?";
			basicSelect += " )";
			Connection sqlConnection = getConnection(context);
			// Without a connection, the id is returned as is.
			if (sqlConnection != null) {
				ResultSet rs = null;
				PreparedStatement sqlStatement = null;
				try {
					if (log.isDebugEnabled()) log.debug("getColumnKeyValue",basicSelect);
					sqlStatement = sqlConnection.prepareStatement(basicSelect);
					if (isStringType) {
						sqlStatement.setString(1, String.valueOf(r.getId()));
					} else {
						sqlStatement.setObject(1, r.getId(), getSQLType(getResourcePrimaryKeyPropertyType()));
					}
					rs = sqlStatement.executeQuery();
					try {
						// No matching base row gives null; when several rows match, the first is
						// used.
						if (rs.next()) {
							value = rs.getObject(1);
						} else {
							value = null;
						}
					} catch (SQLException ex) {
						if (log.isDebugEnabled ()) {
							ex.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// The result-set and statement closes are each guarded, so a failure in either
					// still reaches closeConnection.
					try {
						if (rs != null) {
							rs.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (sqlStatement != null) {
						try {
							sqlStatement.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					closeConnection(sqlConnection, context);
				}
			}
		}
		if (log.isEntryExitEnabled()) { log.exiting(AbstractSqlMultiTableUtils.class.getName(),"getColumnKeyValue", value); }
		return value;
	}

	/**
	 * Called once for each connection that getColumnKeyValue obtains, from its finally block.
	 */
	protected abstract void closeConnection(Connection sqlConnection, ResourceContext context);


	/**
	 * A null return makes getColumnKeyValue skip the lookup and return the id.
	 */
	protected abstract Connection getConnection(ResourceContext context);

	protected String getAssociationTableJoinKeyColumnName(int x) {
		return columnTableMap[x][ASSOC_ASSOCIATION_TABLE_JOIN_KEY_COLUMN_NAME].toString();
	}
	protected String getAssociationTableName (int x) {
		return columnTableMap[x][ASSOC_ASSOCIATION_TABLE_NAME].toString();
	}
	protected String getAssociationTablePropertyColumn(int x) {
		// Holds null for multi-column rows, because setColumnTableMap moves their array out of
		// this position.
		return  columnTableMap[x][ASSOC_ASSOCIATION_TABLE_PROPERTY_COLUMN]; 
	}
	/**
	 * Null for rows without an association-property array, which is how isAMulticolumnMultiValue
	 * tells the two kinds of row apart.
	 */
	protected String[][] getAssociationTablePropertyColumns(int x) {
		return (String[][]) associationTablePropertyMap.get(new Integer(x));
	}
	/**
	 * Copies the configuration into String rows. A non-String at the property-column position is
	 * moved into associationTablePropertyMap under its row index, leaving null in its place. The
	 * map is recreated on every call, so earlier entries do not survive.
	 */
	protected void setColumnTableMap (Object [][] columnTableMapObject) { 
		//  transform each Object to a String
		//  any arrays will be left as an array
		// this Map is ONLY supposed to contain mapping 
		associationTablePropertyMap = new HashMap();
		Object temp[][] = columnTableMapObject;
		String outerValue[][] = new String[columnTableMapObject.length][];
		for (int outerLoop=0; outerLoop<columnTableMapObject.length; outerLoop++) {
			String [] innerValue = new String[temp[outerLoop].length];
			for (int innerLoop=0; innerLoop<temp[outerLoop].length; innerLoop++) {
				// A non-String at any other position is dropped, leaving null there.
				if (temp[outerLoop][innerLoop] instanceof String) {
					innerValue[innerLoop] = (String)temp[outerLoop][innerLoop];
				} else if (innerLoop == ASSOC_ASSOCIATION_TABLE_PROPERTY_COLUMN) {
					//  this is an array of arrays
					innerValue[innerLoop] = null;
					associationTablePropertyMap.put(new Integer(outerLoop),temp[outerLoop][innerLoop]);
				}
			}
			outerValue[outerLoop] = innerValue;
		}
		columnTableMap = outerValue;
	}
	protected String getBaseTableJoinKeyColumnName(int x) {
		return columnTableMap[x][ASSOC_BASE_TABLE_JOIN_KEY_COLUMN_NAME].toString();
	}
	protected String getBaseTableName() {
		return columnTableMap[BASE_TABLE_INFO_INDEX][BASE_BASE_TABLE_NAME].toString();
	}
	protected String getBaseTablePrimaryKeyColumnName() {
		return columnTableMap[BASE_TABLE_INFO_INDEX][BASE_BASE_TABLE_PK_COLUMN_NAME].toString();
	}
	protected String getMultivaluePropertyName(int x) {
		return columnTableMap[x][ASSOC_MV_PROPERTY_NAME].toString();
	}
	protected String getMultivaluePropertyType(int x) {
		return columnTableMap[x][ASSOC_MV_PROPERTY_TYPE].toString();
	}
	protected String getResourcePrimaryKeyPropertyName() {
		return columnTableMap[BASE_TABLE_INFO_INDEX][BASE_RESOURCE_PK_PROPERTY_NAME].toString();
	}
	protected String getResourcePrimaryKeyPropertyType() {
		return columnTableMap[BASE_TABLE_INFO_INDEX][BASE_RESOURCE_PK_PROPERTY_TYPE].toString();
	}
	/**
	 * Rows without an entry at index 7 default to multi-valued, and any text other than
	 * SINGLEVALUE, ignoring case, also counts as multi-valued.
	 */
	protected int getValueType(int x) {
		int valueType = VALUE_TYPE_MULTI;
	    if (columnTableMap[x].length > ASSOC_VALUE_TYPE) {
	        //  if value_type is specified, then set the value Type here
	        if (columnTableMap[x][ASSOC_VALUE_TYPE].toString().equalsIgnoreCase(SINGLE_VALUE)) {
	            valueType = VALUE_TYPE_SINGLE;
	        }
	    }
		return valueType;
	}

	protected boolean isAMulticolumnMultiValue(int mvColumn) {
  		if (getAssociationTablePropertyColumns(mvColumn) != null) {
  			return true;
  		}
		return false;
	}
	/**
	 * Returns the association column used to compare a property of row i: the single column for a
	 * plain row, or for a bean row the column mapped to propertyName with its qualifier removed,
	 * so PROFILE_NAME.VALUE becomes VALUE. A null or empty name gives an empty string.
	 */
	protected String getColumnNameForProperty(int i, String propertyName) {
		if (!isAMulticolumnMultiValue(i)) {
			return getAssociationTablePropertyColumn(i).toString();
		} else if (propertyName == null || propertyName.length() < 1) {
			return "";
		} else {
			String s = getColumnNameForPropertyMultiColumn(i, propertyName);
			int location = s.lastIndexOf(".");
			if (location >= 0) {
				s = s.substring(location+1);
			}
			return s;
		}
	}
	/**
	 * The first case-insensitive match on property name wins; no match returns an empty string,
	 * not null.
	 */
	protected String getColumnNameForPropertyMultiColumn(int i, String propertyName) {
	 	String s[][] = getAssociationTablePropertyColumns(i);
		for (int x=0; x<s.length; x++) {
			if (s[x][ASSOCCLASS_ASSOC_PROP_PROPERTY_INDEX].equalsIgnoreCase(propertyName)) {
				return s[x][ASSOCCLASS_ASSOC_PROP_COLUMN_INDEX];
			}
		}
		return "";
	}
	/**
	 * Keeps the text after the last dot, so USER.NAME gives NAME; a name without a dot is returned
	 * unchanged.
	 */
	protected String getColumnNameFromColumnId(String columnName) {
		String result = columnName;
		int pos = columnName.lastIndexOf(".");
		if (pos >= 0) {
			result = columnName.substring(pos+1);
		}
		return result;
	}
	/**
	 * Reads a bean property through its getter, matching the name ignoring case; a null bean or a
	 * name with no matching descriptor returns null.
	 */
	protected Object getPropertyValue(String propertyName, Object pojo) 
		throws IntrospectionException, IllegalAccessException, InvocationTargetException {
		Object o = null;
		if (pojo != null) {
			BeanInfo bi = Introspector.getBeanInfo(pojo.getClass(), Introspector.USE_ALL_BEANINFO);
			java.beans.PropertyDescriptor[] pds = bi.getPropertyDescriptors();
			Method m = null;
			for (int i = 0; i < pds.length; i++) {
				if (pds[i].getName().equalsIgnoreCase(propertyName)) {
					m = pds[i].getReadMethod();
					o = m.invoke(pojo, (Object[]) null);
					break;
				}
			}
		}
		return o;
	}
	/**
	 * Maps a short or fully qualified type name, ignoring case, to an internal code, with Blob and
	 * java.lang.Byte both giving BLOB. Unrecognised names give OTHER, which still counts as a
	 * string type because it is not above MAXSTRINGTYPE.
	 */
	protected int getColumnType(String type) {
		int returnValue = STRING;
		if (type.equalsIgnoreCase("String") || type.equalsIgnoreCase("java.lang.String")) {
			returnValue = STRING;
		} else if (type.equalsIgnoreCase("Integer") || type.equalsIgnoreCase("java.lang.Integer")) {
			returnValue = INTEGER;
		} else if (type.equalsIgnoreCase("Decimal") || type.equalsIgnoreCase("java.math.BigDecimal")) {
			returnValue = DECIMAL;
		} else if (type.equalsIgnoreCase("Float") || type.equalsIgnoreCase("java.lang.Float")) {
			returnValue = FLOAT;
		} else if (type.equalsIgnoreCase("Blob") || type.equalsIgnoreCase("java.lang.Byte")) {
			returnValue = BLOB;
		} else if (type.equalsIgnoreCase("Double") || type.equalsIgnoreCase("java.lang.Double")) {
			returnValue = DOUBLE;
		} else if (type.equalsIgnoreCase("Date") || type.equalsIgnoreCase("java.sql.Date")) {
			returnValue = DATE;
		} else if (type.equalsIgnoreCase("Time") || type.equalsIgnoreCase("java.sql.Time")) {
			returnValue = TIME;
		} else if (type.equalsIgnoreCase("Timestamp") || type.equalsIgnoreCase("java.sql.Timestamp")) {
			returnValue = TIMESTAMP;
		} else if (type.equalsIgnoreCase("Short") || type.equalsIgnoreCase("java.lang.Short")) {
			returnValue = SHORT;
		} else if (type.equalsIgnoreCase("Long") || type.equalsIgnoreCase("java.lang.Long")) {
			returnValue = LONG;
		} else {
			returnValue = OTHER;
		}
		return returnValue;
	}
	//  a simple -- non-exhaustive mapping -- to go between the common
	//  mapping of property names and sql type int values
	protected int getSQLType(String propertyType) {
		// Float maps to REAL, so getObject reads it with getFloat; unknown names fall through to
		// Types.OTHER, which getObject reads with plain getObject.
		int returnValue = Types.VARCHAR;
		if (propertyType.equalsIgnoreCase("String") || propertyType.equalsIgnoreCase("java.lang.String")) {
			returnValue = Types.VARCHAR;
		} else if (propertyType.equalsIgnoreCase("Integer") || propertyType.equalsIgnoreCase("java.lang.Integer")) {
			returnValue = Types.INTEGER;
		} else if (propertyType.equalsIgnoreCase("Decimal") || propertyType.equalsIgnoreCase("java.math.BigDecimal")) {
			returnValue = Types.DECIMAL;
		} else if (propertyType.equalsIgnoreCase("Float") || propertyType.equalsIgnoreCase("java.lang.Float")) {
			returnValue = Types.REAL;
		} else if (propertyType.equalsIgnoreCase("Blob") || propertyType.equalsIgnoreCase("java.lang.Byte")) {
			returnValue = Types.BLOB;
		} else if (propertyType.equalsIgnoreCase("Double") || propertyType.equalsIgnoreCase("java.lang.Double")) {
			returnValue = Types.DOUBLE;
		} else if (propertyType.equalsIgnoreCase("Date") || propertyType.equalsIgnoreCase("java.sql.Date")) {
			returnValue = Types.DATE;
		} else if (propertyType.equalsIgnoreCase("Time") || propertyType.equalsIgnoreCase("java.sql.Time")) {
			returnValue = Types.TIME;
		} else if (propertyType.equalsIgnoreCase("Timestamp") || propertyType.equalsIgnoreCase("java.sql.Timestamp")) {
			returnValue = Types.TIMESTAMP;
		} else if (propertyType.equalsIgnoreCase("Short") || propertyType.equalsIgnoreCase("java.lang.Short")) {
			returnValue = Types.SMALLINT;
		} else if (propertyType.equalsIgnoreCase("Long") || propertyType.equalsIgnoreCase("java.lang.Long")) {
			returnValue = Types.BIGINT;
		} else {
			returnValue = Types.OTHER;
		}
		return returnValue;

	}
	//  use a simple algorithm to determine what method to use on the 
	//  PreparedStatement
	protected int getSQLSetterType(String propertyType) {
		// Integer, for example, gives Types.INTEGER on every database type except Oracle, where it
		// and the other listed numeric names become Types.NUMERIC.
		int returnType = getSQLType(propertyType);
		// here's the special case, where Oracle numeric
		//  properties are all set as NUMERIC
		if (getDatabaseType() == DB_TYPE_ORACLE &&
			(propertyType.equalsIgnoreCase("Integer") ||
				propertyType.equalsIgnoreCase("java.lang.Integer") ||
				propertyType.equalsIgnoreCase("Decimal") ||
				propertyType.equalsIgnoreCase("java.lang.Decimal") ||
			  	propertyType.equalsIgnoreCase("Float") ||
				propertyType.equalsIgnoreCase("java.lang.Float") ||
				propertyType.equalsIgnoreCase("Double") ||
				propertyType.equalsIgnoreCase("java.lang.Double") ||
				propertyType.equalsIgnoreCase("Short") ||
				propertyType.equalsIgnoreCase("java.lang.Short") ||
				propertyType.equalsIgnoreCase("Long") ||
				propertyType.equalsIgnoreCase("java.lang.Long"))) {
				returnType = Types.NUMERIC;
			
		}
		return returnType;
	}
	/**
	 * Returns one of the DB_TYPE codes and is consulted each time getSQLSetterType runs.
	 */
	protected abstract int getDatabaseType();
	//  a simple -- non-exhaustive mapping -- to go between the common
	//  mapping of property names and object types
	//  needed in order to do a cast operation
	protected Class getClassSQLType(String propertyType) {
		// Unrecognised names default to String.class, unlike getSQLType, which gives Types.OTHER
		// for them; Blob and java.lang.Byte map to Byte.class.
		Class returnValue = String.class;
		if (propertyType.equalsIgnoreCase("String") || propertyType.equalsIgnoreCase("java.lang.String")) {
			returnValue = String.class;
		} else if (propertyType.equalsIgnoreCase("Integer") || propertyType.equalsIgnoreCase("java.lang.Integer")) {
			returnValue = Integer.class;
		} else if (propertyType.equalsIgnoreCase("Decimal") || propertyType.equalsIgnoreCase("java.math.BigDecimal")) {
			returnValue = BigDecimal.class;
		} else if (propertyType.equalsIgnoreCase("Float") || propertyType.equalsIgnoreCase("java.lang.Float")) {
			returnValue = Float.class;
		} else if (propertyType.equalsIgnoreCase("Blob") || propertyType.equalsIgnoreCase("java.lang.Byte")) {
			returnValue = Byte.class;
		} else if (propertyType.equalsIgnoreCase("Double") || propertyType.equalsIgnoreCase("java.lang.Double")) {
			returnValue = Double.class;
		} else if (propertyType.equalsIgnoreCase("Date") || propertyType.equalsIgnoreCase("java.sql.Date")) {
			returnValue = Date.class;
		} else if (propertyType.equalsIgnoreCase("Time") || propertyType.equalsIgnoreCase("java.sql.Time")) {
			returnValue = Time.class;
		} else if (propertyType.equalsIgnoreCase("Timestamp") || propertyType.equalsIgnoreCase("java.sql.Timestamp")) {
			returnValue = Timestamp.class;
		} else if (propertyType.equalsIgnoreCase("Short") || propertyType.equalsIgnoreCase("java.lang.Short")) {
			returnValue = Short.class;
		} else if (propertyType.equalsIgnoreCase("Long") || propertyType.equalsIgnoreCase("java.lang.Long")) {
			returnValue = Long.class;
		}
		return returnValue;

	}
	/**
	 * Builds the FROM and WHERE start of a join for row x, ending in AND so the caller appends its
	 * own condition and supplies the select list. For example: FROM USER, USER_INTEREST WHERE
	 * USER.USERNAME = USER_INTEREST.USERID AND.
	 */
	protected String buildDefaultBaseQueryString(int x) {
		//  the base table column joined to the association table
		String joinColumn = getBaseTablePrimaryKeyColumnName();
		// The base side of the join is the row's own base join column when index 5 is present,
		// otherwise the base primary key.
		if (columnTableMap[x].length > ASSOC_BASE_TABLE_JOIN_KEY_COLUMN_NAME) {
			joinColumn = getBaseTableJoinKeyColumnName(x);
		}
		String basicSelect = " FROM ";
		basicSelect += getBaseTableName();
		basicSelect += ", ";
		basicSelect += getAssociationTableName(x);
		basicSelect += " WHERE ";
		basicSelect += getBaseTableName();
		basicSelect += ".";
		basicSelect += joinColumn; 
		basicSelect += " = ";
		basicSelect += getAssociationTableName(x);
		basicSelect += ".";
		basicSelect += getAssociationTableJoinKeyColumnName(x);
		basicSelect += " AND ";
		return basicSelect;
	}

	/**
	 * Reads column x with the getter that matches the SQL type. For primitive getters, wasNull
	 * turns a SQL NULL into null instead of 0 or false, and LOBs are read fully into byte arrays
	 * or Strings.
	 */
	protected Object getObject(ResultSet rs, int x, int type) throws SQLException, IOException {
		Object result = null;
		switch(type) {
			case Types.BIGINT:
				long l = rs.getLong(x);
				if (rs.wasNull()) return null;
				result = new Long(l);
				break;
			case Types.REAL:
				float f = rs.getFloat(x);
				if (rs.wasNull()) return null;
				result = new Float(f);
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				double d = rs.getDouble(x);
				if (rs.wasNull()) return null;
				result = new Double(d);
				break;
			case Types.INTEGER:
			case Types.SMALLINT:
				int i = rs.getInt(x);
				if (rs.wasNull()) return null;
				result = new Integer(i);
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				result = rs.getString(x);
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				result = rs.getBigDecimal(x);
				break;
			case Types.BIT:
				boolean b = rs.getBoolean(x);
				if (rs.wasNull()) return null;
				result = new Boolean(b);
				break;
			case Types.TINYINT:
				byte btt = rs.getByte(x);
				if (rs.wasNull()) return null;
				result = new Byte(btt);
				break;
			case Types.DATE:
				result = rs.getDate(x);
				break;
			case Types.TIMESTAMP:
				result = rs.getTimestamp(x);
				break;
			case Types.TIME:
				result = rs.getTime(x);
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				result = rs.getBytes(x);
				break;
			case Types.BLOB:
				Blob sqlBlob = rs.getBlob(x);
				if (sqlBlob != null) {
					byte [] c = new byte[(new Long(sqlBlob.length())).intValue()];
					readFully(sqlBlob.getBinaryStream(), c);
					result = (Object) c;
				}
				//  a null Blob gives null
				break;
			case Types.CLOB:
				Clob sqlClob = rs.getClob(x);
				if (sqlClob != null) {
					char [] c = new char[(new Long(sqlClob.length())).intValue()];
					readFully(sqlClob.getCharacterStream(), c);
					result = (Object) new String(c);
				}
				break;
			// Types.OTHER and any unlisted type use getObject, leaving the conversion to the
			// driver.
			default:
				result = rs.getObject(x);
				break;
		}
		
		return result;
	}
	
	/**
	 * Rewrites each reference to a multi-valued property in sqlQuery against its association
	 * table. It returns an Enumeration holding the rewritten query first, then the base table
	 * name, then each association table used, without duplicates.
	 */
	public Enumeration convertSQLtoMultiValue(String sqlQuery) {
		if (log.isEntryExitEnabled()) { log.entering(AbstractSqlMultiTableUtils.class.getName(),"convertSQLtoMultiValue", new Object[] {sqlQuery}); }
		//  example SQL Query:  PROFILE.FIRSTNAME = 'blank'
		//  first get location of all instances of a multivalue property
		//  assert same logic, as the queries start from index of 1
		Vector vector = new Vector();
		// The base table is listed even when no property matches.
		vector.add(getBaseTableName());
		// Rows are processed in turn, each scanning the query as already rewritten by earlier
		// rows, starting again from the beginning.
		for (int x=1; x<numberofMultiValueColumns+1; x++) {
			int startLocation = 0;
			String propertyName = getMultivaluePropertyName(x);
			int property = sqlQuery.substring(startLocation).indexOf(propertyName);
			while (property >= 0) {
				//  add to the list of needed tables
				if (!vector.contains(getAssociationTableName(x))) vector.add(getAssociationTableName(x));
				//stringtokenize the next occurance of " " and grab the next two tokens
				//  should always have three tokens at least
				StringTokenizer tk = new StringTokenizer(sqlQuery.substring(startLocation+property), " ", false);
				tk.nextToken();
				//  second token is operator
				boolean mvAllOperator = false;
				String operatorToken = tk.hasMoreTokens() ? tk.nextToken() : null;
				int tokenLength = 0;
				if (operatorToken != null) {
					//  check if this is an IN operation
					if (operatorToken.equalsIgnoreCase("IN")) {
						//  need to move past the IN list (...)
						tokenLength = sqlQuery.substring(startLocation+property).indexOf(")")+1; 
					} else if (operatorToken.equalsIgnoreCase("<MVALL>")) {
						mvAllOperator = true;
						//  need to move past the IN list (...)
						tokenLength = sqlQuery.substring(startLocation+property).indexOf(")")+1; 
					} else {
						//  obtain next token for length
						String s = tk.hasMoreTokens() ? tk.nextToken() : null;
						// For any other operator, the fragment ends after the first occurrence of
						// the value token; INTEREST = 'golf' gives 11 + 6 = 17 characters, the
						// whole condition.
						if (s != null) {
							//  assume that the value is unique enough for a search operation
							tokenLength = sqlQuery.substring(startLocation+property).indexOf(s)+s.length(); 
						}
					}
				}
				//  nothing to compare against, so leave this occurrence as it is.
				if (tokenLength == 0) {
					// The search resumes after the name, so the same occurrence is not found
					// again.
					startLocation += property + propertyName.length();
					property = sqlQuery.substring(startLocation).indexOf(propertyName);
					continue;
				}
				//  we don't really care about next two operator - operand tokens, as we will just
				//  be removing the property name, and replace with the AssociationTableName.AssociationColumn
				//  PROFILE.FIRSTNAME = 'blank'
				//  FIRSTNAME = 'blank'
				//  PROFILE_NAME.VALUE='blank'
				//  <AssociationTableName>.<AssociationColumn> = 'blank'
				String propertyFragement = sqlQuery.substring(startLocation).substring(property, property+tokenLength);
				//  save away the beginning of the testFragement and the AssociationTableName part
				int statementFragementBegin = startLocation+property;  //  begin index
				int statementFragementEnd = statementFragementBegin+tokenLength;  //  end index
				//  in case the value has a character in it, lets have a quick replace with a blank, as we are not needing
				//		any of this anyways
				if (columnType[x] > MAXSTRINGTYPE) {
					// Non-string property types have their quotes blanked, so INTEREST = '5' on an
					// integer row compares against 5 padded with spaces.
					propertyFragement = propertyFragement.replace('\'', ' ');
				}
				//  profile.class=football
				//  first get the index to the the instance of property
				int instanceBegin = propertyFragement.indexOf(propertyName);
				String multiValuePropertyString = propertyFragement.substring(0, instanceBegin);
				String multiValueAssociationPropertyString = propertyFragement.substring(instanceBegin+propertyName.length());
				String propertyNameString = null;
				//  check to see if there is a period in between
				//  TODO make the following more robust to catch <columnName><value><columnName><value>
				if (multiValueAssociationPropertyString.startsWith(".")) {
					//  ok, lets tokenize again
					int space = multiValueAssociationPropertyString.indexOf(" ");  //  TODO really need to tokenize
					// A dotted suffix such as INTEREST.CATEGORY = 'x' names a bean property:
					// CATEGORY becomes propertyNameString and the text from the space on stays as
					// the condition. Without a space, the suffix is left whole and the property
					// name stays null.
					if (space>=0) {
						propertyNameString = multiValueAssociationPropertyString.substring(0, space).substring(1);
						multiValueAssociationPropertyString = multiValueAssociationPropertyString.substring(space);
					}
				}
				//  get the actual column name (not the propertyValue itself)
				//  PROFILE_NAME.VALUE='blank'
				String fragementToMove = multiValuePropertyString + " " +
					getAssociationTableName(x)+"."+
					getColumnNameForProperty(x, propertyNameString)+
					multiValueAssociationPropertyString;
				if (log.isDebugEnabled()) log.debug("convertSQLtoMultiValue","fragment to move is "+fragementToMove);
				//  now, insert the new fragment in it's place
				String queryBegin;
				String queryInsert;
				// Multi-valued rows become a subquery. With base USER keyed on USERNAME and
				// association USER_INTEREST joined on USERID, INTEREST = 'golf' becomes
				// USER.USERNAME = ANY (select USER_INTEREST.USERID from USER_INTEREST where
				// USER_INTEREST.VALUE = 'golf').
				if (getValueType(x) == VALUE_TYPE_MULTI) {
					//  NEXT if where profile values of BASE_USER is MULTI_VALUE
					String userIdentifierColumn = getBaseTablePrimaryKeyColumnName(); //  "USERNAME";
					if (columnTableMap[x].length > ASSOC_BASE_TABLE_JOIN_KEY_COLUMN_NAME) {
						userIdentifierColumn = getBaseTableJoinKeyColumnName(x);		
					}
					queryBegin = sqlQuery.substring(0, statementFragementBegin) +
						getBaseTableName() + "." +          //  PROFILE.
						userIdentifierColumn +        			//  USERNAME
						" = ANY (";   							//  = ANY (
					if (mvAllOperator) {
						//  start with Select <AssociationTableName>.USERNAME from <AssociationTableName>
						//  where <AssociationColumn> = <value>, then add one
						//  INTERSECT select ... for every further value in the list
						StringTokenizer innerTk = new StringTokenizer((fragementToMove.substring(fragementToMove.indexOf("(")+1)), ",)", false);
						// At least one value must be in the list for this first nextToken to
						// succeed.
						String temp = "select "+getAssociationTableName(x)+"."+getAssociationTableJoinKeyColumnName(x)+" from "+getAssociationTableName(x)+" where "+getAssociationTablePropertyColumn(x)+" = "+innerTk.nextToken();
						while(innerTk.hasMoreTokens()) {
							temp += " INTERSECT select "+getAssociationTableName(x)+"."+getAssociationTableJoinKeyColumnName(x)+" from "+getAssociationTableName(x)+" where "+getAssociationTablePropertyColumn(x)+" = "+innerTk.nextToken();
						}
						queryInsert = temp+") ";
					} else {
						queryInsert = "select "+getAssociationTableName(x)+"."+getAssociationTableJoinKeyColumnName(x)+" from "+
							getAssociationTableName(x)+" "+
							"where "+fragementToMove+") ";
					}
				} else {
					// Single-valued rows are rewritten in place, so INTEREST = 'golf' becomes
					// USER_INTEREST.VALUE = 'golf'; the association table it now names appears in
					// the returned list.
					queryBegin = sqlQuery.substring(0, statementFragementBegin) +
						fragementToMove;
					//  no need to add another "("
					queryInsert = "";
				}
				String queryEnd = sqlQuery.substring(statementFragementEnd);
				sqlQuery = queryBegin + queryInsert + queryEnd;
				//  now, set startlocation to beyond insert
				startLocation = (queryBegin + queryInsert).length();
				property = sqlQuery.substring(startLocation).indexOf(propertyName);
			}  //  end of while loop on multiple occurances of same MV property
		}
		//  the converted query goes first, ahead of the table names
		vector.insertElementAt(sqlQuery, 0);
		if (log.isEntryExitEnabled()) { log.exiting(AbstractSqlMultiTableUtils.class.getName(),"convertSQLtoMultiValue", sqlQuery); }
		return vector.elements();
	}

	/**
	 * Delegates to the subclass sync; any exception is printed and swallowed, so callers get no
	 * signal of failure.
	 */
	public void assignMultiValueProperty(IMVResource r, String multiValuePropertyName, Vector values, ResourceContext context) {
		try {
			syncJoinedProperty(r, multiValuePropertyName, values, context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
		return;
	}
	/**
	 * Passes a null resource context.
	 */
	public void assignMultiValueProperty(IMVResource r, String multiValuePropertyName, Vector values) {
		assignMultiValueProperty(r, multiValuePropertyName, values, null);
	}
	/**
	 * A null request context becomes a null resource context; otherwise its resource context is
	 * passed on.
	 */
	public void syncJoinedProperty(IMVResource r, String multiValuePropertyName, List values, RequestContext context) throws Exception {
		syncJoinedProperty(r, multiValuePropertyName, values, ((context == null ? null : context.getResourceContext()) ) );
	}
	protected abstract void syncJoinedProperty(IMVResource r, String multiValuePropertyName, List values, ResourceContext context) throws Exception;
	public void fillinMultiValueProperties(IMVResource r) {
		fillinMultiValueProperties(r, null);
	}
	/**
	 * Same pattern as assignMultiValueProperty: a failure in populateJoinedProperties is printed
	 * and not rethrown.
	 */
	public void fillinMultiValueProperties(IMVResource r, ResourceContext context) {
		try {
			populateJoinedProperties(r, context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}
	/**
	 * Unwraps the request context the same way as syncJoinedProperty, with null passed through as
	 * null.
	 */
	public void populateJoinedProperties(IMVResource r, RequestContext context) throws Exception {
		populateJoinedProperties(r, (context == null ? null : context.getResourceContext()));
	}
	protected abstract void populateJoinedProperties(IMVResource r, ResourceContext context) throws Exception;
	public void fillinMultiValueProperty(IMVResource r, String propertyName) {
		fillinMultiValueProperty(r, propertyName, null);
	}
	/**
	 * A failure while loading the single property is printed and swallowed, leaving r with
	 * whatever values were added before it.
	 */
	public void fillinMultiValueProperty(IMVResource r, String propertyName, ResourceContext context) {
		try {
			populateJoinedProperty(r, propertyName, context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	
	}
	/**
	 * Unwraps the request context, with null passed through as null, before delegating to the
	 * subclass.
	 */
	public void populateJoinedProperty(IMVResource r, String propertyName, RequestContext context) throws Exception {
		populateJoinedProperty(r, propertyName, (context == null ? null : context.getResourceContext()));
	}
	protected abstract void populateJoinedProperty(IMVResource r, String propertyName, ResourceContext context) throws Exception;
	
}
