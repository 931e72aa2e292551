package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.EJSUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * A SQL specific implementation of {@link AbstractSqlMultiTableUtils}
 * that is used for setting and getting values from database.
 */
public class SqlMultiTableUtils
    extends AbstractSqlMultiTableUtils
    implements Serializable, IMultiValueUtils {

	private static final Logger	log = LogFactory.getLog(SqlMultiTableUtils.class);

	private String userID;
	private String password;
	private String URL;
	private String driver;
	private String dataSourceName;
	private Properties dataSourceProperties = null;
	private DataSource ds = null;
	private boolean standAlone = false;

	/**
	 * Returns the shared transaction connection stored in the context, if any.
	 * @param context The context to get the connection from; may be null.
	 * @return The shared connection, or null.
	 */
	private Connection getConnectionFromContext(ResourceContext context)
	{
		Connection con = null;
		if(context != null)
			con = (Connection)context.getPropertyValue("WCP.TRANSACTIONCONN");

		return con;
	}
	protected Connection getConnection(ResourceContext context) {
		if (standAlone) {
			return getNonPooledConnection();
		} else {
			Connection con = getConnectionFromContext(context);
			if (con == null) {
				try {
					String theDataSourceName = dataSourceName;
					// The data source is looked up by name once and cached in the field. Lookup or
					// connection failures are printed and thrown to the caller.
					if (ds == null)
						ds = (DataSource) EJSUtil.getObject(theDataSourceName);
					if (userID != null && userID.length() != 0)
						con = ds.getConnection(userID, password);
					else
						con = ds.getConnection();
					// Each statement on a fresh pooled connection commits on its own. A connection
					// taken from the context is returned as is and its commit mode is not touched.
					con.setAutoCommit(true);
				} catch (Throwable t) {
					t.printStackTrace();
					throw new RuntimeException(t.toString());
				} 
				
			}
			return con;
		}
	}
	/**
	 * Closes a connection unless it is the shared connection of the context.
	 * @param connection The connection to close.
	 * @param context The context holding the shared connection.
	 */
	protected void closeConnection(Connection connection, ResourceContext context) {
		try {
			if (connection != null) {
				//Never close a shared connection.
				if(connection != getConnectionFromContext(context))
					connection.close();
			}				
		} catch (Exception e) { e.printStackTrace();}
	}


	/**
	 * Get a non-pooled connection from the driver manager.
	 * @return A connection to the database.
	 */
	private Connection getNonPooledConnection() {
		Connection con = null;
		try {
			// The driver class is loaded and registered on every call, and each call opens a new
			// connection. closeConnection then closes it because it never equals the context
			// connection.
			DriverManager.registerDriver((Driver) Class.forName(driver).newInstance());


			con = DriverManager.getConnection(URL, userID, password);
			con.setAutoCommit(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
		return con;
	}

	/**
	 * Deletes the records from the associaton table for a multi-valued property.  
	 * Deletes the multi-valued properties based on the association table values,
	 * not on property values.
	 *
	 * @param columnIndex
	 * @param baseTableColumnValue
	 * @param context The context from which to get the connection.
	 * @throws SQLException
	 */
	private void deleteMultiValueRows(int columnIndex, Object baseTableColumnValue, ResourceContext context)
		throws SQLException {

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"deleteMultiValueRows",
				new Object[] {new Integer(columnIndex), baseTableColumnValue, context });
		}

		// baseTableColumnValue must be non-null because its class picks the binding.
		// syncJoinedProperty only calls here after checking that.
		String delString = "DELETE FROM " + getAssociationTableName(columnIndex);
		delString += (" WHERE ( " + getAssociationTableJoinKeyColumnName(columnIndex) + " = ");

		//column types up to 4 are bound as strings
		boolean needsQuotes = false;
		if (getColumnType(baseTableColumnValue.getClass().getName()) <= 4)
			needsQuotes = true;
		delString += "?";
		delString += " )";

		Connection conn = getConnection(context);
		// getConnection throws when it cannot connect, so the insert is not reached either.
		if (conn == null)
			return;
		// Both statement and connection are released in finally. A close failure is only printed,
		// so it never hides an exception from the update.
		PreparedStatement pst = null;

		try {
			pst = conn.prepareStatement(delString);
			if (needsQuotes)
				pst.setString(1, String.valueOf(baseTableColumnValue));
			else
				pst.setObject(1, baseTableColumnValue);
			pst.executeUpdate();
		} finally {
			if (pst != null) {
				try {
					pst.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeConnection(conn, context);
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "deleteMultiValueRows");
		}
	}

	/**
	 * Inserts the values at the property values at the multi-value index in the association table.
	 * <br>Error handling is not done in this method.
	 * <br>Executes the following SQl statements:  
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn) values (baseColumnValue, newval1)
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn) values (baseColumnValue, newval2)
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn) values (baseColumnValue, newval3)
	 * @param columnIndex The index of the column to be modified.
	 * @param baseTableColumnValue The join column identifier value.
	 * @param newValues The list of new values to be set to the multi-value index.
	 * @param context The context from which to get the connection.
	 * @throws Exception
	 */
	private void insertMultiValueRows(int columnIndex, Object baseTableColumnValue, List newValues, ResourceContext context)
		throws Exception {

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"insertMultiValueRows",
				new Object[] {new Integer(columnIndex), baseTableColumnValue, newValues, context });
		}

		if(isAMulticolumnMultiValue(columnIndex))
			insertMultiValueMultiColumnRows(columnIndex, baseTableColumnValue, newValues, context);
		else
			insertMultiValueSingleColumnRows(columnIndex, baseTableColumnValue, newValues, context);

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "insertMultiValueRows");
		}
	}


	/**
	 * Inserts the values at the property values at the multi-value index in the association table.
	 * <br>Error handling is not done in this method.
	 * <br>Executes the following SQl statements:  
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn_1, assocTable.assocDataColumn_2, assocTable.assocDataColumn_3) values (baseColumnValue, newval, "col2value", "col3 value")
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn_1, assocTable.assocDataColumn_2, assocTable.assocDataColumn_3) values (baseColumnValue, newval, "col2value", "col3value")
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn_1, assocTable.assocDataColumn_2, assocTable.assocDataColumn_3) values (baseColumnValue, newval, "col2value", "col3value")
	 * @param columnIndex The index of the column to be modified.
	 * @param baseTableColumnValue The join column identifier value.
	 * @param newValues The list of new values to be set to the multi-value index.
	 * @param context The context from which to get the connection.
	 * @throws Exception
	 */
	private void insertMultiValueMultiColumnRows(int columnIndex, Object baseTableColumnValue, List newValues, ResourceContext context)
		throws Exception {

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"insertMultiValueMultiColumnRows",
				new Object[] {new Integer(columnIndex), baseTableColumnValue, newValues, context });
		}

		
		if (newValues != null && newValues.size() > 0) {
			//get property columns to insert; no table prefix for database types 3 and 4
            String columnNamePrefix = getAssociationTableName(columnIndex) + ".";
            // The "table." qualifier is dropped in INSERT and UPDATE column lists for database
            // types 3 and 4, the OS/390, z/OS and OS/400 cases of getDatabaseType. SELECT queries
            // still qualify columns.
            if(getDatabaseType()==3 ||
               getDatabaseType()==4)
            	columnNamePrefix="";
			String insertSQLString = " INSERT INTO " + getAssociationTableName(columnIndex) + " ( "; 
            //first set the join column id. in the assoc. table
			int numColsToSelect = 0;
			String joinKeyColumnId = getAssociationTableJoinKeyColumnName(columnIndex);
			insertSQLString += columnNamePrefix + joinKeyColumnId;
		    insertSQLString += ", ";			
            numColsToSelect++;

            //now set the property columns that need to be inserted.
            //remove the join key column id from the properties
			String[][] propertyColumns = getAssociationTablePropertyColumns(columnIndex);
			ArrayList columnsToSelectList = new ArrayList();
			// The join key column is already listed first, so any property column mapped to the
			// same name is dropped to keep it out of the column list twice. The comparison ignores
			// case.
			for (int st = 0; st < propertyColumns.length; st++) {
				if (!joinKeyColumnId
					.equalsIgnoreCase(getColumnNameFromColumnId(propertyColumns[st][1])))
					columnsToSelectList.add(propertyColumns[st]);
			}
			// The filtered rows replace propertyColumns, so the column list and the parameter loop
			// below both see only non-key columns, in the same order.
			propertyColumns = new String[columnsToSelectList.size()][3];
			int index = 0;
			Iterator columnsToSelectIterator = columnsToSelectList.iterator();
			while (columnsToSelectIterator.hasNext()) {
				propertyColumns[index++] = (String[]) columnsToSelectIterator.next();
			}

			//append the prop. columns 
			for (int p = 0; p < propertyColumns.length; p++) {
				String columnName = getColumnNameFromColumnId(propertyColumns[p][1]);
		        insertSQLString += (columnNamePrefix + columnName);
				numColsToSelect++;
				if (p != propertyColumns.length - 1)
                    insertSQLString += ", ";
			}

			insertSQLString += " )";
			insertSQLString += " VALUES (";
			
			//append ?'s 
			for(int cols = 0; cols< numColsToSelect; cols++)
			{
				insertSQLString += "?";
				if(cols != numColsToSelect - 1)
					insertSQLString += ",";
			}
			insertSQLString += ")";
			
			if(log.isDebugEnabled())
            {
                log.debug("insertMultiValueMultiColumnRows", "insertSQLString="+insertSQLString);
            }
			
			Connection conn = getConnection(context);
			if (conn == null)
				return;

			
			PreparedStatement pst = null;
			try {

				pst = conn.prepareStatement(insertSQLString);
				//set resourceid
				pst.setObject(1, baseTableColumnValue);
				
				// Parameter 1, the join key, is set once and stays bound across executions. Only
				// the value parameters are rebound per list element, so each element becomes one
				// row.
				for (int j = 0; j < newValues.size(); j++) {
					//set multi-valued column values
					for (int p = 0; p < propertyColumns.length; p++) {
						// Each propertyColumns row holds the property name at [0], which feeds
						// getPropertyValue and getSQLSetterType, and the column id at [1], which
						// feeds getColumnNameFromColumnId. Parameter p+2 lines up with the column
						// order appended above, after the join key at 1.
						Object columnValue = getPropertyValue(propertyColumns[p][0], newValues.get(j));
						if (columnValue == null )
                            pst.setNull(p+2, getSQLSetterType(propertyColumns[p][0]));
                        else
							pst.setObject(p+2, columnValue);
                    }
					if(log.isDebugEnabled())
                        log.debug("insertMultiValueMultiColumnRows", "executing query");
					pst.executeUpdate();
					if(log.isDebugEnabled())
                        log.debug("insertMultiValueMultiColumnRows", "successful execution");
                }
                
			} finally {
				if (pst != null) {
					try {
						pst.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				closeConnection(conn, context);
			}
		}

		

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "insertMultiValueMultiColumnRows");
		}
	}



	/**
	 * Inserts the values at the property values at the multi-value index in the association table.
	 * <br>Error handling is not done in this method.
	 * <br>Executes the following SQl statements:  
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn) values (baseColumnValue, newval1)
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn) values (baseColumnValue, newval2)
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn) values (baseColumnValue, newval3)
	 * @param columnIndex The index of the column to be modified.
	 * @param baseTableColumnValue The join column identifier value.
	 * @param newValues The list of new values to be set to the multi-value index.
	 * @param context The context from which to get the connection.
	 * @throws SQLException
	 */
	private void insertMultiValueSingleColumnRows(int columnIndex, Object baseTableColumnValue, List newValues, ResourceContext context)
		throws SQLException {

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"insertMultiValueSingleColumnRows",
				new Object[] {new Integer(columnIndex), baseTableColumnValue, newValues, context });
		}

		if (newValues != null && newValues.size() > 0) {	
            //get property columns to insert; no table prefix for database types 3 and 4
            String columnNamePrefix = getAssociationTableName(columnIndex) + ".";
            if(getDatabaseType()==3 ||
               getDatabaseType()==4)
            	columnNamePrefix="";
			String insertSQLString = " INSERT INTO " + getAssociationTableName(columnIndex) + " ( "; 
            //first set the join column id. in the assoc. table
			insertSQLString += columnNamePrefix + getAssociationTableJoinKeyColumnName(columnIndex);
		    insertSQLString += ", ";			

            //now set the property column that need to be inserted.
			insertSQLString += columnNamePrefix + getAssociationTablePropertyColumn(columnIndex);
				
			insertSQLString += " )";
			insertSQLString += " VALUES ( ?, ? )";

			Connection conn = getConnection(context);
			if (conn == null)
				return;

			PreparedStatement pst = null;
			try {

				pst = conn.prepareStatement(insertSQLString);
				pst.setObject(1, baseTableColumnValue);
				for (int j = 0; j < newValues.size(); j++) {
					Object value = newValues.get(j);
					
					// A null value is bound with the SQL type derived from the property type,
					// because setNull needs a type.
					if ( value == null )
                        pst.setNull(2, getSQLSetterType(getMultivaluePropertyType(columnIndex)));
                    else
						pst.setObject(2, value);
                    			
					pst.executeUpdate();
                    			
				}
			} finally {
				if (pst != null)
					try {
						pst.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				closeConnection(conn, context);
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "insertMultiValueSingleColumnRows");
		}
	}

	/**
	 * Sets the value of the property at the multi-value index in the association table.
	 * <br>Error handling is not done in this method.
	 * <br>Executes the following SQl statement:  
	 * update assocTable set assocTable.assocDataColumn = newVal where assocTable.assocJoinColumn = baseColumnValue 
	 * 
	 * @param columnIndex The index of the column to be modified.
	 * @param baseTableColumnValue The join column identifier value.
	 * @param newValue The new value to be set; may be null.
	 * @param context The context from which to get the connection from.
	 * @return false if no row was updated.
	 * @throws SQLException
	 */
	private boolean updateSingleValueRows(int columnIndex, Object baseTableColumnValue, Object newValue, ResourceContext context)
		throws SQLException {

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"updateSingleValueRows",
				new Object[] {new Integer(columnIndex), baseTableColumnValue, newValue, context });
		}

		boolean updateSuccess = true;


		String columnNamePrefix = getAssociationTableName(columnIndex) + ".";
        if(getDatabaseType()==3 ||
           getDatabaseType()==4)
        	columnNamePrefix="";
		String updateSQLString = " UPDATE " + getAssociationTableName(columnIndex);
		updateSQLString += " SET ";
		updateSQLString += columnNamePrefix + getAssociationTablePropertyColumn(columnIndex);
		updateSQLString += " = ? ";
		updateSQLString += "WHERE ";
		updateSQLString += columnNamePrefix + getAssociationTableJoinKeyColumnName(columnIndex);
		updateSQLString += "= ? ";

		Connection conn = getConnection(context);
		if (conn == null)
			return updateSuccess;

		PreparedStatement pst = null;

		try {

			pst = conn.prepareStatement(updateSQLString);

			if ( newValue == null )
                pst.setNull(1, getSQLSetterType(getMultivaluePropertyType(columnIndex)));
            else
				pst.setObject(1, newValue);
            

			pst.setObject(2, baseTableColumnValue);
			int rowCount = pst.executeUpdate();
			// A zero row count means no association row exists yet for this key. The caller
			// responds to it by inserting.
			if (rowCount <= 0)
				updateSuccess = false;
		} finally {
			if (pst != null)
				try {
					pst.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			closeConnection(conn, context);
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "updateSingleValueRows", new Boolean(updateSuccess));
		}
		return updateSuccess;
	}


	/**
	 * Method that synchronizes the property in association table specified by 
	 * action with the list of values.
	 * <br>Takes the following steps:
	 * <br>First it finds the column in which the column should be updated.
	 * <br>Checks the value type, if it is multi-value type, then it deletes 
	 *  the old values, and inserts all values corresponding to the multi-value column.
	 * <br>Otherwise, it looks for the row corresponding to the property and value,  
	 *  and updates it. If it can't find a row to update, then it inserts the action's
	 *  values into the association table.
	 * @param action The action corresponding to the property being synced.
	 * @param propertyName The name of the property being synced.
	 * @param newValues The values of the property being synced.
	 * @param context The context from which to get the connection object 
	 * (e.g. from the action object).
	 * @throws Exception
	 */
	protected void syncJoinedProperty(IMVResource action, String propertyName, List newValues, ResourceContext context)
		throws Exception {
		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"syncJoinedProperty",
				new Object[] { action, propertyName, newValues, context });
		}
		int columnName = 0;

		//Find the column to search for and get the name of the column
		columnName = 1;
		// Multi-value column indices run from 1 to numberofMultiValueColumns. The first property
		// name that matches exactly selects the column.
		for ( ; columnName <= numberofMultiValueColumns; columnName++) {
			if (getMultivaluePropertyName(columnName).equals(propertyName)) {
				//found the appropriate column to search for
				break;
			}
		}

		if(columnName <=  numberofMultiValueColumns) {
			Object baseTableColumnValue = getColumnKeyValue(action, columnName, context);

			if (baseTableColumnValue != null) {
				//We have the key value to search for, so execute query
				if (getValueType(columnName) == 1) {
					// first delete the old values, then insert the new ones
					deleteMultiValueRows(columnName, baseTableColumnValue, context);
					// Delete-then-insert replaces the whole value set. On connections from
					// getConnection autocommit is on, so the two steps commit separately. Only a
					// context-shared connection keeps its own commit mode.
					insertMultiValueRows(columnName, baseTableColumnValue, newValues, context);

				} else {
					//SINGLE_VALUE
					boolean success = false;
					//first try to update if there are values in asso. table correspond. to value
					Object newValue = null;
					// Only the last element is written by the update, and an empty list updates
					// the column to NULL. newValues must be non-null here.
					if ( newValues.size() > 0 )
	                    newValue = newValues.get(newValues.size() - 1);
					// With no connection available this returns true, so no insert is attempted.
					// It returns false only when the UPDATE matched no rows.
					success = updateSingleValueRows(columnName, baseTableColumnValue, newValue, context);
					// The fallback insert adds one row per list element, not only the last one
					// used for the update. An empty list or a null first element inserts nothing.
					if (!success) {
						insertSingleValueRows(columnName, baseTableColumnValue, newValues, context);
	                }
				}
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "syncJoinedProperty");
		}
	}


	/**
	 * Inserts a single value into the association table at the multi-value index.
	 * <br>Error handling is not done in this method.
	 * <br>Executes the following SQl statements:  
	 * insert into assocTable (assocTable.assocJoinColumn ,assocTable.assocDataColumn) values (baseColumnValue, newval1)
	 * @param columnIndex The index of the column to be modified.
	 * @param assocJoinKeyValue The join column identifier value.
	 * @param newValues The list of new values to be set to the multi-value index.
	 * @param context The context from which to get the connection.
	 * @throws SQLException
	 */
	private void insertSingleValueRows(int columnIndex, Object assocJoinKeyValue, List newValues, ResourceContext context)
		throws SQLException {

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"insertSingleValueRows",
				new Object[] {new Integer(columnIndex), assocJoinKeyValue, newValues, context });
		}

		// Nothing is inserted when the list is empty or its first element is null. Later null
		// elements are still inserted as SQL NULL.
		if (newValues != null && newValues.size() > 0 && newValues.get(0) != null ) {
            String columnNamePrefix =  getAssociationTableName(columnIndex) + ".";
            if(getDatabaseType()==3 ||
               getDatabaseType()==4)
            	columnNamePrefix="";
			String insertSQLString = " INSERT INTO " + getAssociationTableName(columnIndex) + " ( ";
			insertSQLString += columnNamePrefix + getAssociationTableJoinKeyColumnName(columnIndex);
			insertSQLString += ", ";
			insertSQLString += columnNamePrefix + getAssociationTablePropertyColumn(columnIndex);
			insertSQLString += " )";
			insertSQLString += " VALUES ( ?, ? )";

			Connection conn = getConnection(context);
						
			if (conn == null)
				return;
            
			PreparedStatement pst = null;
			try {
            
				pst = conn.prepareStatement(insertSQLString);
				pst.setObject(1, assocJoinKeyValue);
				for (int j = 0; j < newValues.size(); j++) {
					Object value = newValues.get(j);
					if ( value == null )
                        pst.setNull(2,getSQLSetterType(getMultivaluePropertyType(columnIndex)));
                    else
						pst.setObject(2, value);
                    			
					pst.executeUpdate();
				}
                
			} finally {
				if (pst != null)
					try {
						pst.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				closeConnection(conn, context);
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "insertSingleValueRows");
		}
	}

	/**
	 * Populates all joined properties for a resource.
	 * Currently it executes all the queries that are associated with the resource,
	 * and sets values for the corresponding properties. 
	 * The method is called when someone is trying to get values from a Resource that has 
	 * joined properties.
	 * If this resource has only regular properties, then this method should not be called.
	 * @param resource The resource to get the values from.
	 * @param context The context from which to get the connection object.
	 * @throws Exception
	 */
	protected void populateJoinedProperties(IMVResource resource, ResourceContext context)
		throws Exception {

		if (log.isEntryExitEnabled()) {
			log.entering(SqlMultiTableUtils.class.getName(), "populateJoinedProperties", new Object[] { resource, context });
		}

		//for each query result execute it, and get ids in result set
		//set ids to each one.
		int basetablePrimaryKeyType = 0;
		// The primary key type is read only when the mapping row 0 has more than 3 entries.
		// Otherwise it stays 0, which falls under the string binding below.
		if ( columnTableMap[0].length > BASE_RESOURCE_PK_PROPERTY_TYPE )
            basetablePrimaryKeyType = getColumnType(getResourcePrimaryKeyPropertyType());
		//column types up to 4 are bound as strings
	 	boolean needsQuotes = false;
		if (basetablePrimaryKeyType <= MAXSTRINGTYPE)
			needsQuotes = true;
		
		//populate joined properties
		ArrayList queryStrings = new ArrayList();
		for (int i = 0; i < numberofMultiValueColumns; i++) {
			String queryString = queries.get(i).toString();
			// Each base query ends with "primaryKey = ", so appending "?" makes the key predicate
			// bound below.
			queryString += "?";

			if(log.isDebugEnabled())
                log.debug("populateJoinedProperties", "query=" + queryString);
            		
            queryStrings.add(queryString);
		}
		PreparedStatement pst = null;
		ResultSet rs = null;
		Connection conn = getConnection(context);
		if (conn == null)
			return;
		// The queries list is 0-based while column indices are 1-based, hence i + 1 for
		// populateValues. One connection serves every query and is closed after the loop.
		try {
		for (int i = 0; i < numberofMultiValueColumns; i++) {

			try {
				pst = conn.prepareStatement(queryStrings.get(i).toString());
				if (needsQuotes)
					pst.setString(1, String.valueOf(resource.getId()));
				else
					pst.setObject(1, resource.getId());
				rs = pst.executeQuery();
				// A failure while reading one property's rows is printed and swallowed, so the
				// remaining properties are still loaded.
				try {
					while (rs.next()) {
						//get columns and set values for each row.
						populateValues(resource, i + 1, rs);
						
					}
				} catch (SQLException e) {
					e.printStackTrace();
	            
				}
			} finally {
				try {
					if (rs != null)
						rs.close();
				} catch (Exception e) {
					e.printStackTrace();
	            
				}
				if (pst != null) {
					try {
						pst.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		} finally {
			closeConnection(conn, context);
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "populateJoinedProperties");
		}

	}

	/**
	 * Loads the values for a joined property from the database.
	 * Looks at the mapping information to populate the values correctly.
	 * @param resource The resource to get the values from.
	 * @param propertyName The name of the property to load.
	 * @param context The context from which to get the connection object.
	 * @throws Exception
	 */
	protected void populateJoinedProperty(IMVResource resource, String propertyName, ResourceContext context)
		throws Exception {

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"populateJoinedProperty",
				new Object[] { resource, propertyName, context });
		}

		//
		//determine which query to run based in property name.
		//
		int columnName = 0;
		columnName = 1;
		while (columnName <= numberofMultiValueColumns) {
			if (getMultivaluePropertyName(columnName).equals(propertyName)) //found property
				break;
			columnName++;
		}		

		if(! (columnName <=  numberofMultiValueColumns))
			return;
		
		
		//execute the query
		int basetablePrimaryKeyType = 0;
		if ( columnTableMap[0].length > BASE_RESOURCE_PK_PROPERTY_TYPE )
            basetablePrimaryKeyType = getColumnType(getResourcePrimaryKeyPropertyType());
		//column types up to 4 are bound as strings
		boolean needsQuotes = false;
		if (basetablePrimaryKeyType <= MAXSTRINGTYPE)
			needsQuotes = true;

		// Column indices are 1-based and the queries list is 0-based.
		String sqlString = queries.get(columnName - 1).toString();
		sqlString += "?";

		if(log.isDebugEnabled())
            log.debug("populateJoinedProperty", sqlString);
        

		Connection conn;
		PreparedStatement pst = null;
		ResultSet rs = null;

		conn = getConnection(context);
		if (conn != null) {
			try {
				pst = conn.prepareStatement(sqlString);
				if (needsQuotes)
					pst.setString(1, String.valueOf(resource.getId()));
				else
					pst.setObject(1, resource.getId());
				rs = pst.executeQuery();
				// Unlike populateJoinedProperties, a SQLException while reading rows propagates to
				// the caller after the statement is closed.
				while (rs.next()) {
					//get columns and set values for each row.
					populateValues(resource, columnName, rs);
				}
			} finally {
				try {
					if (rs != null)
						rs.close();
				} catch (Exception e) {
					e.printStackTrace();
		            
				}
				if (pst != null) {
					try {
						pst.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				closeConnection(conn, context);
			}
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "populateJoinedProperty");
		}

	}	

	/**
	 * Builds the select query for the multi-value column, ending with
	 * "baseTable.primaryKey = " so that a parameter for the key value can be appended.
	 */	

	protected String getBasicSelectionQueryString(int columnIndex) {
		String selectClause = "";

		if ( !isAMulticolumnMultiValue(columnIndex) ) {
			selectClause = "SELECT " + getAssociationTableName(columnIndex) + "."
	            + getAssociationTablePropertyColumn(columnIndex);
		} else {
			
			selectClause = "SELECT ";
			String[][] propertyColumns = getAssociationTablePropertyColumns(columnIndex);
			for (int st = 0; st < propertyColumns.length; st++) {
				if (st > 0)
					selectClause += ",";
				selectClause += getAssociationTableName(columnIndex) + "."
					+ getColumnNameFromColumnId(propertyColumns[st][1]);
			}

		}

		String basicQueryString = "";
		// A mapping row with more than 6 entries supplies its own text at index 6, used in place
		// of the default. Either text must end where the base table key condition can be appended.
		if (columnTableMap[columnIndex].length > ASSOC_BASIC_SELECT_QUERY) //check if the mappingTable String is the 7th column set it to query
			basicQueryString = selectClause + " " + columnTableMap[columnIndex][ASSOC_BASIC_SELECT_QUERY].toString();
		else
			basicQueryString = selectClause + " " + buildDefaultBaseQueryString(columnIndex);

		//where baseTable.pk = 
		basicQueryString += getBaseTableName() + "." + getBaseTablePrimaryKeyColumnName();
		basicQueryString += " = ";

		return basicQueryString;
	}


	/**
	 * This is the constructor used for the jdbc connection.  All data source
	 * parms are optional and so are set to null for jdbc connections.
	 * Constructs a new SQLMultiTableUtils object and performs a variety of 
	 * initialization tasks:
	 * <br> It sets the column table map, and creates an array of all the queries 
	 * for the properties.
	 * <br>If debug logging is enabled, it logs information about the mapping of the multi-value properties.
	 * <br>It determines the column types for each of its columns (used for gather value).
	 * <br>Creates a mapping from property names to column names.
	 * @param _columnTables The mapping information between 
	 * properties and the database columns.
	 * @param _numberOfColumns. The number of columns
	 * @param _userID The userID for creating a connection to the data source.
	 * @param _password The password for creating a connection to the data source.
	 * @param _URL The url for creating a nonpooled connection to a data source.
	 * @param _driver - driver name for creating a nonpooled connection to a data source.
	 */

	public SqlMultiTableUtils(Object[][] _columnTables, int _numberOfColumns, String _userID, String _password,
		String _URL, String _driver)
	{
		this(_columnTables,_numberOfColumns,_userID, _password, _URL, _driver,null, null);
		// standAlone is set only after delegation, so it affects nothing in the constructor chain.
		// It only routes getConnection to the DriverManager path, ignoring the context and the
		// data source.
		standAlone = true;
	}

	/**
	* Constructor for specifying UserId and Password 
	*/		
	public SqlMultiTableUtils(Object[][] _columnTables,int _numberOfColumns, String _userID, String _password,
	String _URL, String _driver, String _dataSourceName)
	{
		this(_columnTables,_numberOfColumns,_userID,_password,_URL,_driver,_dataSourceName,null);
	}
	/**
	 * Constructor with Data source name and properties to be used for creating
	 * the InitialContext object.
	 *
	 * @param _columnTables
	 * @param _numberOfColumns
	 * @param _userID
	 * @param _password
	 * @param _URL
	 * @param _driver
	 * @param _dataSourceName
	 * @param _dataSourceProperties
	 */
	public SqlMultiTableUtils(Object[][] _columnTables, int _numberOfColumns, String _userID, String _password,
		String _URL, String _driver, String _dataSourceName, Properties _dataSourceProperties)
	{
		this(_columnTables, _numberOfColumns, _userID, _password, _URL, _driver, _dataSourceName, _dataSourceProperties, null);		
	}

	/**
	 * Constructs a new SQLMultiTableUtils object and performs a variety of 
	 * initialization tasks:
	 * <br> It sets the column table map, and creates an array of all the queries 
	 * for the properties.
	 * <br>If debug logging is enabled, it logs information about the mapping of the multi-value properties.
	 * <br>It determines the column types for each of its columns (used for gather value).
	 * <br>Creates a mapping from property names to column names.
	 * @param _columnTables The mapping information between 
	 * properties and the database columns.
	 * @param _numberofMultiValueColumns. The number of columns
	 * @param _dataSourceName The _dataSourceName for accessing data source connections.
	 * @param _ds The data source; if null it is looked up by name.
	 */

	public SqlMultiTableUtils(
		Object[][] _columnTables,
		int _numberofMultiValueColumns,
		String _userID,
		String _password,
		String _URL,
		String _driver, String _dataSourceName,
		Properties _dataSourceProperties,
		DataSource _ds
		) 
		{

		super();

		if (log.isEntryExitEnabled()) {
			log.entering(
				SqlMultiTableUtils.class.getName(),
				"SqlMutliTableUtils",
				new Object[] {
					_columnTables,
					new Integer(_numberofMultiValueColumns),
					_userID,
					new Boolean(_password != null && _password.trim().length() > 0),
					_URL,
					_driver, 
					_dataSourceName,
					_dataSourceProperties,
					_ds
					});
		}
		//initialize the userID, password, ds and dataSourceName
		numberofMultiValueColumns = _numberofMultiValueColumns;
		// The mapping must be set before the debug log, buildBaseQueryStrings and the type arrays
		// below, since all of them read it.
		setColumnTableMap(_columnTables);
		userID = _userID;
		password = _password;
		URL = _URL;
		driver = _driver;
		dataSourceName = _dataSourceName;
		dataSourceProperties = _dataSourceProperties;
		//a null data source is looked up by name on first use
		ds = _ds;

		if (log.isDebugEnabled()) {
			String logStringForMapping = "\nBase Table = " + getBaseTableName() + "; Base Table Column = " + getBaseTablePrimaryKeyColumnName() + "; Resource ID Name = " + getResourcePrimaryKeyPropertyName();
			for (int i = 1; i <= _numberofMultiValueColumns; i++) {
				logStringForMapping
					+= "\nProperty Name = "
                    + getMultivaluePropertyName(i)
					+ "; Property Type = "
                    + getMultivaluePropertyType(i)
					+ "; Multivalue Table Name = "
                    + getAssociationTableName(i)
					+ "; Column Name = "
                    + getAssociationTablePropertyColumn(i)
					+ "; Base Column name to map to = "
                    + getAssociationTableJoinKeyColumnName(i);
				if (_columnTables[i].length > ASSOC_BASE_TABLE_JOIN_KEY_COLUMN_NAME)
					logStringForMapping += "; Resource Column name to map to = " + getBaseTableJoinKeyColumnName(i);

			}
			log.debug(
				"SqlMutliTableUtils",
				"number of columns = "
                + _numberofMultiValueColumns
                + logStringForMapping);
		}

		//prepare base query strings (should be after mapping info. has been set)
		buildBaseQueryStrings();

		//	determine column value types
		columnType = new int[_numberofMultiValueColumns + 1];
		// The columnType and propertyNameToColumnName arrays are indexed by 1-based column, with
		// slot 0 unused, so both have numberofMultiValueColumns + 1 entries.
		for (int i = 1; i < _numberofMultiValueColumns + 1; i++) {
			columnType[i] = getColumnType(getMultivaluePropertyType(i));
		}

		//build object keys, mapping from name to column.
		propertyNameToColumnName = new String[_numberofMultiValueColumns + 1];
		// Names here are always table-qualified, regardless of database type.
		for (int i = 1; i < _numberofMultiValueColumns + 1; i++) {
			propertyNameToColumnName[i] =
                getAssociationTableName(i)
				+ "."
                + getAssociationTablePropertyColumn(i);
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(SqlMultiTableUtils.class.getName(), "SqlMutliTableUtils");
		}

	}

	/**
	 * Does nothing.
	 */
	public void init(
		Object[][] _columnTables,
		int _numberofMultiValueColumns,
		ICmcontent _cmContent)
	{
	}
	
	/**
	 * dbType alone cannot mark an explicit 0 as set, so dbTypeSet records that setDatabaseType was
	 * called and URL/OS detection should be skipped.
	 */
	private int dbType=0;
	private boolean dbTypeSet = false;
	
	public void setDatabaseType(int __dbType)
    {
		dbType = __dbType;
		dbTypeSet = true;
    }
	
	/**
	 * Returns the database type: the value set by setDatabaseType if any,
	 * otherwise 1 for Oracle URLs, 3 on OS/390 and z/OS, 4 on OS/400, else 0.
	 */
    protected int getDatabaseType()
    {
    	// An explicitly set type always wins. Otherwise the type is recomputed on every call, and
    	// an Oracle URL yields 1 even on z/OS or OS/400 because the URL is checked first.
    	if(this.dbTypeSet==true) return this.dbType;
    	String lcURL = (URL == null) ? "" : URL;
    	// The match is case-sensitive and must start after index 0, as it does in
    	// "jdbc:oracle:...". A null URL is treated as empty.
    	int i = lcURL.indexOf("oracle");
    	if(i>0) {
    		return 1;
    	}

    	if (osName.equals("OS/390") || osName.equals("z/OS"))
    		return 3;
    	else if(osName.equals("OS/400"))
    		return 4;

    	return 0;
    }
}
