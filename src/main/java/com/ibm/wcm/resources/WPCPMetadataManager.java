/*
 * Stores the WPCPMETADATA table's rows, 27 columns keyed by WPCPGUID, and links them to rows of
 * another base table through a mapper table whose name comes from the base table's name plus a
 * suffix. The class builds and caches SQL text for select, insert, update and delete, picks a
 * CREATE TABLE variant by database code during init, and produces join fragments: the ANSI LEFT
 * OUTER JOIN form, or a FROM list plus a WHERE form using the (+) marker. An optional
 * MetadataConnectionProvider supplies the connection, schema prefix, base table, key columns and
 * query callback; without one, the inherited connection and callback are used and no schema prefix
 * is added. A static per-prefix cache holds column lists, and a shared instance with no provider
 * turns result rows into WPCPMetadata objects for setMetaProperties.
 */
package com.ibm.wcm.resources;

import com.ibm.wcm.resources.gen.WpcpmetadataGenManager;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.InitException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.util.db.DBPortability;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.Value;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * WPCPMetadataManager is the database access manager for the <B>WPCPMetadata </B> class.  It provides SQL statement services for
 * generating database tables and creating, removing, updating, and selecting
 * rows within those tables.<p>
 */
public class WPCPMetadataManager extends WpcpmetadataGenManager {
  private static final String COPYRIGHT =
    "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
    "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or " +
    "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Used both as the table name and as the correlation name in the select. It is also spelled out
   * as the prefix of every *_TABLE_COLUMN_STRING constant below, so renaming the table means
   * changing those constants as well.
   */
  public static final String METADATA_TABLE_NAME = "WPCPMETADATA";

  private static final Logger log = LogFactory.getLog(WPCPMetadataManager.class);

  /**
   * Each metadata column has two constants. The bare name is used in CREATE TABLE and in the
   * mapper insert, and the WPCPMETADATA-qualified name is used to build the select column list in
   * getMetadataColumnList.
   */
  private static final String ACTIVATIONDATE_COLUMN_STRING = "WPCPACTIVATION";
  private static final String ACTIVATIONDATE_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPACTIVATION";

  // Config Fields
  private static final String CONFIGFIELD1_COLUMN_STRING = "WPCPCFGFLD1";
  private static final String CONFIGFIELD1_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD1";

  private static final String CONFIGFIELD10_COLUMN_STRING = "WPCPCFGFLD10";
  private static final String CONFIGFIELD10_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD10";

  private static final String CONFIGFIELD2_COLUMN_STRING = "WPCPCFGFLD2";
  private static final String CONFIGFIELD2_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD2";

  private static final String CONFIGFIELD3_COLUMN_STRING = "WPCPCFGFLD3";
  private static final String CONFIGFIELD3_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD3";

  private static final String CONFIGFIELD4_COLUMN_STRING = "WPCPCFGFLD4";
  private static final String CONFIGFIELD4_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD4";

  private static final String CONFIGFIELD5_COLUMN_STRING = "WPCPCFGFLD5";
  private static final String CONFIGFIELD5_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD5";

  private static final String CONFIGFIELD6_COLUMN_STRING = "WPCPCFGFLD6";
  private static final String CONFIGFIELD6_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD6";

  private static final String CONFIGFIELD7_COLUMN_STRING = "WPCPCFGFLD7";
  private static final String CONFIGFIELD7_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD7";

  private static final String CONFIGFIELD8_COLUMN_STRING = "WPCPCFGFLD8";
  private static final String CONFIGFIELD8_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD8";

  private static final String CONFIGFIELD9_COLUMN_STRING = "WPCPCFGFLD9";
  private static final String CONFIGFIELD9_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCFGFLD9";

  private static final String CREATIONDATE_COLUMN_STRING = "WPCPCREATIONDT";
  private static final String CREATIONDATE_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCREATIONDT";

  private static final String CREATOR_COLUMN_STRING = "WPCPCREATOR";
  private static final String CREATOR_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPCREATOR";

  private static final String DELETED_COLUMN_STRING = "WPCPDELETED";
  private static final String DELETED_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPDELETED";

  private static final String DESCRIPTION_COLUMN_STRING = "WPCPDESCRIPT";
  private static final String DESCRIPTION_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPDESCRIPT";

  private static final String EXPIRATIONDATE_COLUMN_STRING = "WPCPEXPIRATION";
  private static final String EXPIRATIONDATE_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPEXPIRATION";

  /**
   * Primary key of the metadata table. The same column name also appears in the mapper table,
   * where it links a base-table key to a metadata row in add and in both join forms.
   */
  public static final String WPCPGUID_COLUMN_STRING = "WPCPGUID";
  public static final String WPCPGUID_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPGUID";

  private static final String KEYWORDS_COLUMN_STRING = "WPCPKEYWORDS";
  private static final String KEYWORDS_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPKEYWORDS";

  private static final String LANGUAGE_COLUMN_STRING = "WPCPLANGUAGE";
  private static final String LANGUAGE_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPLANGUAGE";

  private static final String LASTMODIFIED_COLUMN_STRING = "WPCPLASTMODIFY";
  private static final String LASTMODIFIED_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPLASTMODIFY";

  private static final String MODIFIER_COLUMN_STRING = "WPCPMODIFIER";
  private static final String MODIFIER_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPMODIFIER";

  private static final String PROJECTID_COLUMN_STRING = "WPCPPROJECTID";
  public static final String PROJECTID_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPPROJECTID";

  private static final String RESOURCECOLLECTION_COLUMN_STRING = "WPCPRESOURCECOL";
  private static final String RESOURCECOLLECTION_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPRESOURCECOL";

  private static final String TITLE_COLUMN_STRING = "WPCPTITLE";
  private static final String TITLE_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPTITLE";

  private static final String TYPE_COLUMN_STRING = "WPCPTYPE";
  private static final String TYPE_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPTYPE";

  private static final String VERSIONID_COLUMN_STRING = "WPCPVERSIONID";
  private static final String VERSIONID_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPVERSIONID";

  private static final String WORKSPACE_COLUMN_STRING = "WPCPWORKSPACE";
  public static final String WORKSPACE_TABLE_COLUMN_STRING =
    "WPCPMETADATA.WPCPWORKSPACE";

