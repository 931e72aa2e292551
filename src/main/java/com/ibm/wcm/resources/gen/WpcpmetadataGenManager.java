package com.ibm.wcm.resources.gen;

import com.ibm.wcp.runtime.util.PasswordUtil;
import com.ibm.wcp.runtime.util.RuntimePropFileUtils;
import com.ibm.websphere.naming.WsnInitialContextFactory;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.CreateResourceFromStreamException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.InitException;
import com.ibm.websphere.personalization.resources.QueryLanguageNotSupportedException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomain3;
import com.ibm.websphere.personalization.resources.ResourceManager3;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.WriteResourceToStreamException;
import com.ibm.websphere.personalization.util.db.DBPortability;
import com.ibm.websphere.personalization.utils.XMLUtility;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.callbacks.DB2SqlSelectQueryCallback;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Resource manager and domain for rows of the WPCPMETADATA table, with one WpcpmetadataGen per
 * WPCPGUID. Each operation takes its own connection and closes it before returning. The find
 * methods log SQL errors and return empty or partial results, while add, delete, sync and init
 * throw.
 */
public class WpcpmetadataGenManager implements ResourceManager3, ResourceDomain3
{
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved." +
		" US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
		
	/** The query protocol used by the find methods */
	protected static final String DEFAULT_PROTOCOL = "SQL";

	/** The operating system that the resource is being instantiated on */
	protected static final String OS_NAME = System.getProperty("os.name");

	/** The resource collection name managed by this manager; can be null */
	protected String resourceCollectionName = "WpcpmetadataGen";

	/** The database user id used to connect */
	protected String userID = "";

	/** The database password used to connect */
	private String password = PasswordUtil.decode("{xor}");

	/** The connect URL to the database */
	protected String URL = "";

	/** The data source class name */
	protected String dataSourceClassName = "COM.ibm.db2.jdbc.DB2ConnectionPoolDataSource";

	/** The datasource name to be used to obtain a data source connection */
	protected String dataSourceName = "jdbc/wpcpmetadata";

	/** The datasource obtained from JNDI */
	protected transient DataSource ds = null;

	/** The datasource connection properties */
	protected final Properties dataSourceProperties = new Properties();

	/** The activationDate column index */
	protected static final int ACTIVATIONDATE_COLUMN = 1;

	/** The configField1 column index */
	protected static final int CONFIGFIELD1_COLUMN = 2;

	/** The configField10 column index */
	protected static final int CONFIGFIELD10_COLUMN = 3;

	/** The configField2 column index */
	protected static final int CONFIGFIELD2_COLUMN = 4;

	/** The configField3 column index */
	protected static final int CONFIGFIELD3_COLUMN = 5;

	/** The configField4 column index */
	protected static final int CONFIGFIELD4_COLUMN = 6;

	/** The configField5 column index */
	protected static final int CONFIGFIELD5_COLUMN = 7;

	/** The configField6 column index */
	protected static final int CONFIGFIELD6_COLUMN = 8;

	/** The configField7 column index */
	protected static final int CONFIGFIELD7_COLUMN = 9;

	/** The configField8 column index */
	protected static final int CONFIGFIELD8_COLUMN = 10;

	/** The configField9 column index */
	protected static final int CONFIGFIELD9_COLUMN = 11;

	/** The creationDate column index */
	protected static final int CREATIONDATE_COLUMN = 12;

	/** The creator column index */
	protected static final int CREATOR_COLUMN = 13;

	/** The deleted column index */
	protected static final int DELETED_COLUMN = 14;

	/** The description column index */
	protected static final int DESCRIPTION_COLUMN = 15;

	/** The expirationDate column index */
	protected static final int EXPIRATIONDATE_COLUMN = 16;

	/** The wpcpguid column index */
	protected static final int WPCPGUID_COLUMN = 17;

	/** The keywords column index */
	protected static final int KEYWORDS_COLUMN = 18;

	/** The language column index */
	protected static final int LANGUAGE_COLUMN = 19;

	/** The lastModified column index */
	protected static final int LASTMODIFIED_COLUMN = 20;

	/** The modifier column index */
	protected static final int MODIFIER_COLUMN = 21;

	/** The projectid column index */
	protected static final int PROJECTID_COLUMN = 22;

	/** The resourceCollection column index */
	protected static final int RESOURCECOLLECTION_COLUMN = 23;

	/** The title column index */
	protected static final int TITLE_COLUMN = 24;

	/** The type column index */
	protected static final int TYPE_COLUMN = 25;

	/** The versionid column index */
	protected static final int VERSIONID_COLUMN = 26;

	/** The workspace column index */
	protected static final int WORKSPACE_COLUMN = 27;


	/**
	* The DDL to create the data table.
	* Override this method to customize the create table ddl.
	*/

	protected final String [] initSQLs =
	{
		"CREATE TABLE WPCPMETADATA " +
			"(WPCPCFGFLD9 VARCHAR(100), " +
			"WPCPCFGFLD8 VARCHAR(100), " +
			"WPCPCFGFLD7 VARCHAR(100), " +
			"WPCPCFGFLD6 VARCHAR(100), " + 
			"WPCPCFGFLD5 VARCHAR(100), " +
			"WPCPMODIFIER VARCHAR(128), " + 
			"WPCPTYPE VARCHAR(64), " +
			"WPCPCFGFLD4 VARCHAR(100), " +
			"WPCPCFGFLD3 VARCHAR(100), " + 
			"WPCPVERSIONID VARCHAR(255), " +
			"WPCPCFGFLD2 VARCHAR(100), " +
			"WPCPCFGFLD1 VARCHAR(100), " +
			"WPCPCREATOR VARCHAR(128), " +
			"WPCPCREATIONDT TIMESTAMP, " + 
			"WPCPDELETED CHAR(1), " +
			"WPCPACTIVATION TIMESTAMP, " + 
			"WPCPPROJECTID VARCHAR(32) NOT NULL, " +
			"WPCPLASTMODIFY TIMESTAMP, " + 
			"WPCPKEYWORDS VARCHAR(512), " +
			"WPCPEXPIRATION TIMESTAMP, " + 
			"WPCPGUID VARCHAR(64) NOT NULL, " +
			"WPCPTITLE VARCHAR(128), " + 
			"WPCPWORKSPACE VARCHAR(100) NOT NULL, " +
			"WPCPCFGFLD10 VARCHAR(100), " + 
			"WPCPLANGUAGE VARCHAR(32), " +
			"WPCPRESOURCECOL VARCHAR(129) NOT NULL, " +
			"WPCPDESCRIPT VARCHAR(500), " + 
			"PRIMARY KEY ( WPCPGUID ) " +
			")"
	};
	/**
	 * init() runs these statements in array order. A statement that fails with normalized code
	 * -601 is skipped; any other failure is collected, and the remaining statements still run.
	 */
	public String [] getInitSQLs() { return initSQLs; }

	/**
	* The SQL used to query the table.
	* Override this method to customize the query sql.
	*/

	protected static final String SELECT_SQL = 
		"SELECT WPCPMETADATA.WPCPACTIVATION, WPCPMETADATA.WPCPCFGFLD1, WPCPMETADATA.WPCPCFGFLD10, " +
		"WPCPMETADATA.WPCPCFGFLD2, WPCPMETADATA.WPCPCFGFLD3, WPCPMETADATA.WPCPCFGFLD4, " +
		"WPCPMETADATA.WPCPCFGFLD5, WPCPMETADATA.WPCPCFGFLD6, WPCPMETADATA.WPCPCFGFLD7, " +
		"WPCPMETADATA.WPCPCFGFLD8, WPCPMETADATA.WPCPCFGFLD9, WPCPMETADATA.WPCPCREATIONDT, " +
		"WPCPMETADATA.WPCPCREATOR, WPCPMETADATA.WPCPDELETED, WPCPMETADATA.WPCPDESCRIPT, " +
		"WPCPMETADATA.WPCPEXPIRATION, WPCPMETADATA.WPCPGUID, WPCPMETADATA.WPCPKEYWORDS, " +
		"WPCPMETADATA.WPCPLANGUAGE, WPCPMETADATA.WPCPLASTMODIFY, WPCPMETADATA.WPCPMODIFIER, " +
		"WPCPMETADATA.WPCPPROJECTID, WPCPMETADATA.WPCPRESOURCECOL, WPCPMETADATA.WPCPTITLE, " +
		"WPCPMETADATA.WPCPTYPE, WPCPMETADATA.WPCPVERSIONID, WPCPMETADATA.WPCPWORKSPACE " +
		"FROM WPCPMETADATA ";
	/**
	 * Overrides must keep these 27 columns in this order, because the *_COLUMN constants read
	 * result columns by position: activationDate is 1, WPCPGUID is 17 and workspace is 27. The
	 * text ends after FROM so the find methods can append a predicate that starts with WHERE.
	 */
	public String getSelectSQL() { return SELECT_SQL; }