  /**
   * Read on each call of formulateMapperTableName. It is public and not final, so assigning it
   * changes the mapper table name produced from then on by every instance, including the join
   * fragments and the add insert.
   */
  public static String METADATA_MAPPER_TABLE_SUFFIX = "_M";

  /**
   * Lazily built SQL caches, null until their getter first runs. Any schema prefix is baked in at
   * that first call, so a later change to the provider's schema name does not reach strings that
   * are already built.
   */
  protected String selectSQL;
  protected String deleteSQL;
  protected String insertSQL;
  protected String updateSQL;
  /**
   * May be null. In that case connections, closing and the callback come from the superclass,
   * getSchemaDot gives an empty prefix, add writes no mapper row, and the no-argument join getters
   * return an error marker string.
   */
  private MetadataConnectionProvider connectionProvider;

  /**
   * Shared by all instances and keyed by the schema-prefix string. The value for a given prefix is
   * built once and then reused.
   */
  private static transient Hashtable columnListCache;
  /**
   * Provider-less instance, created on first use by getInstance and used only by setMetaProperties
   * to convert rows.
   */
  private static transient WPCPMetadataManager instance;

  @Override
public String getSelectSQL() {
    // Built on the first call and then reused. With provider schema "CMS" this gives "SELECT
    // WPCPMETADATA.WPCPACTIVATION, …, WPCPMETADATA.WPCPGUID FROM CMS.WPCPMETADATA WPCPMETADATA ".
    if (selectSQL == null) {
      // The correlation name WPCPMETADATA lets the inherited WHERE clauses (WPCPMETADATA.col) and
      // the callback's columns name the table also when the provider gives a schema.
      selectSQL = "SELECT " + getMetadataColumnList("") + " FROM " + getSchemaDot() + METADATA_TABLE_NAME + " " + METADATA_TABLE_NAME + " ";
    }
    return selectSQL;
  }

  @Override
public String getDeleteSQL() {
    if (deleteSQL == null) {
      // Has no WHERE clause of its own and ends in a space, so any condition is appended to this
      // text.
      deleteSQL = "DELETE FROM " + getSchemaDot() + METADATA_TABLE_NAME + " ";
    }
    return deleteSQL;
  }

  @Override
public String getInsertSQL() {
    if (insertSQL == null) {
      // Names 27 columns and has 27 placeholders. Values must be bound in this column order, which
      // differs from getMetadataColumnList: here WPCPCFGFLD10 follows WPCPCFGFLD1, and WPCPGUID is
      // the 17th parameter.
      insertSQL = "INSERT INTO " +
                  getSchemaDot() + METADATA_TABLE_NAME +
                  " ( WPCPACTIVATION, WPCPCFGFLD1, WPCPCFGFLD10, WPCPCFGFLD2, WPCPCFGFLD3, WPCPCFGFLD4, WPCPCFGFLD5, WPCPCFGFLD6, WPCPCFGFLD7, WPCPCFGFLD8, WPCPCFGFLD9, WPCPCREATIONDT, WPCPCREATOR, WPCPDELETED, WPCPDESCRIPT, WPCPEXPIRATION, WPCPGUID, WPCPKEYWORDS, WPCPLANGUAGE, WPCPLASTMODIFY, WPCPMODIFIER, WPCPPROJECTID, WPCPRESOURCECOL, WPCPTITLE, WPCPTYPE, WPCPVERSIONID, WPCPWORKSPACE ) " +
                  "VALUES ( ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ?,  ? ) ";
    }
    return insertSQL;
  }

  @Override
public String getUpdateSQL() {
    if (updateSQL == null) {
      // The 26 SET placeholders come first and the GUID is the 27th parameter, in the WHERE
      // clause. The GUID itself is not among the updated columns, so an update cannot change a
      // row's key.
      updateSQL = "UPDATE " +
                  getSchemaDot() + METADATA_TABLE_NAME +
                  " SET WPCPACTIVATION = ?, WPCPCFGFLD1 = ?, WPCPCFGFLD10 = ?, WPCPCFGFLD2 = ?, WPCPCFGFLD3 = ?, WPCPCFGFLD4 = ?, WPCPCFGFLD5 = ?, WPCPCFGFLD6 = ?, WPCPCFGFLD7 = ?, WPCPCFGFLD8 = ?, WPCPCFGFLD9 = ?, WPCPCREATIONDT = ?, WPCPCREATOR = ?, WPCPDELETED = ?, WPCPDESCRIPT = ?, WPCPEXPIRATION = ?, WPCPKEYWORDS = ?, WPCPLANGUAGE = ?, WPCPLASTMODIFY = ?, WPCPMODIFIER = ?, WPCPPROJECTID = ?, WPCPRESOURCECOL = ?, WPCPTITLE = ?, WPCPTYPE = ?, WPCPVERSIONID = ?, WPCPWORKSPACE = ? " +
                  "WHERE ( WPCPGUID = ? ) ";
    }
    return updateSQL;
  }

  /**
   * Used only by getInstance. It leaves connectionProvider null, so that instance works with the
   * inherited connection and callback and with no schema prefix.
   */
  private WPCPMetadataManager() {
  }

  /**
   * A null provider is allowed. Every method that uses connectionProvider checks it for null
   * before calling it.
   */
  public WPCPMetadataManager(MetadataConnectionProvider connectionProvider) {
    this.connectionProvider = connectionProvider;
  }