	/**
	* The SQL used to delete from the table.
	* Override this method to customize the delete sql.
	*/
	protected static final String DELETE_SQL = "DELETE FROM WPCPMETADATA ";
	/**
	 * The statement ends with a space because delete() appends its WHERE clause directly.
	 */
	public String getDeleteSQL() { return DELETE_SQL; }

	/**
	* The SQL used to insert to the table.
	* Override this method to customize the insert sql.
	*/
	protected static final String INSERT_SQL = 
		"INSERT INTO WPCPMETADATA ( " +
		"WPCPACTIVATION, WPCPCFGFLD1, WPCPCFGFLD10, WPCPCFGFLD2, WPCPCFGFLD3, " +
		"WPCPCFGFLD4, WPCPCFGFLD5, WPCPCFGFLD6, WPCPCFGFLD7, WPCPCFGFLD8, " +
		"WPCPCFGFLD9, WPCPCREATIONDT, WPCPCREATOR, WPCPDELETED, WPCPDESCRIPT, " +
		"WPCPEXPIRATION, WPCPGUID, WPCPKEYWORDS, WPCPLANGUAGE, WPCPLASTMODIFY, " +
		"WPCPMODIFIER, WPCPPROJECTID, WPCPRESOURCECOL, WPCPTITLE, WPCPTYPE, " +
		"WPCPVERSIONID, WPCPWORKSPACE ) " +
		"VALUES ( " +
		"?, "  + // WPCPACTIVATION
		" ?, " + // WPCPCFGFLD1
		" ?, " + // WPCPCFGFLD10
		" ?, " + // WPCPCFGFLD2
		" ?, " + // WPCPCFGFLD3
		" ?, " + // WPCPCFGFLD4
		" ?, " + // WPCPCFGFLD5
		" ?, " + // WPCPCFGFLD6
		" ?, " + // WPCPCFGFLD7
		" ?, " + // WPCPCFGFLD8
		" ?, " + // WPCPCFGFLD9
		" ?, " + // WPCPCREATIONDT
		" ?, " + // WPCPCREATOR
		" ?, " + // WPCPDELETED
		" ?, " + // WPCPDESCRIPT
		" ?, " + // WPCPEXPIRATION
		" ?, " + // WPCPGUID
		" ?, " + // WPCPKEYWORDS
		" ?, " + // WPCPLANGUAGE
		" ?, " + // WPCPLASTMODIFY
		" ?, " + // WPCPMODIFIER
		" ?, " + // WPCPPROJECTID
		" ?, " + // WPCPRESOURCECOL
		" ?, " + // WPCPTITLE
		" ?, " + // WPCPTYPE
		" ?, " + // WPCPVERSIONID
		" ?"  + // WPCPWORKSPACE
		" ) ";
	/**
	 * The 27 markers follow the same column order as the select list, and add() binds them by
	 * position from 1 to 27. An override must keep both that order and that count.
	 */
	public String getInsertSQL() { return INSERT_SQL; }

	/**
	* The SQL used to update to the table.
	* Override this method to customize the update sql.
	*/
	protected static final String UPDATE_SQL = 
		"UPDATE WPCPMETADATA SET " +
		"WPCPACTIVATION = ?, WPCPCFGFLD1 = ?, WPCPCFGFLD10 = ?, WPCPCFGFLD2 = ?, "  +
		"WPCPCFGFLD3 = ?, WPCPCFGFLD4 = ?, WPCPCFGFLD5 = ?, WPCPCFGFLD6 = ?, " +
		"WPCPCFGFLD7 = ?, WPCPCFGFLD8 = ?, WPCPCFGFLD9 = ?, WPCPCREATIONDT = ?, "+
		"WPCPCREATOR = ?, WPCPDELETED = ?, WPCPDESCRIPT = ?, WPCPEXPIRATION = ?, "+
		"WPCPKEYWORDS = ?, WPCPLANGUAGE = ?, WPCPLASTMODIFY = ?, WPCPMODIFIER = ?, "+
		"WPCPPROJECTID = ?, WPCPRESOURCECOL = ?, WPCPTITLE = ?, WPCPTYPE = ?, "
		+ "WPCPVERSIONID = ?, WPCPWORKSPACE = ? WHERE ( WPCPGUID = ? ) ";
	/**
	 * Only 26 columns are set; WPCPGUID is never changed and is bound last, as marker 27, in the
	 * WHERE clause. An override must keep the GUID as the final marker, because sync() binds it
	 * after workspace.
	 */
	public String getUpdateSQL() { return UPDATE_SQL; }

	/**
	* The property to column map.  The values of the map are of the form
	* <TABLE>.<COLUMN> where <TABLE> is the name of the root resource table
	* and <COLUMN> is the column name where the property value is stored.
	*
	* @see getPropertyColumnMap
	*/
	protected static final Map PROPERTY_COLUMN_MAP = new HashMap();
	
	/**
	* The property to column sql type map.  The values are
	* sql types from java.sql.Types.
	*
	* @see getPropertyTypeMap
	*/
	protected static final Map PROPERTY_TYPE_MAP = new HashMap();
	
	/** The IBM WCP stream format */
	private static final String IBM_WCP_STREAM_FORMAT = "IBMWCP";

	/** The debugging log for this class */
	private static final Logger log;

	/**
	* Returns the property column map.
	*
	* @returns Map The map of property ids to column names; never null.
	*/
	public static Map getPropertyColumnMap() { return PROPERTY_COLUMN_MAP; }

	/**
	* Returns the property type map; this is generated from the columns
	* in this table.
	*
	* @returns Map The map of property ids to sql types; never null.
	*/
	public static Map getPropertyTypeMap() { return PROPERTY_TYPE_MAP; }