  /**
   * Creates a row in DB for the specified metadata and the data join table,
   * if a connectionProvider exists.
   * @param resource Resource
   * @throws AddResourceException
   * @throws DuplicateResourceException
   */
  @Override
public void add(Resource resource, RequestContext context) throws AddResourceException, DuplicateResourceException {
    if (log.isEntryExitEnabled())
      log.entering(WPCPMetadataManager.class.getName(), "add");

    // The inherited add runs first. If it throws, the exception passes straight out and no mapper
    // row is written.
    super.add(resource, context);

    if (connectionProvider != null) {
      // The parent id is read from the resource's properties. When it is null, only a debug
      // message is logged and add still completes, leaving the metadata row with no link to a
      // base-table row.
      String parentResourceId = (String) resource.get("wcp.parentResourceId");
      if (parentResourceId != null) {
        // Because a provider is present at this point, the overridden getConnection takes the
        // connection from the provider.
        Connection connection = getConnection(context);
        if (connection != null) {

          PreparedStatement statement = null;

          try {
            WPCPMetadata metadata = (WPCPMetadata) resource;
            // The schema prefix goes in front of the stripped, shortened name. With schema "CMS"
            // and base table "CMS.NEWS", the mapper table is "CMS.NEWS_M".
            String mapperTableName = getSchemaDot() +
                formulateMapperTableName(connectionProvider.getBaseTableName());

            // The callback's buildValue renders the parent id, wrapped as a Value of type
            // "pzn.id", into SQL text. That text is placed directly in the statement, while the
            // GUID is bound as a parameter.
            String valueSql = connectionProvider.getMetadataCallback().
                buildValue(new Value(parentResourceId, "pzn.id"));

            // Only the first primary-key column of the base table receives a value. For a key
            // column "ID" this gives "INSERT INTO CMS.NEWS_M (WPCPGUID, ID) VALUES (?, <rendered
            // id>)", so any further key columns get the database defaults.
            String insertSql = "INSERT INTO " + mapperTableName + " (" + WPCPGUID_COLUMN_STRING +
                ", " + connectionProvider.getPrimaryKeyColumnNames()[0] + ") VALUES (?, " +
                valueSql + ")";

            statement = connection.prepareStatement(insertSql);
            statement.setString(1, metadata.getWPCPGuid());

            int rc = statement.executeUpdate();
            // Exactly one row must be inserted. Any other count is reported as an
            // AddResourceException.
            if (rc != 1) {
              if (log.isDebugEnabled())
                log.debug("add", "executeUpdate row count not equal to 1");
              throw new AddResourceException("executeUpdate row count not equal to 1");
            }
          } catch (SQLException e) {
            // Both SQL and query failures are rethrown as AddResourceException built from the
            // localized message alone.
            throw new AddResourceException(e.getLocalizedMessage());
          } catch (QueryException e) {
            e.printStackTrace();
            throw new AddResourceException(e.getLocalizedMessage());
          } finally {
            // On every path, including the throws above, the statement is closed first and then
            // the connection is handed back through closeConnection.
            try {
              if (statement != null)
                statement.close();
            } catch (SQLException e) {
              e.printStackTrace();
            }
            closeConnection(connection, context);
          }
        } else if (log.isDebugEnabled()) {
          log.debug("add", "connection is null");
        }
      } else if (log.isDebugEnabled()) {
        log.debug("add", "Warning: metadata mapping table entry will not be created."
                  + "  Resource id is null for metadata = " + resource);
      }
    }

    if (log.isEntryExitEnabled())
      log.exiting(WPCPMetadataManager.class.getName(), "add");
  }

  /**
   * Formulates the mapper table name using the metadata mapper suffix,
   * "_M", from the variable METADATA_MAPPER_TABLE_SUFFIX.  Any schema prefix
   * (everything up to the last ".") is stripped from the base table name.
   * If the remaining name is longer than thirteen characters, only its first
   * thirteen characters are kept before the suffix is appended; otherwise
   * the suffix is appended to the whole name.
   * @param baseTableName String
   * @return String
   */
  public String formulateMapperTableName(String baseTableName) {
    String mapperTableName = stripColumnPrefix(baseTableName);
    // Example: base "SCHEMA.MYVERYLONGTABLENAME" is stripped to 19 characters, cut to
    // "MYVERYLONGTAB", and becomes "MYVERYLONGTAB_M". Base "NEWS" becomes "NEWS_M". Two base
    // tables whose stripped names share their first 13 characters therefore map to the same mapper
    // table.
    if (mapperTableName.length() > 13) {
      mapperTableName = mapperTableName.substring(0, 13) + METADATA_MAPPER_TABLE_SUFFIX;
    } else {
      mapperTableName = mapperTableName + METADATA_MAPPER_TABLE_SUFFIX;
    }

    return mapperTableName;
  }

  /**
   * Keeps only the text after the last dot, so "A.B.C" gives "C" and a name with no dot is
   * returned unchanged. The argument must be non-null.
   */
  private static String stripColumnPrefix(String columnName) {
    int dotPosition = columnName.lastIndexOf(".");
    if (dotPosition >= 0)
      columnName = columnName.substring(dotPosition + 1);
    return columnName;
  }

  /**
   * Copies the inherited static property-to-column and property-to-type maps into the caller's
   * maps, prefixing each key so that key k becomes "wpcpmetadata.k". An existing entry with the
   * same prefixed key is overwritten.
   */
  public static void addMetadataProperties(Map columnMap, Map typeMap) {

    Iterator columnEntries = getPropertyColumnMap().entrySet().iterator();
    while (columnEntries.hasNext()) {
      Map.Entry entry = (Map.Entry) columnEntries.next();
      columnMap.put("wpcpmetadata." +
                    entry.getKey(), entry.getValue());
    }

    Iterator typeEntries = getPropertyTypeMap().entrySet().iterator();
    while (typeEntries.hasNext()) {
      Map.Entry entry = (Map.Entry) typeEntries.next();
      typeMap.put("wpcpmetadata." + entry.getKey(), entry.getValue());
    }
  }

  /**
   * Returns the join syntax necessary to pick up the {@link WPCPMetadata}
   * attributes from the metadata tables.
   */
  public String getJoinSyntax() {
    // Needs the provider for the base table and key columns. Without one it returns an error
    // marker instead of throwing, and that marker would end up inside any SQL built from it.
    if (connectionProvider != null)
      return getJoinSyntax(connectionProvider.getBaseTableName(),
                           connectionProvider.getPrimaryKeyColumnNames());
    else
      return " <error>MetadataConnectionProvider required on WPCPMetadataManager instance</error> ";
  }

  /**
   * Returns the join syntax necessary to pick up the {@link WPCPMetadata}
   * attributes from the metadata tables.
   *
   * @param baseTableName - the base table that contains the <MCSVal .../>
   * @param primaryKeyColumnNames - an array of column names representing the
   *   primary key for the base table.
   */
  public String getJoinSyntax(String baseTableName, String[] primaryKeyColumnNames) {
    // Uses the ANSI form without the PATH condition.
    StringBuffer out = new StringBuffer();
    getJoinSyntax(baseTableName, primaryKeyColumnNames, false, out);
    return out.toString();
  }