	static {
		// Property to column and sql type mappings
		PROPERTY_COLUMN_MAP.put( "pzn.id",
								"WPCPMETADATA.WPCPGUID");
		// Both "pzn.id" and "WPCPGuid" map to WPCPGUID, so a query may name the id either way.
		PROPERTY_TYPE_MAP.put( "pzn.id",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "activationDate",
								"WPCPMETADATA.WPCPACTIVATION" );
		PROPERTY_TYPE_MAP.put( "activationDate",
								new Integer(java.sql.Types.TIMESTAMP) );
		PROPERTY_COLUMN_MAP.put( "configField1",
								"WPCPMETADATA.WPCPCFGFLD1" );
		PROPERTY_TYPE_MAP.put( "configField1",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField10",
								"WPCPMETADATA.WPCPCFGFLD10" );
		PROPERTY_TYPE_MAP.put( "configField10",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField2",
								"WPCPMETADATA.WPCPCFGFLD2" );
		PROPERTY_TYPE_MAP.put( "configField2",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField3",
								"WPCPMETADATA.WPCPCFGFLD3" );
		PROPERTY_TYPE_MAP.put( "configField3",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField4",
								"WPCPMETADATA.WPCPCFGFLD4" );
		PROPERTY_TYPE_MAP.put( "configField4",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField5",
								"WPCPMETADATA.WPCPCFGFLD5" );
		PROPERTY_TYPE_MAP.put( "configField5",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField6",
								"WPCPMETADATA.WPCPCFGFLD6" );
		PROPERTY_TYPE_MAP.put( "configField6",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField7",
								"WPCPMETADATA.WPCPCFGFLD7" );
		PROPERTY_TYPE_MAP.put( "configField7",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField8",
								"WPCPMETADATA.WPCPCFGFLD8" );
		PROPERTY_TYPE_MAP.put( "configField8",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "configField9",
								"WPCPMETADATA.WPCPCFGFLD9" );
		PROPERTY_TYPE_MAP.put( "configField9",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "creationDate",
								"WPCPMETADATA.WPCPCREATIONDT" );
		PROPERTY_TYPE_MAP.put( "creationDate",
								new Integer(java.sql.Types.TIMESTAMP) );
		PROPERTY_COLUMN_MAP.put( "creator",
								"WPCPMETADATA.WPCPCREATOR" );
		PROPERTY_TYPE_MAP.put( "creator",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "deleted",
								"WPCPMETADATA.WPCPDELETED" );
		PROPERTY_TYPE_MAP.put( "deleted",
								new Integer(java.sql.Types.CHAR) );
		PROPERTY_COLUMN_MAP.put( "description",
								"WPCPMETADATA.WPCPDESCRIPT" );
		PROPERTY_TYPE_MAP.put( "description",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "expirationDate",
								"WPCPMETADATA.WPCPEXPIRATION" );
		PROPERTY_TYPE_MAP.put( "expirationDate",
								new Integer(java.sql.Types.TIMESTAMP) );
		PROPERTY_COLUMN_MAP.put( "WPCPGuid",
								"WPCPMETADATA.WPCPGUID" );
		PROPERTY_TYPE_MAP.put( "WPCPGuid",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "keywords",
								"WPCPMETADATA.WPCPKEYWORDS" );
		PROPERTY_TYPE_MAP.put( "keywords",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "language",
								"WPCPMETADATA.WPCPLANGUAGE" );
		PROPERTY_TYPE_MAP.put( "language",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "lastModified",
								"WPCPMETADATA.WPCPLASTMODIFY" );
		PROPERTY_TYPE_MAP.put( "lastModified",
								new Integer(java.sql.Types.TIMESTAMP) );
		PROPERTY_COLUMN_MAP.put( "modifier",
								"WPCPMETADATA.WPCPMODIFIER" );
		PROPERTY_TYPE_MAP.put( "modifier",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "projectID",
								"WPCPMETADATA.WPCPPROJECTID" );
		PROPERTY_TYPE_MAP.put( "projectID",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "resourceCollection",
								"WPCPMETADATA.WPCPRESOURCECOL" );
		PROPERTY_TYPE_MAP.put( "resourceCollection",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "title",
								"WPCPMETADATA.WPCPTITLE" );
		PROPERTY_TYPE_MAP.put( "title",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "type",
								"WPCPMETADATA.WPCPTYPE" );
		PROPERTY_TYPE_MAP.put( "type",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "versionID",
								"WPCPMETADATA.WPCPVERSIONID" );
		PROPERTY_TYPE_MAP.put( "versionID",
								new Integer(java.sql.Types.VARCHAR) );
		PROPERTY_COLUMN_MAP.put( "workspace",
								"WPCPMETADATA.WPCPWORKSPACE" );
		PROPERTY_TYPE_MAP.put( "workspace",
								new Integer(java.sql.Types.VARCHAR) );
		// log is assigned here because it is final with no initializer; nothing earlier in this
		// block logs.
		log = LogFactory.getLog(WpcpmetadataGenManager.class);
	}

	/**
	* Creates a new WpcpmetadataGenManager; reads in any 
	* database access properties from the default access properties.
	*/
	public WpcpmetadataGenManager()
	{
		// Reads the access properties with the default collection name as key prefix.
		setDatabaseAccessProperties();
	}

	/**
	 * Constructs a WpcpmetadataGenManager with the specified params.
	 * 
	 * @param resourceManagerParams	The map used to configure the manager instance.
	 */
	public WpcpmetadataGenManager(Map resourceManagerParams)
	{
		// The collection name must be set before the access properties are read, because those
		// properties are looked up with the collection name as key prefix. A missing or empty
		// entry keeps the default "WpcpmetadataGen".
		String collectionName = (String)resourceManagerParams.get( "ibmpersonalization:dyn.collection");
		if( collectionName != null && collectionName.length() > 0 )
			setResourceCollectionName( collectionName ); 

		setDatabaseAccessProperties();
	}


	/**
	 * Returns the collection id managed by this manager.
	 * @return String
	 */
	public String getResourceCollectionName() { return resourceCollectionName; }

	/**
	 * Sets the collection id managed by this manager.
	 * @param id The id to set
	*/
	protected void setResourceCollectionName(String id) { resourceCollectionName = id; }

	/**
	 * Sets the values for this manager from the default access properties.
	*/
	protected void setDatabaseAccessProperties() { setDatabaseAccessProperties(RuntimePropFileUtils.getDefaultAccessProperties(getClass())); }

	/**
	 * Sets the values for this manager from the specified access properties.
	 * Properties not specified leave the current values unchanged.
	 *
	 * @param props	The new database access properties.
	*/
	protected void setDatabaseAccessProperties(Properties props)
	{
		// A null property set leaves every connection setting unchanged.
		if( props != null )
		{
			String collectionName = getResourceCollectionName();
			// Collection-specific keys win over the plain ones. For collection "WpcpmetadataGen"
			// this reads "WpcpmetadataGen.userid" and falls back to "userid". An empty value
			// counts as missing, and when both are missing the current value stays.
			String id = props.getProperty( collectionName + ".userid");
			if( id == null || id.length() == 0 )
			{
				// try using default user id
				id = props.getProperty( "userid");
				if( id != null && id.length() > 0 ) userID = id;
			}
			else
				userID = id;

			// The password, data source name and URL follow the same two-step lookup as the user
			// id.
			id = props.getProperty( collectionName +".password");
			if( id == null || id.length() == 0 )
			{
				// try using default password
				id = props.getProperty( "password");
				if( id != null && id.length() > 0 ) password = id;
			}
			else
				password = id;

			id = props.getProperty( collectionName +".datasource");
			if( id == null || id.length() == 0 )
			{
				// try using default datasource
				id = props.getProperty( "datasource");
				if( id != null && id.length() > 0 ) dataSourceName = id;
			}
			else
				dataSourceName = id;

			// The fallback key for the driver is "driverName", not "driver". The other four
			// settings use the same suffix for both keys.
			id = props.getProperty( collectionName +".driver");
			if( id == null || id.length() == 0 )
			{
				// try using default driver
				id = props.getProperty( "driverName");
				if( id != null && id.length() > 0 ) dataSourceClassName = id;
			}
			else
				dataSourceClassName = id;

			id = props.getProperty( collectionName +".url");
			if( id == null || id.length() == 0 )
			{
				// try using default url
				id = props.getProperty( "url");
				if( id != null && id.length() > 0 ) URL = id;
			}
			else
				URL = id;
		}
	}

	/**
	 * Gets the database user name this manager instance uses to connect to the database.
	 *
	 * @return The string representing the database user name.
	 */
	public String getUserID() { return userID; }

	/**
	* Sets the database user name this manager instance uses to connect to the database.
	*
	* @param id The new database user name.
	*/
	public void setUserID(String id) { userID = id; }

	/**
	* Sets the database password this manager instance uses to connect to the database.
	*
	* @param id The new database password
	*/
	public void setPassword(String id) { password = id; }

	/**
	 * Gets the database connect url this manager instance uses to connect to the database.
	 *
	 * @return The string representing the database connect url
	 */
	public String getURL() { return URL; }

	/**
	* Sets the database connect url this manager instance uses to connect to the database.
	* @param newURL The new database connect url
	*/
	public void setURL(String newURL) { URL = newURL; }


	/**
	* Gets the data source class name of this manager instance.
	*
	* @return The string representing the data source class name.
	*/
	public String getDataSourceClassName() { return dataSourceClassName; }

	/**
	 * Sets the data source class name of this manager instance.
	 *
	 * @param id The new data source class name.
	 */
	public void setDataSourceClassName(String id) { dataSourceClassName = id; }


	/**
	 * Gets the datasource name this manager instance uses to connect to the database.
	 *
	 * @return The string representing the datasource name.
	 */
	public String getDataSourceName() { return dataSourceName; }

	/**
	 * Sets the datasource name this manager instance uses to connect to the database.
	 *
	 * @param id The new datasource name.
	*/
	public void setDataSourceName(String id) { dataSourceName = id; }

	/**
	 * Returns the query callback used by the SQL filter.
	 *
	 * @return ISelectQueryCallback The query callback.
	 */
	public ISelectQueryCallback getCallback() { return new DB2SqlSelectQueryCallback(getPropertyColumnMap(), getPropertyTypeMap()); }