  /**
   * Example with no schema, base "NEWS" and key "ID": " LEFT OUTER JOIN NEWS_M ON (
   * NEWS_M.ID=NEWS.ID ) LEFT OUTER JOIN WPCPMETADATA ON ( WPCPMETADATA.WPCPGUID=NEWS_M.WPCPGUID )
   * ". The mapper table must have columns with the same names as the base table's key columns.
   */
  public void getJoinSyntax(String baseTableName,
                            String[] primaryKeyColumnNames,
                            boolean insertPath,
                            StringBuffer out) {
    // The mapper name is built from the stripped base name, but the key columns below are
    // qualified with baseTableName exactly as passed. A schema-qualified base name therefore stays
    // qualified inside the ON clause.
    String mapper_table_name = getSchemaDot() + formulateMapperTableName(baseTableName);
    String metadata_table_name = getSchemaDot() + METADATA_TABLE_NAME;

    out.append(" LEFT OUTER JOIN ").append(mapper_table_name)
        .append(" ON ( ");

    // Adds one equality per key column, joined by AND. The array should hold at least one name;
    // otherwise the ON clause has no condition unless insertPath adds one.
    for (int i = 0; i < primaryKeyColumnNames.length; i++) {
      if (i != 0) {
        out.append(" AND ");
      }
      out.append(mapper_table_name)
          .append(".").append(primaryKeyColumnNames[i])
          .append("=").append(baseTableName).append(".").append(primaryKeyColumnNames[i]);
    }

    // Optionally join the mapper table on the PATH column as well
    if (insertPath) {
      // Both the base table and the mapper table must then have a PATH column.
      out.append(" AND ")
          .append(mapper_table_name)
          .append(".").append("PATH")
          .append("=").append(baseTableName)
          .append(".").append("PATH");
    }

    out.append(" )");
    // The second outer join reaches the metadata row through the mapper's GUID. Base rows without
    // metadata still appear, with null metadata columns, and convertResultRowToResource returns
    // null for them because their WPCPGUID is null.
    out.append(" LEFT OUTER JOIN ").append(metadata_table_name)
        .append(" ON ( ")
        .append(metadata_table_name)
        .append(".").append(WPCPGUID_COLUMN_STRING)
        .append("=").append(mapper_table_name)
        .append(".").append(WPCPGUID_COLUMN_STRING)
        .append(" ) ");
  }

  /**
   * Returns the outer join syntax necessary to pick up the {@link WPCPMetadata}
   * attributes from the metadata tables for use in the WHERE clause.
   */
  public String getWhereJoinSyntax() {
    // Same provider requirement and error marker as getJoinSyntax.
    if (connectionProvider != null) {
      return getWhereJoinSyntax(connectionProvider.getBaseTableName(),
                                connectionProvider.getPrimaryKeyColumnNames());
    } else {
      return " <error>MetadataConnectionProvider required on WPCPMetadataManager instance</error> ";
    }
  }

  /**
   * Returns the outer join syntax necessary to pick up the {@link WPCPMetadata}
   * attributes from the metadata tables for use in the WHERE clause.
   *
   * @param baseTableName - the base table that contains the <MCSVal .../>
   * @param primaryKeyColumnNames - an array of column names representing the
   *   primary key for the base table.
   */
  public String getWhereJoinSyntax(String baseTableName, String[] primaryKeyColumnNames) {
    // Uses the WHERE form without the PATH condition.
    StringBuffer out = new StringBuffer();
    getWhereJoinSyntax(baseTableName, primaryKeyColumnNames, false, out);
    return out.toString();
  }

  /**
   * Example with no schema, base "NEWS" and key "ID": "NEWS.ID=NEWS_M.ID(+) AND
   * NEWS_M.WPCPGUID=WPCPMETADATA.WPCPGUID(+)". The caller supplies any AND before it and lists the
   * tables in FROM, for instance with getMetadataTableList.
   */
  public void getWhereJoinSyntax(String baseTableName,
                                 String[] primaryKeyColumnNames,
                                 boolean insertPath,
                                 StringBuffer out) {
    String mapper_table_name = getSchemaDot() + formulateMapperTableName(baseTableName);
    String metadata_table_name = getSchemaDot() + METADATA_TABLE_NAME;

    for (int i = 0; i < primaryKeyColumnNames.length; i++) {
      if (i != 0) {
        out.append(" AND ");
      }
      // The (+) marker goes on the mapper side, which makes the mapper row optional for each base
      // row, as the LEFT OUTER JOIN does in the ANSI form.
      out.append(baseTableName).append(".").append(primaryKeyColumnNames[i])
          .append("=").append(mapper_table_name)
          .append(".").append(primaryKeyColumnNames[i]).append("(+)");
    }

    // Optionally join the mapper table on the PATH column as well
    if (insertPath) {
      out.append(" AND ")
          .append(baseTableName)
          .append(".").append("PATH")
          .append("=").append(mapper_table_name)
          .append(".").append("PATH")
          .append("(+)");
    }

    // This condition always begins with " AND ". With an empty key array and no PATH condition,
    // the whole fragment therefore starts with AND.
    out.append(" AND ")
        .append(mapper_table_name)
        .append(".").append(WPCPGUID_COLUMN_STRING)
        .append("=").append(metadata_table_name)
        .append(".").append(WPCPGUID_COLUMN_STRING)
        .append("(+)");
  }

  /**
   * Gives the FROM-list entries matching getWhereJoinSyntax. With schema "CMS" and base "NEWS" the
   * result is " CMS.NEWS_M, CMS.WPCPMETADATA ", with no leading comma.
   */
  public String getMetadataTableList(String baseTableName) {
    StringBuffer temp = new StringBuffer();
    getMetadataTableList(baseTableName, temp);
    return temp.toString();
  }

  public void getMetadataTableList(String baseTableName, StringBuffer out) {
    out.append(" ").append(getSchemaDot())
        .append(formulateMapperTableName(baseTableName))
        .append(", ").append(getSchemaDot())
        .append(METADATA_TABLE_NAME).append(" ");
  }

  /**
   * Uses this instance's schema prefix. getSelectSQL passes an empty prefix instead, because it
   * relies on the correlation name.
   */
  public String getMetadataColumnList() {
    return getMetadataColumnList(getSchemaDot());
  }

  /**
   * Creates the shared table the first time it is needed.
   */
  private static Map getColumnListCache() {
    if (columnListCache == null)
      columnListCache = new Hashtable();
    return columnListCache;
  }