	/**
	 * This method inserts the specified resource into persistent storage.
	 *
	 * @param	resource The resource to add
	 * @param	context not used
	 * @throws	AddResourceException
	 * +	trouble connecting to persistent storage
	 *
	 * @throws	DuplicateResourceException
	 * + duplicate resource is trying to be inserted
	 */
	public void add(Resource resource, RequestContext context) throws AddResourceException, DuplicateResourceException
	{
		traceEntry(WpcpmetadataGenManager.class, "add", null );

		// The resource is stamped with this manager's collection name first, so it keeps that
		// value even when no connection is obtained or the insert fails.
		resource.put("ibmpersonalization:dyn.collection", getResourceCollectionName() );

		// The cast throws ClassCastException for any resource that is not a WpcpmetadataGen,
		// before a connection is taken.
		WpcpmetadataGen rset = (WpcpmetadataGen)resource;

		// Null when no data source yields a connection; that case is reported as
		// AddResourceException below.
		Connection cx = getConnection(context);

		if( cx != null )
		{
			PreparedStatement pst = null;

			try
			{
				{
					pst = cx.prepareStatement( getInsertSQL() );

					// start of bindings for insert

					int bindcount = 1;
					// Binding walks the INSERT markers in order from 1. A null getter value is
					// bound with setNull and the column's SQL type. The NOT NULL columns (project
					// id, GUID, workspace and resource collection) still reject such a null when
					// the statement runs.
					if( rset.getActivationDate() != null )
						pst.setObject( bindcount, rset.getActivationDate(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					if( rset.getConfigField1() != null )
						pst.setObject( bindcount, rset.getConfigField1(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField10() != null )
						pst.setObject( bindcount, rset.getConfigField10(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField2() != null )
						pst.setObject( bindcount, rset.getConfigField2(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField3() != null )
						pst.setObject( bindcount, rset.getConfigField3(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField4() != null )
						pst.setObject( bindcount, rset.getConfigField4(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField5() != null )
						pst.setObject( bindcount, rset.getConfigField5(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField6() != null )
						pst.setObject( bindcount, rset.getConfigField6(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField7() != null )
						pst.setObject( bindcount, rset.getConfigField7(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField8() != null )
						pst.setObject( bindcount, rset.getConfigField8(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField9() != null )
						pst.setObject( bindcount, rset.getConfigField9(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getCreationDate() != null )
						pst.setObject( bindcount, rset.getCreationDate(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					if( rset.getCreator() != null )
						pst.setObject( bindcount, rset.getCreator(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getDeleted() != null )
						pst.setObject( bindcount, rset.getDeleted(), java.sql.Types.CHAR );
					else
						pst.setNull( bindcount, java.sql.Types.CHAR );
					bindcount++; // advance bind value
					if( rset.getDescription() != null )
						pst.setObject( bindcount, rset.getDescription(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getExpirationDate() != null )
						pst.setObject( bindcount, rset.getExpirationDate(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					// The GUID is bound at marker 17 and, like every other value here, may be
					// bound as NULL, which the NOT NULL primary key column rejects.
					if( rset.getWPCPGuid() != null )
						pst.setObject( bindcount, rset.getWPCPGuid(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getKeywords() != null )
						pst.setObject( bindcount, rset.getKeywords(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getLanguage() != null )
						pst.setObject( bindcount, rset.getLanguage(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getLastModified() != null )
						pst.setObject( bindcount, rset.getLastModified(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					if( rset.getModifier() != null )
						pst.setObject( bindcount, rset.getModifier(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getProjectID() != null )
						pst.setObject( bindcount, rset.getProjectID(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getResourceCollection() != null )
						pst.setObject( bindcount, rset.getResourceCollection(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getTitle() != null )
						pst.setObject( bindcount, rset.getTitle(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getType() != null )
						pst.setObject( bindcount, rset.getType(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getVersionID() != null )
						pst.setObject( bindcount, rset.getVersionID(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getWorkspace() != null )
						pst.setObject( bindcount, rset.getWorkspace(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
				}

				// end of bindings for insert

				final int rv = pst.executeUpdate();
				// Exactly one row must be inserted; any other count is reported as
				// AddResourceException.
				if( rv != 1 )
				{
					final String msg = "executeUpdate row count not equal to 1 (" + rv + ")";
					traceDebug( WpcpmetadataGenManager.class, "add", msg );
					throw new AddResourceException(msg);
				}

			}
			catch( SQLException e )
			{
				// A normalized error code of -803 is reported as DuplicateResourceException
				// carrying the resource id; every other SQL failure becomes AddResourceException.
				// WPCPGUID is the primary key of the table created by init().
				if( DBPortability.normalizeErrorCode(e,getDBPortabilityVendorCode(cx)) == -803 ) 
					throw new DuplicateResourceException( rset.getId() + ":" + e.getLocalizedMessage() ); 
				e.printStackTrace();
				throw new AddResourceException(e.getLocalizedMessage());
			}
			finally
			{
				try
				{
					if( pst != null ) pst.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
				// The statement is closed before the connection, and both happen on success and
				// after every exception.
				closeConnection(cx, context);
			}
		}
		else
		{
			final String msg = "connection is null";
			traceDebug( WpcpmetadataGenManager.class, "add", msg );
			throw new AddResourceException(msg);
		}
		// The exit trace is written only when the insert succeeded.
		traceExit( WpcpmetadataGenManager.class, "add", null );
	}

	/**
	 * Deletes the specified resource from persistent storage.
	 * @param	resource The resource to delete.
	 * @param	 context not used
	 * @throws	DeleteResourceException
	 */
	public void delete(Resource resource, RequestContext context) throws DeleteResourceException
	{
		traceEntry(WpcpmetadataGenManager.class, "delete", null );
		// Stamped with the collection name before the connection is taken, as in add and sync.
		resource.put("ibmpersonalization:dyn.collection", getResourceCollectionName() );

		Connection cx = getConnection(context);
		if( cx != null )
		{
			PreparedStatement st = null;
			int i = 0;
			try
			{
				WpcpmetadataGen rset = (WpcpmetadataGen)resource;

				String sqlstmt = getDeleteSQL() + "WHERE WPCPGUID = ?";
				traceDebug( WpcpmetadataGenManager.class, "delete", sqlstmt );
				st = cx.prepareStatement(sqlstmt);
				// The GUID must be non-null; it is bound as a string into the single WHERE marker.
				st.setString(1, rset.getWPCPGuid().toString());
				i = st.executeUpdate();
				// Zero rows, as for an unknown GUID, is reported as DeleteResourceException, the
				// same as more than one row.
				if( i != 1 )
				{
					final String msg = "executeUpdate row count not equal to 1 (" + i + ")";
					traceDebug( WpcpmetadataGenManager.class, "delete", msg );
					throw new DeleteResourceException(msg);
				}
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				throw new DeleteResourceException(ex.getLocalizedMessage());
			}
			finally
			{
				try
				{
					if( st != null ) st.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
				closeConnection(cx, context);
			}
		}
		else
		{
			final String msg = "connection is null in com.ibm.wcm.resources.gen.WpcpmetadataGenManager#delete";
			traceDebug( WpcpmetadataGenManager.class, "delete", msg );
			throw new DeleteResourceException(msg);
		}
		traceExit( WpcpmetadataGenManager.class, "delete", null );
	}

	/**
	 * Updates the resource in persistent storage that matches the specified resource.
	 * @param	resource The resource to update.
	 * @param	context not used
	 * @throws	ResourceUpdateException
	 */
	public void sync(Resource resource, RequestContext context) throws ResourceUpdateException
	{
		traceEntry(WpcpmetadataGenManager.class, "sync", null );

		resource.put("ibmpersonalization:dyn.collection", getResourceCollectionName() );

		WpcpmetadataGen rset = (WpcpmetadataGen)resource;

		Connection cx = getConnection(context);
		if( cx != null )
		{
			PreparedStatement pst = null;

			int i = 0;

			try
			{
				{
					pst = cx.prepareStatement( getUpdateSQL() );
					// start of bindings for update
					int bindcount = 1;
					// Binding follows the SET list of UPDATE_SQL, which is the insert order with
					// WPCPGUID left out. Keywords therefore takes marker 17 here and 18 in add().
					if( rset.getActivationDate() != null )
						pst.setObject( bindcount, rset.getActivationDate(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					if( rset.getConfigField1() != null )
						pst.setObject( bindcount, rset.getConfigField1(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField10() != null )
						pst.setObject( bindcount, rset.getConfigField10(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField2() != null )
						pst.setObject( bindcount, rset.getConfigField2(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField3() != null )
						pst.setObject( bindcount, rset.getConfigField3(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField4() != null )
						pst.setObject( bindcount, rset.getConfigField4(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField5() != null )
						pst.setObject( bindcount, rset.getConfigField5(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField6() != null )
						pst.setObject( bindcount, rset.getConfigField6(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField7() != null )
						pst.setObject( bindcount, rset.getConfigField7(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField8() != null )
						pst.setObject( bindcount, rset.getConfigField8(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getConfigField9() != null )
						pst.setObject( bindcount, rset.getConfigField9(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getCreationDate() != null )
						pst.setObject( bindcount, rset.getCreationDate(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					if( rset.getCreator() != null )
						pst.setObject( bindcount, rset.getCreator(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getDeleted() != null )
						pst.setObject( bindcount, rset.getDeleted(), java.sql.Types.CHAR );
					else
						pst.setNull( bindcount, java.sql.Types.CHAR );
					bindcount++; // advance bind value
					if( rset.getDescription() != null )
						pst.setObject( bindcount, rset.getDescription(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getExpirationDate() != null )
						pst.setObject( bindcount, rset.getExpirationDate(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					if( rset.getKeywords() != null )
						pst.setObject( bindcount, rset.getKeywords(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getLanguage() != null )
						pst.setObject( bindcount, rset.getLanguage(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getLastModified() != null )
						pst.setObject( bindcount, rset.getLastModified(), java.sql.Types.TIMESTAMP );
					else
						pst.setNull( bindcount, java.sql.Types.TIMESTAMP );
					bindcount++; // advance bind value
					if( rset.getModifier() != null )
						pst.setObject( bindcount, rset.getModifier(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getProjectID() != null )
						pst.setObject( bindcount, rset.getProjectID(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getResourceCollection() != null )
						pst.setObject( bindcount, rset.getResourceCollection(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getTitle() != null )
						pst.setObject( bindcount, rset.getTitle(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getType() != null )
						pst.setObject( bindcount, rset.getType(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getVersionID() != null )
						pst.setObject( bindcount, rset.getVersionID(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					bindcount++; // advance bind value
					if( rset.getWorkspace() != null )
						pst.setObject( bindcount, rset.getWorkspace(), java.sql.Types.VARCHAR );
					else
						pst.setNull( bindcount, java.sql.Types.VARCHAR );
					// Here bindcount reaches 27, one past the 26 SET markers.
					bindcount++; // advance bind value
					// The GUID is the only value bound without a null check, and it fills the
					// WHERE marker. A resource whose GUID matches no row updates zero rows and
					// fails below.
					pst.setObject( bindcount, rset.getWPCPGuid(), java.sql.Types.VARCHAR );

					// end of bindings for update

				}
				i = pst.executeUpdate();
				// Any count other than 1 is an error, including 0 for an unknown GUID. This
				// exception is caught by the catch below and rethrown as a new
				// ResourceUpdateException that carries only its message.
				if( i != 1 )
				{
					final String msg = "executeUpdate row count not equal to 1 (" + i + ")";
					traceDebug( WpcpmetadataGenManager.class, "sync", msg );
					throw new ResourceUpdateException(msg);
				}

			}
			catch( Exception e )
			{
				e.printStackTrace();
				throw new ResourceUpdateException(e.getLocalizedMessage());
			}
			finally
			{
				try
				{
					if( pst != null ) pst.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
				closeConnection(cx, context);
			}
		}
		else
		{
			final String msg = "connection is null";
			traceDebug( WpcpmetadataGenManager.class, "sync", msg );
			throw new ResourceUpdateException(msg);
		}
		traceExit( WpcpmetadataGenManager.class, "sync", null );
	}

	/**
	 * Retrieves the resources matching a predicate that holds a single
	 * parameter marker, which is bound to the specified value.
	 * Exceptions are caught and logged.
	 */
	private Enumeration findResourcesByPredicate(String predicate, String value, RequestContext context)
	{
		// Returns an empty enumeration, never null, when no connection is available or the query
		// fails.
		final Vector matchingResources = new Vector();
		Connection cx = getConnection(context);
		if( cx == null )
		{
			traceDebug( WpcpmetadataGenManager.class, "findResourcesByPredicate", "connection is null" );
			return matchingResources.elements();
		}
		Set rset = new HashSet();
		// The predicate is appended verbatim and must hold exactly one parameter marker, because
		// only marker 1 is bound.
		String queryString = getSelectSQL() + predicate;
		ResultSet rs = null;
		PreparedStatement pst = null;
		try
		{
			traceDebug( WpcpmetadataGenManager.class, "findResourcesByPredicate", queryString );
			pst = cx.prepareStatement(queryString);
			// The value is always bound with setString, whatever the SQL type of the column.
			pst.setString(1, value);
			rs = pst.executeQuery();
			while( rs.next() )
			{
				Resource repo = convertResultRowToResource(rs, rset, context);
				// Null results are rows skipped as repeated GUIDs or rows that failed to convert.
				if( repo != null ) matchingResources.addElement(repo);
			}
		}
		catch( SQLException e )
		{
			// a missing table is tolerated in preview mode
			if( context != null && context.isPreviewMode() && DBPortability.normalizeErrorCode(e,getDBPortabilityVendorCode(cx)) == -204 )
			{
				if( isTraceDebugEnabled() )
					traceDebug( WpcpmetadataGenManager.class, "findResourcesByPredicate", "Table does not exist error code caught during preview - " + e.getLocalizedMessage() );
			}
			else
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				if( rs != null ) rs.close();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			try
			{
				if( pst != null ) pst.close();
			}
			catch( SQLException e )
			{
				e.printStackTrace();
			}
			// Result set, statement and connection are closed in that order. Each close failure is
			// logged on its own, so the later ones still close.
			closeConnection(cx, context);
		}
		return matchingResources.elements();
	}

	/**
	 * Retrieves the resource with the specified id.
	 * @param	id The resource id
	 * @param	context The request context
	 * @return	Resource
	 */
	public Resource findById(String id, RequestContext context )
	{
		if( isTraceEntryEnabled() )
			traceEntry(WpcpmetadataGenManager.class, "findById", new Object[] { id } );

		Resource rc = null;
		Enumeration enumobj = null;

		try
		{
			// Only the first matching resource is returned. The result is null when nothing
			// matches, when no connection is available, or when the query fails.
			enumobj = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPGUID = ?", id, context );
			if( enumobj != null && enumobj.hasMoreElements() )
				rc = (Resource)enumobj.nextElement();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		if( isTraceEntryEnabled() )
			traceExit( WpcpmetadataGenManager.class, "findById", rc );

		return rc;
	}

	/**
	 * Retrieves an enumeration of resources matching a name/value pair.
	 * Exceptions are caught and logged.
	 * @param	propName The property name
	 * @param	propValue The property value
	 * @param	context The request context
	 * @return	Enumeration
	 */
	public Enumeration findResourcesByProperty(String propName, String propValue, RequestContext context)
	{
		if( isTraceEntryEnabled() )
			traceEntry(WpcpmetadataGenManager.class, "findResourcesByProperty", new Object[] { propName, propValue } );

		Enumeration repo = null;
		final String space = " ";

		try
		{
			// A null value selects rows where the column IS NULL, through
			// findResourcesByQueryString, because a bound "= ?" cannot match NULL in SQL.
			if(propValue == null){
				if(  propName.equals("activationDate") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPACTIVATION is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField1") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD1 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField10") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD10 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField2") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD2 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField3") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD3 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField4") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD4 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField5") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD5 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField6") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD6 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField7") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD7 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField8") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD8 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("configField9") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCFGFLD9 is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("creationDate") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCREATIONDT is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("creator") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPCREATOR is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("deleted") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPDELETED is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("description") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPDESCRIPT is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("expirationDate") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPEXPIRATION is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("WPCPGuid") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPGUID is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("keywords") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPKEYWORDS is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("language") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPLANGUAGE is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("lastModified") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPLASTMODIFY is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("modifier") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPMODIFIER is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("projectID") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPPROJECTID is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("resourceCollection") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPRESOURCECOL is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("title") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPTITLE is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("type") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPTYPE is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("versionID") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPVERSIONID is null" + space, DEFAULT_PROTOCOL, context );
				else if(  propName.equals("workspace") )
					repo = findResourcesByQueryString( " WHERE WPCPMETADATA.WPCPWORKSPACE is null" + space, DEFAULT_PROTOCOL, context );
			}
			else {
				// Property names are matched case-sensitively against the keys of
				// PROPERTY_COLUMN_MAP, except "pzn.id". An unknown name leaves repo null and
				// yields an empty enumeration.
				if(	propName.equals("activationDate") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPACTIVATION = ?" + space, propValue, context );
				else if(	propName.equals("configField1") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD1 = ?" + space, propValue, context );
				else if(	propName.equals("configField10") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD10 = ?" + space, propValue, context );
				else if(	propName.equals("configField2") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD2 = ?" + space, propValue, context );
				else if(	propName.equals("configField3") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD3 = ?" + space, propValue, context );
				else if(	propName.equals("configField4") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD4 = ?" + space, propValue, context );
				else if(	propName.equals("configField5") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD5 = ?" + space, propValue, context );
				else if(	propName.equals("configField6") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD6 = ?" + space, propValue, context );
				else if(	propName.equals("configField7") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD7 = ?" + space, propValue, context );
				else if(	propName.equals("configField8") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD8 = ?" + space, propValue, context );
				else if(	propName.equals("configField9") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCFGFLD9 = ?" + space, propValue, context );
				else if(	propName.equals("creationDate") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCREATIONDT = ?" + space, propValue, context );
				else if(	propName.equals("creator") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPCREATOR = ?" + space, propValue, context );
				else if(	propName.equals("deleted") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPDELETED = ?" + space, propValue, context );
				else if(	propName.equals("description") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPDESCRIPT = ?" + space, propValue, context );
				else if(	propName.equals("expirationDate") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPEXPIRATION = ?" + space, propValue, context );
				else if(	propName.equals("WPCPGuid") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPGUID = ?" + space, propValue, context );
				else if(	propName.equals("keywords") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPKEYWORDS = ?" + space, propValue, context );
				else if(	propName.equals("language") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPLANGUAGE = ?" + space, propValue, context );
				else if(	propName.equals("lastModified") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPLASTMODIFY = ?" + space, propValue, context );
				else if(	propName.equals("modifier") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPMODIFIER = ?" + space, propValue, context );
				else if(	propName.equals("projectID") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPPROJECTID = ?" + space, propValue, context );
				else if(	propName.equals("resourceCollection") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPRESOURCECOL = ?" + space, propValue, context );
				else if(	propName.equals("title") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPTITLE = ?" + space, propValue, context );
				else if(	propName.equals("type") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPTYPE = ?" + space, propValue, context );
				else if(	propName.equals("versionID") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPVERSIONID = ?" + space, propValue, context );
				else if(	propName.equals("workspace") )
					repo = findResourcesByPredicate( " WHERE WPCPMETADATA.WPCPWORKSPACE = ?" + space, propValue, context );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		traceExit( WpcpmetadataGenManager.class, "findResourcesByProperty", repo );
		// Callers always get an enumeration, never null.
		if(repo != null)
			return repo;
		else
			return new Vector().elements();
	}

	/**
	* Retrieves an enumeration of resources matching a given query string using
	* a particular query protocol.
	* Exceptions are caught and logged.
	* If the query language is not supported, a QueryLanguageNotSupportedException
	* is thrown.
	*
	* @param	queryString The objects being searched for
	* @param	queryLanguage The query protocol format
	* @param	context The request context; used to detect preview mode
	* @return	Enumeration
	* @throws	QueryLanguageNotSupportedException
	*/
	public Enumeration findResourcesByQueryString(String queryString, String queryLanguage, RequestContext context) throws QueryLanguageNotSupportedException
	{
		if( isTraceEntryEnabled() )
			traceEntry(WpcpmetadataGenManager.class, "findResourcesByQueryString", new Object[] { queryString, queryLanguage } );

		// The language is checked case-insensitively before a connection is taken. "sql" is
		// accepted, and an unsupported language never opens a connection.
		if (queryLanguage.equalsIgnoreCase("SQL") == false)
		{
			if( isTraceDebugEnabled() )
				traceDebug( WpcpmetadataGenManager.class, "findResourcesByQueryString", "query language is not supported - " + queryLanguage );
			throw new QueryLanguageNotSupportedException("Query language is not supported - " + queryLanguage);
		}

		Resource repo = null;
		Enumeration rval = null;
		// A new id set per query, so duplicate GUIDs are dropped only within this one result.
		Set rset = new HashSet();

		String predicate = queryString;

		Connection cx = getConnection(context);
		if( cx != null )
		{
			// The query string is appended verbatim after the select list and run as a plain
			// Statement. It must therefore begin with a clause that can follow "FROM WPCPMETADATA
			// ", such as " WHERE ...".
			String queryString2 = getSelectSQL() + predicate;

			final Vector matchingResources = new Vector();

			ResultSet rs2 = null;
			Statement st2 = null;
			try
			{
				traceDebug( WpcpmetadataGenManager.class, "findResourcesByQueryString", queryString2 );
				st2 = cx.createStatement();
				rs2 = st2.executeQuery(queryString2);

				// Rows converted before an SQLException during iteration are kept and returned.
				try
				{
					while( rs2.next() )
					{
						repo = convertResultRowToResource(rs2, rset, context);
						if( repo != null ) matchingResources.addElement(repo); 
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			catch( SQLException e )
			{
				// a missing table is tolerated in preview mode
				if( context != null && context.isPreviewMode() && DBPortability.normalizeErrorCode(e,getDBPortabilityVendorCode(cx)) == -204 )
				{
					if( isTraceDebugEnabled() )
						traceDebug( WpcpmetadataGenManager.class, "findResourcesByQueryString", "Table does not exist error code caught during preview - " + e.getLocalizedMessage() );
				}
				else
				{
					e.printStackTrace();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					if( rs2 != null ) rs2.close();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				try
				{
					if( st2 != null ) st2.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
				closeConnection(cx, context);
			}
			// Without a connection rval stays null and an empty enumeration is returned.
			// findResourcesByQuery throws in that case instead.
			rval = matchingResources.elements();
		}
		else
			traceDebug( WpcpmetadataGenManager.class, "findResourcesByQueryString", "connection is null" );

		traceExit( WpcpmetadataGenManager.class, "findResourcesByQueryString", rval );

		if(rval != null)
			return rval;
		else
			return new Vector().elements();
	}

	/**
	 * Indicates whether a given query language is supported by this manager.
	 * @param	queryLanguage
	 * @return	boolean
	 */
	public boolean isQueryLanguageSupported(String queryLanguage)
	{
		// Same case-insensitive test as findResourcesByQueryString.
		return queryLanguage.equalsIgnoreCase("SQL");
	}

	/**
	 * Retrieves an enumeration of resources matching a given Query.
	 * Exceptions while querying are caught and logged.
	 * If no connection is available, a QueryException is thrown.
	 *
	 * @param	query Query
	 * @param	context The request context; used to detect preview mode
	 * @return	Enumeration
	 * @throws	QueryException
	 */
	public Enumeration findResourcesByQuery(Query query, RequestContext context) throws QueryException
	{
		traceEntry(WpcpmetadataGenManager.class, "findResourcesByQuery", null );

		Resource repo = null;
		final Vector matchingResources = new Vector();

		Connection cx = getConnection(context);
		if( cx != null )
		{
			Set rset = new HashSet();

			// The callback turns query property names into qualified columns and SQL types through
			// the two static maps.
			String predicate = query.buildString(getCallback());

			if( isTraceDebugEnabled() )
				traceDebug( WpcpmetadataGenManager.class, "findResourcesByQuery", "predicate=" + predicate );

			String queryString = getSelectSQL() + predicate;

			if( isTraceDebugEnabled() )
				traceDebug( WpcpmetadataGenManager.class, "findResourcesByQuery", "queryString=" + queryString );
			ResultSet rs2 = null;
			Statement st2 = null;

			try
			{
				st2 = cx.createStatement();
				rs2 = st2.executeQuery(queryString);

				try
				{
					while( rs2.next() )
					{
						repo = convertResultRowToResource(rs2, rset, context);
						if( repo != null ) matchingResources.addElement(repo);
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			catch( SQLException e )
			{
				// a missing table is tolerated in preview mode
				if( context != null && context.isPreviewMode() && DBPortability.normalizeErrorCode(e,getDBPortabilityVendorCode(cx)) == -204 )
				{
					if( isTraceDebugEnabled() )
						traceDebug( WpcpmetadataGenManager.class, "findResourcesByQuery", "Table does not exist error code caught during preview - " + e.getLocalizedMessage() );
				}
				else
				{
					e.printStackTrace();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					if( rs2 != null ) rs2.close();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				try
				{
					if( st2 != null ) st2.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
				closeConnection(cx, context);
			}
		}
		else
		{
			final String msg = "connection is null";
			traceDebug( WpcpmetadataGenManager.class, "findResourcesByQuery", msg );
			// Unlike the other find methods, a missing connection is reported as QueryException
			// rather than as an empty result.
			throw new QueryException(msg);
		}
		traceExit( WpcpmetadataGenManager.class, "findResourcesByQuery", matchingResources );
		return matchingResources.elements();
	}

	/**
	* Returns a pooled connection from the specified datasource.
	*/
	protected Connection getPooledConnection(final String userName, final String pass)
	{
		traceEntry(WpcpmetadataGenManager.class, "getPooledConnection", null );
		Connection cx = null;
		// The data source cached by an earlier lookup is tried first. A JNDI lookup happens only
		// when there is none or when it gave no connection.
		if( ds != null )
		{
			try
			{
				// Credentials are passed only when a user id is configured. A null or empty id
				// uses the data source's own default connection.
				if( userName != null && userName.length() > 0 )
				{
					cx = ds.getConnection(userName, pass);
				}
				else
					cx = ds.getConnection();
			}
			catch( SQLException e )
			{
				e.printStackTrace();
			}
		}
		// look the datasource up again if no connection was obtained
		if( cx == null )
		{
			traceDebug( WpcpmetadataGenManager.class, "getPooledConnection", "connection not found from datasource on manager instance - attempting to get a new datasource instance..." );
			String theJNDIName = getDataSourceName();

			try
			{
				final Properties nsProps = new Properties();
				// The WebSphere initial context factory is named explicitly, so the lookup does
				// not depend on the JVM's default naming settings.
				nsProps.setProperty("java.naming.factory.initial", WsnInitialContextFactory.class.getName() );
				final Context ic = new InitialContext(nsProps);

				// Outside OS/390 and z/OS, a bare name gets the "jdbc/" prefix, so "wpcpmetadata"
				// is looked up as "jdbc/wpcpmetadata". On those two systems the name is used
				// exactly as configured.
				if( !OS_NAME.equals("OS/390") && !OS_NAME.equals("z/OS") && !theJNDIName.startsWith("jdbc/"))
					theJNDIName = "jdbc/" + theJNDIName;
				// An object found under the name that is not a DataSource fails the cast and ends
				// in the catch below.
				DataSource foundDataSource = (DataSource) ic.lookup(theJNDIName);
				// The found data source is cached on the instance for later calls. Because ds is
				// transient, it starts null after deserialization and is looked up again here.
				ds = foundDataSource;
			}
			catch( Throwable e )
			{
				// Any failure of the lookup is swallowed. ds then keeps its previous value, which
				// may be the cached one that just gave no connection, and that one is tried again.
				if( isTraceDebugEnabled() )
					traceDebug( WpcpmetadataGenManager.class, "getPooledConnection", "datasource not found - please create a valid datasource with the name " + theJNDIName );
			}
			if (ds != null)
			{
				try
				{
					if( userName != null && userName.length() > 0 )
					{
						cx = ds.getConnection(userName, pass);
					}
					else
						cx = ds.getConnection();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
			}
			else
			{
				if( isTraceDebugEnabled() )
					traceDebug( WpcpmetadataGenManager.class, "getPooledConnection", "datasource could not be found or created with name=" + getDataSourceName() + "; consult your system admin to create the datasource manually" ); 
			}
		}
		if( cx != null )
		{
			try
			{
				// Auto-commit is switched on so that each executeUpdate in add, delete and sync is
				// committed by itself; no method here calls commit.
				cx.setAutoCommit(true);
			}
			catch( SQLException e )
			{
				e.printStackTrace();
			}
		}

		traceExit( WpcpmetadataGenManager.class, "getPooledConnection", cx );
		// Returns null when neither the cached nor a newly looked up data source yields a
		// connection; every caller checks for that.
		return cx;
	}

	/**
	* Returns a pooled connection using the configured user id and password.
	* This method can be overridden by subclasses to obtain connections
	* in a different way.
	*
	* @param context The current request context
	*/
	protected Connection getConnection(RequestContext context)
	{
		// The request context is ignored here; overrides can use it to choose the connection.
		return getPooledConnection( getUserID(), password );
	}

	/**
	* Closes a connection obtained from a previous getConnection call.
	*
	* @param conn	The connection to close
	* @param context	Unused
	*/
	public void closeConnection(Connection conn, RequestContext context)
	{
		try
		{
			// A null connection is accepted. Any close failure is logged rather than thrown, so an
			// exception already leaving the caller's try block still propagates.
			if( conn != null )conn.close();
		}
		catch( Exception e )
		{
			traceDebug( WpcpmetadataGenManager.class, "closeConnection", "error occured closing connection" );
			e.printStackTrace();
		}
	}

	/**
	 * Converts a row from a resultset into a Resource.
	 * @param	rs ResultSet
	 * @param	ids Set
	 * @param 	ctx RequestContext
	 * @return	Resource
	 */
	protected Resource convertResultRowToResource(ResultSet rs, Set ids, RequestContext ctx )
	{
		traceEntry(WpcpmetadataGenManager.class, "convertResultRowToResource", null );

		Resource resource = null;

		try
		{
			WpcpmetadataGen tmprc = null;
			// The id is read from position 17 because SELECT_SQL lists columns by property name,
			// and WPCPGUID falls between expirationDate (16) and keywords (18). If the select list
			// is reordered without renumbering the *_COLUMN constants, values are read into the
			// wrong setters.
			final String id = rs.getString( WPCPGUID_COLUMN );
			// The ids set is shared by every row of one query. A later row with a GUID already
			// seen yields null and the callers skip it, so only the first row per GUID becomes a
			// resource.
			if( !ids.contains(id) )
			{
				if( isTraceDebugEnabled() )
					traceDebug(WpcpmetadataGenManager.class, "convertResultRowToResource", "found new resource with id='" + id + "'" );

				tmprc = createResource(id);

				tmprc.put("ibmpersonalization:dyn.collection", getResourceCollectionName() );

				// Dates are read with getTimestamp, matching the TIMESTAMP type they are bound
				// with in add and sync.
				tmprc.setActivationDate(rs.getTimestamp( ACTIVATIONDATE_COLUMN ) );
				tmprc.setConfigField1(rs.getString( CONFIGFIELD1_COLUMN ) );
				tmprc.setConfigField10(rs.getString( CONFIGFIELD10_COLUMN ) );
				tmprc.setConfigField2(rs.getString( CONFIGFIELD2_COLUMN ) );
				tmprc.setConfigField3(rs.getString( CONFIGFIELD3_COLUMN ) );
				tmprc.setConfigField4(rs.getString( CONFIGFIELD4_COLUMN ) );
				tmprc.setConfigField5(rs.getString( CONFIGFIELD5_COLUMN ) );
				tmprc.setConfigField6(rs.getString( CONFIGFIELD6_COLUMN ) );
				tmprc.setConfigField7(rs.getString( CONFIGFIELD7_COLUMN ) );
				tmprc.setConfigField8(rs.getString( CONFIGFIELD8_COLUMN ) );
				tmprc.setConfigField9(rs.getString( CONFIGFIELD9_COLUMN ) );
				tmprc.setCreationDate(rs.getTimestamp( CREATIONDATE_COLUMN ) );
				tmprc.setCreator(rs.getString( CREATOR_COLUMN ) );
				tmprc.setDeleted(rs.getString( DELETED_COLUMN ) );
				tmprc.setDescription(rs.getString( DESCRIPTION_COLUMN ) );
				tmprc.setExpirationDate(rs.getTimestamp( EXPIRATIONDATE_COLUMN ) );
				tmprc.setKeywords(rs.getString( KEYWORDS_COLUMN ) );
				tmprc.setLanguage(rs.getString( LANGUAGE_COLUMN ) );
				tmprc.setLastModified(rs.getTimestamp( LASTMODIFIED_COLUMN ) );
				tmprc.setModifier(rs.getString( MODIFIER_COLUMN ) );
				tmprc.setProjectID(rs.getString( PROJECTID_COLUMN ) );
				tmprc.setResourceCollection(rs.getString( RESOURCECOLLECTION_COLUMN ) );
				tmprc.setTitle(rs.getString( TITLE_COLUMN ) );
				tmprc.setType(rs.getString( TYPE_COLUMN ) );
				tmprc.setVersionID(rs.getString( VERSIONID_COLUMN ) );
				tmprc.setWorkspace(rs.getString( WORKSPACE_COLUMN ) );
				// The id is recorded only after every column was read. A row that fails part way
				// with SQLException is therefore not marked as seen, and it returns null.
				ids.add(id);
			}
			resource = tmprc;
		}
		catch( SQLException e )
		{
			e.printStackTrace();
			resource = null;
		}

		traceExit( WpcpmetadataGenManager.class, "convertResultRowToResource", null );

		return resource;
	}

	/**
	 * Hook for subclasses to supply their own resource type; convertResultRowToResource fills in
	 * whatever this returns.
	 */
	protected WpcpmetadataGen createResource(String id) { return new WpcpmetadataGen(id); }

	public boolean areDynamicAttributesSupported() { return true; }

	/**
	 * Creates a Resource from a stream.
	 * @param	stream InputStreamReader
	 * @param	context not used
	 * @param	streamFormat The format of the stream
	 * @return	Resource
	 * @throws	CreateResourceFromStreamException
	 */
	public Resource createResourceFromStream(InputStreamReader stream, RequestContext context, String streamFormat)throws CreateResourceFromStreamException 
	{
		// The format name is compared case-sensitively here, while writeResourceToStream accepts
		// it in any case.
		if( streamFormat.equals(IBM_WCP_STREAM_FORMAT) )
		{
			final WpcpmetadataGen rc = (WpcpmetadataGen)XMLUtility.createResourceFromXML(stream,getClass().getClassLoader());

			// A null result from XMLUtility is returned as is, without the collection name.
			if( rc != null ) rc.put( "ibmpersonalization:dyn.collection", getResourceCollectionName() );

			return rc;
		}
		throw new CreateResourceFromStreamException( "Resource stream format not supported by this manager - " + streamFormat );
	}

	/**
	 * Creates Resources from a stream.
	 * @param	stream InputStreamReader
	 * @param	context not used
	 * @param	streamFormat The format of the stream
	 * @return	Enumeration
	 * @throws	CreateResourceFromStreamException
	 */
	public Enumeration createResourcesFromStream(InputStreamReader stream, RequestContext context, String streamFormat) throws CreateResourceFromStreamException
	{
		if( streamFormat.equals(IBM_WCP_STREAM_FORMAT) )
		{
			final Object[] resources = (Object[])XMLUtility.createResourcesFromXML(stream,getClass().getClassLoader());
			final Vector rv = new Vector();
			// A null array gives an empty enumeration. A null element is still added, without the
			// collection name.
			if( resources != null )
				for( int i=0; i<resources.length; i++ )
				{
					final WpcpmetadataGen rc = (WpcpmetadataGen)resources[i];

					if( rc != null ) rc.put( "ibmpersonalization:dyn.collection", getResourceCollectionName() );

					rv.addElement(rc);
				}
			return rv.elements();
		}
		throw new CreateResourceFromStreamException( "Resource stream format not supported by this manager - " + streamFormat );
	}

	/**
	 * Writes a resource to a stream in the specified format
	 * @param	stream OutputStreamWriter
	 * @param	resource Resource
	 * @param	context not used
	 * @param	streamFormat The format of the stream
	 * @throws	WriteResourceToStreamException
	 */
	public void writeResourceToStream(
		OutputStreamWriter stream,
		Resource resource,
		RequestContext context, 
		String streamFormat)throws WriteResourceToStreamException 
	{
		// Case-insensitive, so "ibmwcp" is accepted for writing a single resource but rejected by
		// the other three stream methods.
		if( streamFormat.equalsIgnoreCase(IBM_WCP_STREAM_FORMAT) )
		{
			XMLUtility.createXMLFromObject(
				resource, 
				stream );
			return;
		}
		throw new WriteResourceToStreamException( "Resource stream format not supported by this manager - " + streamFormat );
	}

	/**
	 * writes resources into a stream
	 * @param	stream OuputStreamWriter
	 * @param	resources Enumeration
	 * @param	context not used
	 * @param	streamFormat The format of the stream
	 * @throws	WriteResourceToStreamException
	 */
	public void writeResourcesToStream(
		OutputStreamWriter stream,
		Enumeration resources,
		RequestContext context,
		String streamFormat) throws WriteResourceToStreamException
	{
		if( streamFormat.equals(IBM_WCP_STREAM_FORMAT) )
		{
			final Vector v = new Vector();
			// The enumeration is drained into a Vector before writing, which leaves it exhausted
			// for the caller.
			while( resources.hasMoreElements() )
				v.addElement( 
					resources.nextElement() 
					);
			XMLUtility.createXMLFromObjects( 
				v, 
				stream );
			return;
		}
		throw new WriteResourceToStreamException( "Resource stream format not supported by this manager - " + streamFormat );
	}

	/**
	 * Returns the supported stream formats for resources managed by this manager.
	 * @return	String[]
	 */
	public String[] getSupportedStreamFormats() { return new String[] { IBM_WCP_STREAM_FORMAT }; }

	/**
	 * Initialize the table that stores objects of type WpcpmetadataGenManager. This method
	 * runs the create table statements returned by getInitSQLs; a table that
	 * already exists is not reported as an error.
	 *
	 * @param context The request context used to obtain the connection
	 */
	public void init( RequestContext context ) throws InitException
	{
		Connection cx = getConnection( context );
		// Errors are collected across all statements and thrown as one InitException, only after
		// the statement and connection are closed. A message from a single statement ends with
		// ";".
		String errors = "";
		if( cx != null )
		{
			Statement st = null;

			try
			{
				st = cx.createStatement();

				String[] theInitSQLs = getInitSQLs();

				// Each statement is attempted even when an earlier one failed.
				for( int j=0; j<theInitSQLs.length; j++ )
				{
					if( isTraceDebugEnabled() )
						traceDebug( WpcpmetadataGenManager.class, "init", "create table sql = " + theInitSQLs[j] );

					try
					{
						st.execute(theInitSQLs[j]);
					}
					catch (SQLException se)
					{
						// the table already exists
						if( DBPortability.normalizeErrorCode(se,getDBPortabilityVendorCode(cx)) == -601 )
							continue;
						se.printStackTrace();
						errors += se.getLocalizedMessage() + ";";
					}
				}
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
				errors += ex.getLocalizedMessage();
			}
			finally
			{
				try
				{
					if( st != null ) st.close();
				}
				catch( SQLException e )
				{
					e.printStackTrace();
				}
				// Closed with a null context, since closeConnection does not use it.
				closeConnection(cx, null);
				if( errors != null && errors.length() > 0 )
					throw new InitException(errors);
			}
		}
		else
		{
			final String msg = "connection is null in com.ibm.wcm.resources.gen.WpcpmetadataGenManager#init";
			traceDebug( WpcpmetadataGenManager.class, "init", msg );
			throw new InitException(msg);
		}
	}

	/**
	 * Returns the DBPortability vendor code for this connection.
	 */
	public int getDBPortabilityVendorCode(Connection connection){ try { return DBPortability.getDBCode(connection.getMetaData()); } catch (SQLException e) { return 1; } }

	/**
	 * Returns whether the trace entry exit information should be produced
	 * @return true if entry exit information should be produced
	 */
	protected boolean isTraceEntryEnabled() { return log.isEntryExitEnabled(); }

	/**
	* Produces Entry exit trace for class methods.
	*
	* @param clazz	The java class file that contains the method.
	* @param methodName	The method name being traced.
	* @param args	The array of argument objects passed to the method.
	*/
	protected void traceEntry(Class clazz, String methodName, Object[] args)
	{
		// Writes unconditionally. Some callers test isTraceEntryEnabled first, so their argument
		// array is built only when tracing is on.
		log.entering(clazz.getName(), methodName, args );
	}

	/**
	 * Produces Entry exit trace for class methods.
	 *
	 * @param	clazz	The java class file that contains the method.
	 * @param	methodName	The method name being traced.
	 * @param	rval	The return value the method is returning.
	 */
	protected void traceExit(Class clazz, String methodName, Object rval )
	{
		log.exiting(clazz.getName(), methodName, rval );
	}

	/**
	 * Returns whether the debug trace information should be produced
	 * @return	true if debug trace information should be produced
	*/
	protected boolean isTraceDebugEnabled()
	{
		return log.isDebugEnabled();
	}

	/**
	 * Produces debug trace for class methods.
	 *
	 * @param	clazz	the Java class file the message came from.
	 * @param	methodName	The name of the method the message came from.
	 * @param	msg The text of the debug message.
	*/
	protected void traceDebug(Class clazz, String methodName, String msg)
	{
		// clazz is not passed to the log; only the method name and the message are.
		log.debug( methodName, msg );
	}

}