  /**
   * A null prefix is treated as an empty one. With "CMS." each entry reads like
   * "CMS.WPCPMETADATA.WPCPACTIVATION". The result is cached under the prefix string, so later
   * calls with the same prefix return the stored text.
   */
  protected static String getMetadataColumnList(String schemaDot) {
    if (schemaDot == null)
      schemaDot = "";

    String cached = (String) getColumnListCache().get(schemaDot);
    if (cached != null)
      return cached;

    StringBuffer out = new StringBuffer();

    // Lists 27 columns, with WPCPGUID last. This order differs from the insert and update order,
    // so rows are read by column name, as convertResultRowToResource does, and not by position.
    out.append(schemaDot).append(ACTIVATIONDATE_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD1_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD2_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD3_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD4_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD5_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD6_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD7_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD8_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD9_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CONFIGFIELD10_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CREATIONDATE_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(CREATOR_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(DELETED_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(DESCRIPTION_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(EXPIRATIONDATE_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(KEYWORDS_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(LANGUAGE_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(LASTMODIFIED_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(MODIFIER_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(PROJECTID_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(RESOURCECOLLECTION_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(TITLE_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(TYPE_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(VERSIONID_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(WORKSPACE_TABLE_COLUMN_STRING).append(", ")
        .append(schemaDot).append(WPCPGUID_TABLE_COLUMN_STRING)
        ;

    String columnList = out.toString();
    getColumnListCache().put(schemaDot, columnList);
    return columnList;

  }

  /**
   * Created on first use and then reused. Because it has no provider, its conversions use the
   * inherited callback and collection name and no schema.
   */
  private static WPCPMetadataManager getInstance() {
    if (instance == null)
      instance = new WPCPMetadataManager();
    return instance;
  }

  /**
   * obj must be a ResultSet positioned on a row with the metadata columns. A fresh id set is
   * passed on each call, so a row is skipped only when its WPCPGUID is null or reading fails; in
   * those cases the resource is left unchanged. Otherwise the metadata is stored under the key
   * "WPCPMETADATA".
   */
  public static void setMetaProperties(Object obj, Resource resource, RequestContext context) {
    Resource metaData = null;
    metaData = getInstance().convertResultRowToResource((ResultSet) obj, new HashSet(), context);
    if (metaData != null) {
      resource.put("WPCPMETADATA", metaData);
    } else if (log.isDebugEnabled()) {
      log.debug("setMetaProperties", "metadata is null for resource with id=" + resource.getId());
    }
  }

  @Override
  protected Resource convertResultRowToResource(ResultSet rs, Set resultIds,
      RequestContext context) {
    if (log.isEntryExitEnabled())
      log.entering(WPCPMetadataManager.class.getName(), "convertResultRowToResource");

    Resource metadata = null;
    String resourceId = null;
    try {
      // Reads columns by their bare names, so the select must expose them under those labels; both
      // the select list and the join forms do this.
      resourceId = rs.getString("WPCPGUID");
      // Returns null for a row whose GUID is null, such as an unmatched outer-join row, or whose
      // GUID was already seen in resultIds. This is how repeated join rows for the same metadata
      // collapse into one resource.
      if ((resourceId != null) && !resultIds.contains(resourceId)) {
        if (log.isDebugEnabled())
          log.debug("convertResultRowToResource",
              "found new resource with id='" + resourceId + "'");
        // Builds the resource from the GUID, tags it with the collection name, and copies every
        // column through its setter, with the four date columns read as timestamps. The two reset
        // calls each come after their setter, so those flags end up false once the row is loaded.
        // The GUID is added to resultIds only after all reads succeed.
        metadata = new WPCPMetadata(resourceId);

        ((WPCPMetadata) metadata).put("ibmpersonalization:dyn.collection", getResourceCollectionName());

        ((WPCPMetadata) metadata).setActivationDate(rs.getTimestamp("WPCPACTIVATION"));
        ((WPCPMetadata) metadata).setConfigField1(rs.getString("WPCPCFGFLD1"));
        ((WPCPMetadata) metadata).setConfigField10(rs.getString("WPCPCFGFLD10"));
        ((WPCPMetadata) metadata).setConfigField2(rs.getString("WPCPCFGFLD2"));
        ((WPCPMetadata) metadata).setConfigField3(rs.getString("WPCPCFGFLD3"));
        ((WPCPMetadata) metadata).setConfigField4(rs.getString("WPCPCFGFLD4"));
        ((WPCPMetadata) metadata).setConfigField5(rs.getString("WPCPCFGFLD5"));
        ((WPCPMetadata) metadata).setConfigField6(rs.getString("WPCPCFGFLD6"));
        ((WPCPMetadata) metadata).setConfigField7(rs.getString("WPCPCFGFLD7"));
        ((WPCPMetadata) metadata).setConfigField8(rs.getString("WPCPCFGFLD8"));
        ((WPCPMetadata) metadata).setConfigField9(rs.getString("WPCPCFGFLD9"));
        ((WPCPMetadata) metadata).setCreationDate(rs.getTimestamp("WPCPCREATIONDT"));
        ((WPCPMetadata) metadata).setCreator(rs.getString("WPCPCREATOR"));
        ((WPCPMetadata) metadata).setDeleted(rs.getString("WPCPDELETED"));
        ((WPCPMetadata) metadata).setDescription(rs.getString("WPCPDESCRIPT"));
        ((WPCPMetadata) metadata).setExpirationDate(rs.getTimestamp("WPCPEXPIRATION"));
        ((WPCPMetadata) metadata).setKeywords(rs.getString("WPCPKEYWORDS"));
        ((WPCPMetadata) metadata).setLanguage(rs.getString("WPCPLANGUAGE"));
        ((WPCPMetadata) metadata).setLastModified(rs.getTimestamp("WPCPLASTMODIFY"));
        ((WPCPMetadata) metadata).resetLastModifiedFlag(false);
        ((WPCPMetadata) metadata).setModifier(rs.getString("WPCPMODIFIER"));
        ((WPCPMetadata) metadata).resetModifierFlag(false);
        ((WPCPMetadata) metadata).setProjectID(rs.getString("WPCPPROJECTID"));
        ((WPCPMetadata) metadata).setResourceCollection(rs.getString("WPCPRESOURCECOL"));
        ((WPCPMetadata) metadata).setTitle(rs.getString("WPCPTITLE"));
        ((WPCPMetadata) metadata).setType(rs.getString("WPCPTYPE"));
        ((WPCPMetadata) metadata).setVersionID(rs.getString("WPCPVERSIONID"));
        ((WPCPMetadata) metadata).setWorkspace(rs.getString("WPCPWORKSPACE"));

        // Add the resourceId to the result ids so we don't get duplicates.
        resultIds.add(resourceId);
      }

    } catch (SQLException se) {
      // A failed read is reported as null, so callers treat it like a row without metadata. The
      // GUID is not added to resultIds in that case.
      se.printStackTrace();
      metadata = null;
    }
    if (log.isEntryExitEnabled())
      log.exiting(WPCPMetadataManager.class.getName(), "convertResultRowToResource");
    return metadata;
  }

  /**
   * A provider schema of "CMS" gives "CMS.". A null, empty or all-blank name, or no provider at
   * all, gives "". A non-blank name is used untrimmed.
   */
  protected String getSchemaDot() {
    String schema = null;

    if (connectionProvider != null) {
      String name = connectionProvider.getMetadataSchemaName();
      if ((name != null) && (name.trim().length() > 0))
        schema = name + ".";
      else
        schema = "";
    } else {
      schema = "";
    }
    return schema;
  }

  @Override
  protected Connection getConnection(RequestContext context) {
    // If the provider returns something other than a Connection, the cast below throws
    // ClassCastException; the debug message is logged only when debug logging is on.
    if (connectionProvider != null) {
      Object con = connectionProvider.getMetadataConnection(context);
      if ((!(con instanceof Connection)) && log.isDebugEnabled())
        log.debug("getConnection", "MetadataConnectionProvider did not return a java.sql.Connection");
      return (Connection) con;
    } else
      return super.getConnection(context);
  }

  @Override
  public void closeConnection(Connection con, RequestContext context) {
    // Connections taken from the provider go back to the provider, and the others go to the
    // superclass, matching where getConnection got them.
    if (connectionProvider != null)
      connectionProvider.closeMetadataConnection(con, context);
    else
      super.closeConnection(con, context);
  }

  @Override
  public void init(RequestContext context) throws InitException {

    // Runs the CREATE TABLE statement for this database, ignores "already exists" errors so init
    // can run again, and gathers every other error into one InitException.
    Connection connection = getConnection(context);

    String errorMsgs = "";

    if (connection != null) {

      Statement statement = null;

      try {
        statement = connection.createStatement();
        // getInitSQLs picks the statements from the connection's database code.
        String[] initSQLs = getInitSQLs(connection);
        for (int i = 0; i < initSQLs.length; i++) {
          if (log.isDebugEnabled())
            log.debug("init", "com.ibm.wcm.resources.WPCPMetadataManager#init - create table sql = " + initSQLs[i]);
          // Each statement has its own try, so one failure is recorded and the loop goes on to the
          // next statement.
          try {
            statement.execute(initSQLs[i]);
          } catch (SQLException se) {
            // -601: the table already exists
            if (DBPortability.normalizeErrorCode(
                se, getDBPortabilityVendorCode(connection)) != -601) {
              se.printStackTrace();
              errorMsgs = errorMsgs + se.getLocalizedMessage() + ";";
            }
          }
        }
      } catch (Throwable e) {
        // Failures outside the loop, such as createStatement or getInitSQLs, are added without a
        // separating semicolon.
        e.printStackTrace();
        errorMsgs = errorMsgs + e.getLocalizedMessage();
      } finally {
        try {
          if (statement != null)
            statement.close();
        } catch (SQLException se) {
          se.printStackTrace();
        }
        // The statement and the connection are released before the InitException is thrown from
        // this finally block, so a failed init still hands the connection back.
        closeConnection(connection, null);
        if (errorMsgs != null && errorMsgs.length() > 0)
          throw new InitException(errorMsgs);
      }

    } else if (log.isDebugEnabled()) {
      // A null connection creates no table and raises no exception.
      log.debug("init", "connection is null");
    }

  }

  public String[] getInitSQLs(Connection connection) throws SQLException {
    String[] initSQL = null;

    // getDBCode derives the code from the connection's database metadata.
    int sGlobal = DBPortability.getDBCode(connection.getMetaData());

    // Codes 4, 5, 7 and 8 select the DATE, DATETIME, NVARCHAR-with-DATETIME and DATETIME YEAR TO
    // FRACTION(5) variants. Any other code gets the TIMESTAMP variant. Each branch yields exactly
    // one statement.
    switch (sGlobal) {
      case 4:
        initSQL = new String[] {getCreateTableDateSQL()};
        break;
      case 5:
        initSQL = new String[] {getCreateTableDatetimeSQL()};
        break;
      case 7:
        initSQL = new String[] {getCreateTableNationalCharSQL()};
        break;
      case 8:
        initSQL = new String[] {getCreateTableInformixSQL()};
        break;
      default:
        initSQL = new String[] {getCreateTableTimestampSQL()};
    }

    return initSQL;

  }

  /**
   * Date variant: the four date columns are DATE. WPCPGUID VARCHAR(64) is the primary key, and
   * WPCPRESOURCECOL VARCHAR(129) is the only other NOT NULL column.
   */
  private String getCreateTableDateSQL() {
    StringBuffer out = new StringBuffer();
    out.append("CREATE TABLE ").append(getSchemaDot()).append(METADATA_TABLE_NAME).append(" ")
        .append("(")
        .append(CONFIGFIELD9_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD8_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD7_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD6_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD5_COLUMN_STRING + " VARCHAR(100), ")
        .append(MODIFIER_COLUMN_STRING + " VARCHAR(128), ")
        .append(TYPE_COLUMN_STRING + " VARCHAR(64), ")
        .append(CONFIGFIELD4_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD3_COLUMN_STRING + " VARCHAR(100), ")
        .append(VERSIONID_COLUMN_STRING + " VARCHAR(255), ")
        .append(CONFIGFIELD2_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD1_COLUMN_STRING + " VARCHAR(100), ")
        .append(CREATOR_COLUMN_STRING + " VARCHAR(128), ")
        .append(CREATIONDATE_COLUMN_STRING + " DATE, ")
        .append(DELETED_COLUMN_STRING + " CHAR(1), ")
        .append(ACTIVATIONDATE_COLUMN_STRING + " DATE, ")
        .append(PROJECTID_COLUMN_STRING + " VARCHAR(32), ")
        .append(LASTMODIFIED_COLUMN_STRING + " DATE, ")
        .append(KEYWORDS_COLUMN_STRING + " VARCHAR(512), ")
        .append(EXPIRATIONDATE_COLUMN_STRING + " DATE, ")
        .append(WPCPGUID_COLUMN_STRING + " VARCHAR(64) NOT NULL, ")
        .append(TITLE_COLUMN_STRING + " VARCHAR(128), ")
        .append(WORKSPACE_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD10_COLUMN_STRING + " VARCHAR(100), ")
        .append(LANGUAGE_COLUMN_STRING + " VARCHAR(32), ")
        .append(RESOURCECOLLECTION_COLUMN_STRING + " VARCHAR(129) NOT NULL, ")
        .append(DESCRIPTION_COLUMN_STRING + " VARCHAR(500), ")
        .append("PRIMARY KEY ( ")
        .append(WPCPGUID_COLUMN_STRING)
        .append(" ) )")
        ;
    return out.toString();
  }

  /**
   * Same layout as the DATE variant, but the four date columns are DATETIME.
   */
  private String getCreateTableDatetimeSQL() {
    StringBuffer out = new StringBuffer();
    out.append("CREATE TABLE ").append(getSchemaDot()).append(METADATA_TABLE_NAME).append(" ")
        .append("(")
        .append(CONFIGFIELD9_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD8_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD7_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD6_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD5_COLUMN_STRING + " VARCHAR(100), ")
        .append(MODIFIER_COLUMN_STRING + " VARCHAR(128), ")
        .append(TYPE_COLUMN_STRING + " VARCHAR(64), ")
        .append(CONFIGFIELD4_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD3_COLUMN_STRING + " VARCHAR(100), ")
        .append(VERSIONID_COLUMN_STRING + " VARCHAR(255), ")
        .append(CONFIGFIELD2_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD1_COLUMN_STRING + " VARCHAR(100), ")
        .append(CREATOR_COLUMN_STRING + " VARCHAR(128), ")
        .append(CREATIONDATE_COLUMN_STRING + " DATETIME, ")
        .append(DELETED_COLUMN_STRING + " CHAR(1), ")
        .append(ACTIVATIONDATE_COLUMN_STRING + " DATETIME, ")
        .append(PROJECTID_COLUMN_STRING + " VARCHAR(32), ")
        .append(LASTMODIFIED_COLUMN_STRING + " DATETIME, ")
        .append(KEYWORDS_COLUMN_STRING + " VARCHAR(512), ")
        .append(EXPIRATIONDATE_COLUMN_STRING + " DATETIME, ")
        .append(WPCPGUID_COLUMN_STRING + " VARCHAR(64) NOT NULL, ")
        .append(TITLE_COLUMN_STRING + " VARCHAR(128), ")
        .append(WORKSPACE_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD10_COLUMN_STRING + " VARCHAR(100), ")
        .append(LANGUAGE_COLUMN_STRING + " VARCHAR(32), ")
        .append(RESOURCECOLLECTION_COLUMN_STRING + " VARCHAR(129) NOT NULL, ")
        .append(DESCRIPTION_COLUMN_STRING + " VARCHAR(500), ")
        .append("PRIMARY KEY ( ")
        .append(WPCPGUID_COLUMN_STRING)
        .append(" ) )")
        ;
    return out.toString();
  }

  /**
   * Text columns are NVARCHAR, but WPCPVERSIONID, WPCPPROJECTID, WPCPGUID, WPCPWORKSPACE and
   * WPCPRESOURCECOL stay VARCHAR. The date columns are DATETIME.
   */
  private String getCreateTableNationalCharSQL() {
    StringBuffer out = new StringBuffer();
    out.append("CREATE TABLE ").append(getSchemaDot()).append(METADATA_TABLE_NAME).append(" ")
        .append("(")
        .append(CONFIGFIELD9_COLUMN_STRING + " NVARCHAR(100), ")
        .append(CONFIGFIELD8_COLUMN_STRING + " NVARCHAR(100), ")
        .append(CONFIGFIELD7_COLUMN_STRING + " NVARCHAR(100), ")
        .append(CONFIGFIELD6_COLUMN_STRING + " NVARCHAR(100), ")
        .append(CONFIGFIELD5_COLUMN_STRING + " NVARCHAR(100), ")
        .append(MODIFIER_COLUMN_STRING + " NVARCHAR(128), ")
        .append(TYPE_COLUMN_STRING + " NVARCHAR(64), ")
        .append(CONFIGFIELD4_COLUMN_STRING + " NVARCHAR(100), ")
        .append(CONFIGFIELD3_COLUMN_STRING + " NVARCHAR(100), ")
        .append(VERSIONID_COLUMN_STRING + " VARCHAR(255), ")
        .append(CONFIGFIELD2_COLUMN_STRING + " NVARCHAR(100), ")
        .append(CONFIGFIELD1_COLUMN_STRING + " NVARCHAR(100), ")
        .append(CREATOR_COLUMN_STRING + " NVARCHAR(128), ")
        .append(CREATIONDATE_COLUMN_STRING + " DATETIME, ")
        .append(DELETED_COLUMN_STRING + " CHAR(1), ")
        .append(ACTIVATIONDATE_COLUMN_STRING + " DATETIME, ")
        .append(PROJECTID_COLUMN_STRING + " VARCHAR(32), ")
        .append(LASTMODIFIED_COLUMN_STRING + " DATETIME, ")
        .append(KEYWORDS_COLUMN_STRING + " NVARCHAR(512), ")
        .append(EXPIRATIONDATE_COLUMN_STRING + " DATETIME, ")
        .append(WPCPGUID_COLUMN_STRING + " VARCHAR(64) NOT NULL, ")
        .append(TITLE_COLUMN_STRING + " NVARCHAR(128), ")
        .append(WORKSPACE_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD10_COLUMN_STRING + " NVARCHAR(100), ")
        .append(LANGUAGE_COLUMN_STRING + " NVARCHAR(32), ")
        .append(RESOURCECOLLECTION_COLUMN_STRING + " VARCHAR(129) NOT NULL, ")
        .append(DESCRIPTION_COLUMN_STRING + " NVARCHAR(500), ")
        .append("PRIMARY KEY ( ")
        .append(WPCPGUID_COLUMN_STRING)
        .append(" ) )")
        ;
    return out.toString();
  }

  /**
   * The default variant, used for any database code not matched in getInitSQLs. The date columns
   * are TIMESTAMP.
   */
  private String getCreateTableTimestampSQL() {
    StringBuffer out = new StringBuffer();
    out.append("CREATE TABLE ").append(getSchemaDot()).append(METADATA_TABLE_NAME).append(" ")
        .append("(")
        .append(CONFIGFIELD9_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD8_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD7_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD6_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD5_COLUMN_STRING + " VARCHAR(100), ")
        .append(MODIFIER_COLUMN_STRING + " VARCHAR(128), ")
        .append(TYPE_COLUMN_STRING + " VARCHAR(64), ")
        .append(CONFIGFIELD4_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD3_COLUMN_STRING + " VARCHAR(100), ")
        .append(VERSIONID_COLUMN_STRING + " VARCHAR(255), ")
        .append(CONFIGFIELD2_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD1_COLUMN_STRING + " VARCHAR(100), ")
        .append(CREATOR_COLUMN_STRING + " VARCHAR(128), ")
        .append(CREATIONDATE_COLUMN_STRING + " TIMESTAMP, ")
        .append(DELETED_COLUMN_STRING + " CHAR(1), ")
        .append(ACTIVATIONDATE_COLUMN_STRING + " TIMESTAMP, ")
        .append(PROJECTID_COLUMN_STRING + " VARCHAR(32), ")
        .append(LASTMODIFIED_COLUMN_STRING + " TIMESTAMP, ")
        .append(KEYWORDS_COLUMN_STRING + " VARCHAR(512), ")
        .append(EXPIRATIONDATE_COLUMN_STRING + " TIMESTAMP, ")
        .append(WPCPGUID_COLUMN_STRING + " VARCHAR(64) NOT NULL, ")
        .append(TITLE_COLUMN_STRING + " VARCHAR(128), ")
        .append(WORKSPACE_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD10_COLUMN_STRING + " VARCHAR(100), ")
        .append(LANGUAGE_COLUMN_STRING + " VARCHAR(32), ")
        .append(RESOURCECOLLECTION_COLUMN_STRING + " VARCHAR(129) NOT NULL, ")
        .append(DESCRIPTION_COLUMN_STRING + " VARCHAR(500), ")
        .append("PRIMARY KEY ( ")
        .append(WPCPGUID_COLUMN_STRING)
        .append(" ) )")
        ;
    return out.toString();
  }

  /**
   * The date columns are DATETIME YEAR TO FRACTION(5), and WPCPKEYWORDS and WPCPDESCRIPT shrink to
   * VARCHAR(255), from 512 and 500 in the other variants.
   */
  private String getCreateTableInformixSQL() {
    StringBuffer out = new StringBuffer();
    out.append("CREATE TABLE ").append(getSchemaDot()).append(METADATA_TABLE_NAME).append(" ")
        .append("(")
        .append(CONFIGFIELD9_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD8_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD7_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD6_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD5_COLUMN_STRING + " VARCHAR(100), ")
        .append(MODIFIER_COLUMN_STRING + " VARCHAR(128), ")
        .append(TYPE_COLUMN_STRING + " VARCHAR(64), ")
        .append(CONFIGFIELD4_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD3_COLUMN_STRING + " VARCHAR(100), ")
        .append(VERSIONID_COLUMN_STRING + " VARCHAR(255), ")
        .append(CONFIGFIELD2_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD1_COLUMN_STRING + " VARCHAR(100), ")
        .append(CREATOR_COLUMN_STRING + " VARCHAR(128), ")
        .append(CREATIONDATE_COLUMN_STRING + " DATETIME YEAR TO FRACTION(5), ")
        .append(DELETED_COLUMN_STRING + " CHAR(1), ")
        .append(ACTIVATIONDATE_COLUMN_STRING + " DATETIME YEAR TO FRACTION(5), ")
        .append(PROJECTID_COLUMN_STRING + " VARCHAR(32), ")
        .append(LASTMODIFIED_COLUMN_STRING + " DATETIME YEAR TO FRACTION(5), ")
        .append(KEYWORDS_COLUMN_STRING + " VARCHAR(255), ")
        .append(EXPIRATIONDATE_COLUMN_STRING + " DATETIME YEAR TO FRACTION(5), ")
        .append(WPCPGUID_COLUMN_STRING + " VARCHAR(64) NOT NULL, ")
        .append(TITLE_COLUMN_STRING + " VARCHAR(128), ")
        .append(WORKSPACE_COLUMN_STRING + " VARCHAR(100), ")
        .append(CONFIGFIELD10_COLUMN_STRING + " VARCHAR(100), ")
        .append(LANGUAGE_COLUMN_STRING + " VARCHAR(32), ")
        .append(RESOURCECOLLECTION_COLUMN_STRING + " VARCHAR(129) NOT NULL, ")
        .append(DESCRIPTION_COLUMN_STRING + " VARCHAR(255), ")
        .append("PRIMARY KEY ( ")
        .append(WPCPGUID_COLUMN_STRING)
        .append(" ) )")
        ;
    return out.toString();
  }

  /**
   * The provider's metadata callback takes precedence; add uses the same callback to render the
   * parent id.
   */
  @Override
  public ISelectQueryCallback getCallback() {
    if (connectionProvider != null) {
      return connectionProvider.getMetadataCallback();
    }
    return super.getCallback();
  }

  /**
   * Holds 1 until initDBCode reads a real code from a connection.
   */
  protected int dbCode = 1;
  protected boolean dbCodeInited = false;

  /**
   * Double-checked under this instance's lock, so the code is read at most once successfully. If
   * reading throws, the error is printed, dbCodeInited stays false, and the next call tries again.
   */
  protected void initDBCode(Connection currConnection) {
    if (!dbCodeInited) {
      synchronized (this) {
        if (!dbCodeInited) {
          try {
            dbCode = DBPortability.getDBCode(currConnection.getMetaData());

            if (currConnection != null) {
              dbCode = DBPortability.getDBCode(currConnection.getMetaData());
              dbCodeInited = true;
            } else {
              traceDebug(WPCPMetadataManager.class,
                "initDBCode", "connection is null");
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  public int getDBPortabilityVendorCode(Connection con) {
    // init calls this to normalize SQL error codes. Only the connection passed on the first
    // successful call decides the code for the life of the instance.
    initDBCode(con);
    return dbCode;
  }
}
