package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.advanced.cm.factory.Attributes;
import com.ibm.websphere.advanced.cm.factory.DataSourceFactory;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.EJSUtil;
import com.ibm.websphere.personalization.util.db.DBManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Maps multi-valued resource properties onto satellite tables that hold one row per value. It
 * rewrites queries written against property names into subqueries on those tables, and it reads
 * and replaces the stored values for one resource.
 */
public class MultiValueUtils implements java.io.Serializable {
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private static final Logger log = LogFactory.getLog(MultiValueUtils.class);

  /*
   * Indexes into a mapping row: property name from an MVSQL, property value
   * type, name of table holding the column, name of column on that table,
   * key column on that table, and optional resource column key.
   */
  private final int PROPERTYNAME = 0;
  private final int PROPERTYTYPE = 1;
  private final int COLUMNTABLENAME = 2;
  private final int COLUMNNAME = 3;
  private final int COLUMNKEY = 4;
  private final int RESOURCECOLUMNKEY = 5;

  /**
   * Row 0 of the mapping table describes the base table: its name, key column, resource id column
   * and, optionally, the key type at index 3. Rows 1 to numberofMultiValueColumns each describe
   * one property.
   */
  private final int BASETABLEINFO = 0;
  private final int BASETABLENAME = 0;
  private final int BASEKEY = 1;
  private final int RESOURCEID = 2;
  private final int BASEKEYTYPE = 3;

  private int numberofMultiValueColumns;
  private String[][] ColumnTableMap = null;
  private String[] PropertyNameToColumnName;

  private int[] ColumnType;
  /**
   * The order of these codes matters. Codes up to MAXSTRINGTYPE are treated as quoted, string-like
   * values; anything above it has its quotes stripped in converted queries. A new type code has to
   * be placed on the correct side of MAXSTRINGTYPE.
   */
  private final int STRING = 0;
  private final int DATE = 1;
  private final int TIME = 2;
  private final int TIMESTAMP = 3;
  private final int OTHER = 4;
  private final int MAXSTRINGTYPE = 4;

  private final int INTEGER = 5;
  private final int DECIMAL = 6;
  private final int FLOAT = 7;
  private final int DOUBLE = 8;
  private final int BLOB = 9;
  private final int SHORT = 10;

  private String basequery;
  /**
   * Field initializers run before the constructor body, so this capacity is always 0. The vector
   * grows as BuildBaseQueryString inserts into it.
   */
  protected Vector queries = new Vector(numberofMultiValueColumns);

  protected String userID;
  protected String password;
  protected String URL;
  protected String driver;
  protected String dataSourceName;
  protected DataSource ds = null;
  private static String osName = System.getProperty("os.name");

  /*
   * constructor arguments: an array of Strings, describing the mapping
   * between object properties and columns in databases, number of elements
   * in mapping table array.
   */

  /**
   * @param table
   *            MVSQL property, column map.
   * @param numberofMultiValueColumns
   *            number of property, column mappings.
   * @param userID
   *            user id to be used to connect to database.
   * @param password
   *            password to be used to connect to database
   * @param URL
   *            url of the database to connect to
   * @param driver
   *            driver to connect to datasource
   * @param dataSourceName
   *            name of the datasource to connect to
   */

  public MultiValueUtils(String[][] table, int numberofMultiValueColumns, String userID,
      String password, String URL, String driver, String dataSourceName) {
    /*
     * table contains the following: Property Name, Property Type, Column Data
     * Base Table, Column Name, Column mapped to object property,
     */

    if (log.isDebugEnabled()) {
      String output = "\nBase Table = " + table[0][BASETABLENAME] + "; Base Table Column = "
          + table[0][BASEKEY] + "; Resource ID Name = " + table[0][RESOURCEID];
      for (int i = 1; i <= numberofMultiValueColumns; i++) {
        output += "\nProperty Name = " + table[i][PROPERTYNAME] + "; Property Type = "
            + table[i][PROPERTYTYPE] + "; Multivalue Table Name = " + table[i][COLUMNTABLENAME]
            + "; Column Name = " + table[i][COLUMNNAME] + "; Base Column name to map to = "
            + table[i][COLUMNKEY];
        if (table[i].length > RESOURCECOLUMNKEY)
          output += "; Resource Column name to map to = " + table[i][RESOURCECOLUMNKEY];
      }

      log.debug("MultiValueUtils", "number of columns = " + numberofMultiValueColumns + output);
    }
    // The table must hold numberofMultiValueColumns + 1 rows, because row 0 is the base table
    // description and is not a property.
    this.numberofMultiValueColumns = numberofMultiValueColumns;
    ColumnTableMap = table;
    this.userID = userID;
    this.password = password;
    this.URL = URL;
    this.driver = driver;
    this.dataSourceName = dataSourceName;

    // build up the base query to look up values for the Columns.

    BuildBaseQueryString();

    // figure out the types of values on columns.

    ColumnType = new int[this.numberofMultiValueColumns + 1];

    // Index 0 is never set, so ColumnType[i] lines up with mapping row i.
    for (int i = 1; i < this.numberofMultiValueColumns + 1; i++)
      ColumnType[i] = getColumnType(ColumnTableMap[i][PROPERTYTYPE]);

    // link the property names with the column names.

    PropertyNameToColumnName = new String[this.numberofMultiValueColumns + 1];

    // Builds qualified names, for example a table RES_COLORS with column COLOR gives
    // "RES_COLORS.COLOR".
    for (int i = 1; i < this.numberofMultiValueColumns + 1; i++)
      PropertyNameToColumnName[i] = ColumnTableMap[i][COLUMNTABLENAME] + "."
          + ColumnTableMap[i][COLUMNNAME];

  }

  /**
   * Matching is case-insensitive and accepts either the short name or the full class name.
   * Unrecognized names map to OTHER, which counts as string-like. A null type name throws
   * NullPointerException.
   */
  protected int getColumnType(String columnType) {

    int columnTypeInt = STRING;

    if (columnType.equalsIgnoreCase("String") || columnType.equalsIgnoreCase("java.lang.String")) {
      columnTypeInt = STRING;
    } else if (columnType.equalsIgnoreCase("Integer")
               || columnType.equalsIgnoreCase("java.lang.Integer")) {
      columnTypeInt = INTEGER;
    } else if (columnType.equalsIgnoreCase("Decimal")
               || columnType.equalsIgnoreCase("java.math.BigDecimal")) {
      columnTypeInt = DECIMAL;
    } else if (columnType.equalsIgnoreCase("Float")
               || columnType.equalsIgnoreCase("java.lang.Float")) {
      columnTypeInt = FLOAT;
    } else if (columnType.equalsIgnoreCase("Blob") || columnType.equalsIgnoreCase("java.lang.Byte")) {
      columnTypeInt = BLOB;
    } else if (columnType.equalsIgnoreCase("Double")
               || columnType.equalsIgnoreCase("java.lang.Double")) {
      columnTypeInt = DOUBLE;
    } else if (columnType.equalsIgnoreCase("Date") || columnType.equalsIgnoreCase("java.sql.Date")) {
      columnTypeInt = DATE;
    } else if (columnType.equalsIgnoreCase("Time") || columnType.equalsIgnoreCase("java.sql.Time")) {
      columnTypeInt = TIME;
    } else if (columnType.equalsIgnoreCase("Timestamp")
               || columnType.equalsIgnoreCase("java.sql.Timestamp")) {
      columnTypeInt = TIMESTAMP;
    } else if (columnType.equalsIgnoreCase("Short")
               || columnType.equalsIgnoreCase("java.lang.Short")) {
      columnTypeInt = SHORT;
    } else {
      columnTypeInt = OTHER;
    }

    return columnTypeInt;
  }

  /**
   * @param SQLQuery
   *            query in MVSQL.
   */

  public Enumeration convertSQLtoMultiValue(String SQLQuery) {
    // Rewrites each comparison on a multi-valued property into a base-table column = ANY
    // (subquery), so the outer query still yields one row per resource. The returned enumeration
    // yields the rewritten query first, then the base table name, then each mapped table in the
    // order it was first matched.
    if (log.isEntryExitEnabled()) {
      log.entering(MultiValueUtils.class.getName(), "convertSQLtoMultiValue", new Object[] { SQLQuery });
    }

    // collect the tables referenced by the converted query.

    Vector properties = new Vector();

    properties.addElement(ColumnTableMap[0][BASETABLENAME]);

    int startpoint;

    /*
     * form predicate: ( ColumnTableMap[COLUMNKEY]=RESOURCE, 
     *  ColumnTableMap[COLUMNKEY]=RESOURCE, 
     * etc...
     */

    int nummultivaluecolumns = numberofMultiValueColumns;
    int i = 0;
    /*
     * find all multi value columns mentioned in the SQLQuery. We ultimately
     * want to swap the MVSQL column name with the appropriate base table
     * column name to look up them up. anything else will be swapped to
     * resource.resourceColumn = any(multi value mapping). This is so that
     * any SQL statements resulting from the input one will be a single row
     * per resource.
     */

    for (i = 1; i < nummultivaluecolumns + 1; i++) {

      String temp;
      int intemp;

      /*
       * within query, find all properties from this MVSQL that match the
       * column being pursued.
       */

      startpoint = 0;

      // This is a plain substring search, so a property name inside a longer word also matches.
      // intemp is relative to startpoint.
      while ((intemp = SQLQuery.substring(startpoint).indexOf(ColumnTableMap[i][PROPERTYNAME])) >= 0) {

        // is the multivalue mapped table not yet listed?

        if (!properties.contains(ColumnTableMap[i][COLUMNTABLENAME])) {
          properties.addElement(ColumnTableMap[i][COLUMNTABLENAME]);
        }

        /*
         * build up 'in' predicate, but first convert to value table with
         * resources vs. value table with values.
         */

        temp = SQLQuery.substring(startpoint + intemp);

        /*
         * get the token after the column name to get the comparison
         * operator. possible values of operators are: = > < between >= <=
         * ?
         */
        StringTokenizer st_SQL = new StringTokenizer(temp, " ", false);
        // The property name, the operator and the value must be separated by spaces, because the
        // tokenizer splits on single spaces only.
        String token = st_SQL.nextToken(); // skip past the base column
                                             // name.

        token = st_SQL.hasMoreTokens() ? st_SQL.nextToken() : null;
        // offset is the length of the fragment to replace. For IN and <MVALL> it runs through the
        // first ')'. Otherwise it runs to the end of the value token, for example "colors = 'red'"
        // gives 9 + 5 = 14.
        int offset = 0;
        boolean bMVALL = false;

        if (token != null) {

          // get size of operator to find value for comparison.
          if (token.equalsIgnoreCase("IN"))
            offset = temp.indexOf(")") + 1;
          else {
            if (token.equalsIgnoreCase("<MVALL>")) {
              bMVALL = true;
              offset = temp.indexOf(")") + 1;
            } else {
              token = st_SQL.hasMoreTokens() ? st_SQL.nextToken() : null; // get the next item which
                                            // should be what this is being
                                            // compared to.
              if (token != null) {

                offset = temp.indexOf(token) + token.length();
              }
            }

          }
        }

        // nothing to compare against, so leave this occurrence as it is.
        if (offset == 0) {
          startpoint += intemp + ColumnTableMap[i][PROPERTYNAME].length();
          continue;
        }

        // replace short query data with the appropriate multivalue set.
        String toMove = SQLQuery.substring(startpoint).substring(intemp,
            intemp + offset);

        // intemp and offset are converted from positions in the remaining text to positions in the
        // whole query.
        intemp += startpoint;
        offset += intemp;

        // Numeric and blob values lose their quotes, for example "qty = '5'" becomes "qty =  5 ".
        if (ColumnType[i] > MAXSTRINGTYPE) {
          // replace out quotes if not a string.
          toMove = toMove.replace('\'', ' ');

        }

        /*
         * find the multi-value query item. move it to the predicate
         * value table. move the multi value mapped database column to be
         * baseTable.baseKey In.
         */

        int toMoveStart = toMove.indexOf(ColumnTableMap[i][PROPERTYNAME]);
        // Swaps the property name for the qualified satellite column, for example "colors = 'red'"
        // becomes "RES_COLORS.COLOR = 'red'".
        String toMove1 = toMove.substring(0, toMoveStart);
        String toMove2 = toMove.substring(toMoveStart
            + ColumnTableMap[i][PROPERTYNAME].length());

        toMove = toMove1 + PropertyNameToColumnName[i] + toMove2;

        if (log.isDebugEnabled()) {
          log.debug("convertSQLtoMultiValue", "fragment to move is " + toMove);
        }

        // construct beginning of query. (basekey =any(

        String toReturn_SQL;

        // if a resource column is specified for this mapping, compare
        // against it instead of the base key column.
               
        String inquirycolumn = ColumnTableMap[BASETABLEINFO][BASEKEY]; 

        // A mapping row with a sixth entry joins on that base-table column instead of the base
        // key.
        if (ColumnTableMap[i].length > RESOURCECOLUMNKEY)
          inquirycolumn = ColumnTableMap[i][RESOURCECOLUMNKEY];

        // With base table RES and key ID this gives "RES.ID = ANY (select RES_COLORS.RES_ID from
        // RES_COLORS where RES_COLORS.COLOR = 'red') ".
        toReturn_SQL = SQLQuery.substring(0, intemp) + ColumnTableMap[BASETABLEINFO][BASETABLENAME]
                       + "." + inquirycolumn + " = ANY (";
        
        if (bMVALL) {
          // "colors <MVALL> ('red','blue')" yields one select per listed value joined by
          // INTERSECT, which keeps only the keys that have every value. Values may not contain
          // commas or parentheses.
          StringTokenizer t = new StringTokenizer(toMove.substring(toMove.indexOf("(") + 1), ",)",
              false);
          toReturn_SQL += "select " + ColumnTableMap[i][COLUMNTABLENAME] + "."
                          + ColumnTableMap[i][COLUMNKEY] + " from "
                          + ColumnTableMap[i][COLUMNTABLENAME]
                          + " where " + ColumnTableMap[i][COLUMNNAME] + " = " + t.nextToken();
          while (t.hasMoreTokens())
            toReturn_SQL += (" INTERSECT select " + ColumnTableMap[i][COLUMNTABLENAME] + "."
                             + ColumnTableMap[i][COLUMNKEY] + " from "
                             + ColumnTableMap[i][COLUMNTABLENAME]
                            + " where " + ColumnTableMap[i][COLUMNNAME] + " = " + t.nextToken());

          toReturn_SQL += ") ";
        } else {
          toReturn_SQL += "select " + ColumnTableMap[i][COLUMNTABLENAME] + "."
                      + ColumnTableMap[i][COLUMNKEY] + " from "
                      + ColumnTableMap[i][COLUMNTABLENAME] + " where " + toMove
                      + ") ";
        }

        // continue searching after the part just built up.
        startpoint = toReturn_SQL.length();

        /*
         * append the last part of the SQLQuery to the new part just built
         * up or the last time through a cycle.
         */
        toReturn_SQL += SQLQuery.substring(offset);

        // The search resumes after the inserted subquery, so the generated text is never scanned
        // again for the same property.
        SQLQuery = toReturn_SQL;

      }

    }

    // prepend the converted query to the front of the vector.

    properties.insertElementAt(SQLQuery, 0);

    if (log.isEntryExitEnabled()) {
      log.exiting(MultiValueUtils.class.getName(), "convertSQLtoMultiValue", SQLQuery);
    }

    return properties.elements();
  }

  /**
   * @param r
   *            resource to be updated
   * @param property
   *            property to have values inserted, deleted.
   * @param values
   *            values to be inserted.
   */

  public void assignMultiValueProperty(Resource r, String property, Vector values) {
    int i = 0;

    // See if the property is one of our multivalue columns.

    for (i = 1; i <= numberofMultiValueColumns; i++) {
      // If the property is not found, the loop ends with i = numberofMultiValueColumns + 1 and
      // nothing is changed.
      if (ColumnTableMap[i][PROPERTYNAME].equals(property))
        break;
    }

    // The property specified is one of our multi-valued properties.

    if (i <= numberofMultiValueColumns) {

      // Get column value that will be used to insert, delete values for
      // column specified.

      Object columnKey = getColumnKeyValue(r, i);

      // delete all entries/values mapped to this resource object's
      // columnKey property

      if (columnKey != null) {
        // This replaces the whole value set, since every existing row for the key is removed
        // before the new values are added. A null or empty vector leaves the property with no
        // rows.
        deleteMultiValueRows(i, columnKey);

        // insert values into the table specified by COLUMNTABLENAME.
        insertMultiValueRows(i, columnKey, values);
      }
    }
  }

  /**
   * @param r
   *            resource whose base table column value multivalue columns
   *            are correlated to.
   * @param columnnumber
   *            index of the multivalue column mapping.
   */

  protected Object getColumnKeyValue(Resource r, int columnnumber) {
    // By default the satellite rows are keyed by the resource id itself.
    Object columnKeyValue = r.getId();

    // we need to look up the value of the base table column to create
    // this crosstable relationship.

    if (ColumnTableMap[columnnumber].length > RESOURCECOLUMNKEY) {

      String inquirycolumn = ColumnTableMap[columnnumber][RESOURCECOLUMNKEY];

      // For example, "SELECT CODE FROM RES WHERE ( ID = ? )" finds the value of the resource
      // column for this resource.
      String toReturn_SQL = "SELECT " + inquirycolumn;

      toReturn_SQL += " FROM " + ColumnTableMap[BASETABLEINFO][BASETABLENAME];
      toReturn_SQL += " WHERE ( " + ColumnTableMap[BASETABLEINFO][BASEKEY] + " = ? )";
      String baseKeyType = "String";
      // Get the type of the base table column so the query parameter can
      // be properly bound.

      if (ColumnTableMap[BASETABLEINFO].length > BASEKEYTYPE) {
        // The key type comes from row 0, index 3, and defaults to "String".
        baseKeyType = ColumnTableMap[BASETABLEINFO][BASEKEYTYPE];
      }

      // now that we have built up the query, execute it to get the value.

      ResultSet rs_SQL = null;
      Connection con = null;
      con = getConnection();

      if (con == null) {
        columnKeyValue = null;
      } else {

        try {
          PreparedStatement stmt_SQL = con.prepareStatement(toReturn_SQL);
          setKeyParameter(stmt_SQL, 1, r.getId(), baseKeyType);
          rs_SQL = stmt_SQL.executeQuery();
          try {
            if (rs_SQL.next()) {
              columnKeyValue = rs_SQL.getObject(1);
            } else {
              // If there is no matching base row, null is returned and the caller skips both the
              // delete and the insert.
              columnKeyValue = null;
            }
          } catch (SQLException e) {
            columnKeyValue = null;
          }
        } catch (Exception e) {
          columnKeyValue = null;
          e.printStackTrace();
        } finally {
          try {
            if (rs_SQL != null)
              rs_SQL.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
          closeConnection(con);
        }
      }
    }

    return columnKeyValue;
  }

  protected void insertMultiValueRows(int columnnumber, Object columnKeyValue, Vector values) {

    // now that we have the property table, the property name, the value,
    // construct an insert statement.

    if ((values != null) && (values.size() > 0)) {

      // Table: COLUMNTABLENAME, Column:COLUMNKEY corresponding to
      // BASETABLENAME:BASEKEY.

      String toReturn_SQL = " INSERT INTO " + ColumnTableMap[columnnumber][COLUMNTABLENAME]
          + " ( ";

      toReturn_SQL += ColumnTableMap[columnnumber][COLUMNTABLENAME] + "." + ColumnTableMap[columnnumber][COLUMNKEY];

      // Column:COLUMNKEY corresponding to BASETABLENAME:BASEKEY.

      toReturn_SQL += ", ";

      // Table:COLUMNAME, Column:COLUMNTABLENAME, Value:RESOURCE.

      toReturn_SQL += ColumnTableMap[columnnumber][COLUMNTABLENAME] + "." + ColumnTableMap[columnnumber][COLUMNNAME];

      /*
       * Now that the query is built up. Try a bunch of inserts, using a
       * parameter opposed to the actual value itself.
       */
      toReturn_SQL += " ) VALUES ( ?, ? )";
      
      Connection con = getConnection();

      if (con == null) {
        ;
      } else {
        try {
          PreparedStatement stmt_SQL = con.prepareStatement(toReturn_SQL);

          // The key is bound once and reused for every insert, because only parameter 2 changes
          // between executions.
          stmt_SQL.setObject(1, columnKeyValue);

          // Each value becomes its own row. Duplicate values in the vector produce duplicate rows
          // unless the table rejects them.
          for (int i = 0; i < values.size(); i++) {
            stmt_SQL.setObject(2, values.elementAt(i));
            stmt_SQL.executeUpdate();
          }

        } catch (java.sql.SQLException e) {
          e.printStackTrace();
          throw new RuntimeException(e.toString());
        } finally {
          closeConnection(con);
        }
      }
    }
  }

  /*
   * generate and execute a query to remove all multivalue rows that refer to
   * a particular resource.
   */

  protected void deleteMultiValueRows(int columnnumber, Object columnKeyValue) {
    String toReturn_SQL = "DELETE FROM " + ColumnTableMap[columnnumber][COLUMNTABLENAME];

    // The key column is left unqualified here, unlike in the insert and select statements.
    toReturn_SQL += " WHERE ( " + ColumnTableMap[columnnumber][COLUMNKEY] + " = ? )";

    Connection con = getConnection();

    if (con == null) {
      ;
    } else {
      try {
        PreparedStatement stmt_SQL = con.prepareStatement(toReturn_SQL);
        stmt_SQL.setObject(1, columnKeyValue);
        stmt_SQL.executeUpdate();
      } catch (SQLException e) {
        e.printStackTrace();
        throw new RuntimeException(e.toString());
      } finally {
        closeConnection(con);
      }
    }
  }

  /**
   * This must stay in step with getColumnType, because setKeyParameter uses the two together.
   */
  protected int getSQLType(String columnType) {

    int columnTypeInt = java.sql.Types.VARCHAR;

    if (columnType.equalsIgnoreCase("String") || columnType.equalsIgnoreCase("java.lang.String")) {
      columnTypeInt = java.sql.Types.VARCHAR;
    } else if (columnType.equalsIgnoreCase("Integer")
               || columnType.equalsIgnoreCase("java.lang.Integer")) {
      columnTypeInt = java.sql.Types.INTEGER;
    } else if (columnType.equalsIgnoreCase("Decimal")
               || columnType.equalsIgnoreCase("java.math.BigDecimal")) {
      columnTypeInt = java.sql.Types.DECIMAL;
    } else if (columnType.equalsIgnoreCase("Float")
               || columnType.equalsIgnoreCase("java.lang.Float")) {
      columnTypeInt = java.sql.Types.FLOAT;
    } else if (columnType.equalsIgnoreCase("Blob") || columnType.equalsIgnoreCase("java.lang.Byte")) {
      columnTypeInt = java.sql.Types.BLOB;
    } else if (columnType.equalsIgnoreCase("Double")
               || columnType.equalsIgnoreCase("java.lang.Double")) {
      columnTypeInt = java.sql.Types.DOUBLE;
    } else if (columnType.equalsIgnoreCase("Date") || columnType.equalsIgnoreCase("java.sql.Date")) {
      columnTypeInt = java.sql.Types.DATE;
    } else if (columnType.equalsIgnoreCase("Time") || columnType.equalsIgnoreCase("java.sql.Time")) {
      columnTypeInt = java.sql.Types.TIME;
    } else if (columnType.equalsIgnoreCase("Timestamp") || columnType.equalsIgnoreCase("java.sql.Timestamp"))
      columnTypeInt = java.sql.Types.TIMESTAMP;
    else if (columnType.equalsIgnoreCase("Short") || columnType.equalsIgnoreCase("java.lang.Short"))
      columnTypeInt = java.sql.Types.SMALLINT;
    else
      columnTypeInt = java.sql.Types.OTHER;

    return columnTypeInt;
  }

  /**
   * @param r
   *            resource to fill in values based on its key in the base table.
   */

  public void fillinMultiValueProperties(MVResource r) {

    // construct queries based on property names to be resolved and ids
    // from base table.
    // Possible base column types are: string, numeric, OTHER
    String baseKeyType = "String";

    // obtain the base table key type.

    if (ColumnTableMap[BASETABLEINFO].length > BASEKEYTYPE) {
      baseKeyType = ColumnTableMap[BASETABLEINFO][BASEKEYTYPE];
    }

    int i;
    StringBuffer query;
    Vector readyQueries = new Vector();

    // queries[i] belongs to mapping row i + 1 and ColumnType[i + 1]. Each query ends in
    // "resourceId = " and needs only the "?" appended.
    for (i = 0; i < numberofMultiValueColumns; i++) {
      query = new StringBuffer(queries.elementAt(i).toString());
      query.append("?");

      if (log.isDebugEnabled()) {
        log.debug("fillinMultiValueProperties", query.toString());
      }
      readyQueries.insertElementAt(query.toString(), i);
    }

    ResultSet rs_SQL = null;
    Connection con = null;
    PreparedStatement stmt_SQL = null;

    con = getConnection();

    if (con == null) {
      return;
    } else {

      for (i = 0; i < numberofMultiValueColumns; i++) {
        try {
          stmt_SQL = con.prepareStatement(readyQueries.elementAt(i).toString());
          setKeyParameter(stmt_SQL, 1, r.getId(), baseKeyType);
          rs_SQL = stmt_SQL.executeQuery();

          try {
            while (rs_SQL.next()) {
              Object returnObject = rs_SQL.getObject(1);
              if (returnObject != null) {
                // Each cast only checks the driver's value against the declared type. A mismatch
                // throws ClassCastException, which drops the rest of that property's rows and
                // moves on to the next property. Null column values are never added.
                if (ColumnType[i + 1] == STRING)
                  returnObject = (String) returnObject;
                else if (ColumnType[i + 1] == INTEGER)
                  returnObject = (Integer) returnObject;
                else if (ColumnType[i + 1] == DECIMAL)
                  returnObject = (BigDecimal) returnObject;
                else if (ColumnType[i + 1] == FLOAT)
                  returnObject = (Float) returnObject;
                else if (ColumnType[i + 1] == DOUBLE)
                  returnObject = (Double) returnObject;
                else if (ColumnType[i + 1] == DATE)
                  returnObject = (Date) returnObject;
                else if (ColumnType[i + 1] == TIME)
                  returnObject = (Time) returnObject;
                else if (ColumnType[i + 1] == TIMESTAMP)
                  returnObject = (Timestamp) returnObject;
                else if (ColumnType[i + 1] == BLOB)
                  returnObject = (byte[]) returnObject;
                else if (ColumnType[i + 1] == SHORT)
                  returnObject = (Short) returnObject;
                else
                  returnObject = returnObject.toString();

                String propertyname = ColumnTableMap[i + 1][PROPERTYNAME];
                r.addMultiValuePropertyValue(propertyname, returnObject);
              }
            }

          } catch (SQLException e) {
            e.printStackTrace();
          }

        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            if (rs_SQL != null)
              rs_SQL.close();
            if (stmt_SQL != null)
              stmt_SQL.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    // A single connection serves every property query and is closed only here.
    closeConnection(con);
  }

  private void setKeyParameter(PreparedStatement stmt, int index, Object value, String keyType)
      throws SQLException {
    // String-like key types are bound as text, so id 42 becomes "42". Other types are bound with
    // their SQL type, for example "Integer" uses Types.INTEGER.
    if (getColumnType(keyType) <= MAXSTRINGTYPE)
      stmt.setString(index, String.valueOf(value));
    else
      stmt.setObject(index, value, getSQLType(keyType));
  }

  /**
   * BuildBaseQueryString
   * 
   * Build a SQL string that can be used to resolve the value of other column
   * table satellites for a particular key. Assume that queries will be formed
   * by tacking on a an appropriate ID column at the end of the query, ex. "aa
   * and cc = "
   */
  private void BuildBaseQueryString() {
    // query will select.
    basequery = "SELECT ";

    // With no mappings, queries stays empty.
    if (numberofMultiValueColumns <= 0)
      return;

    // for all multivalue columns.

    for (int i = 1; i < numberofMultiValueColumns + 1; i++) {
      // For example, "SELECT RES_COLORS.COLOR FROM RES, RES_COLORS WHERE RES.ID =
      // RES_COLORS.RES_ID AND RES.RESID = ".
      basequery = "SELECT " + ColumnTableMap[i][COLUMNTABLENAME] + "."
                  + ColumnTableMap[i][COLUMNNAME];
      basequery += " FROM " + ColumnTableMap[BASETABLEINFO][BASETABLENAME];
      basequery += ", " + ColumnTableMap[i][COLUMNTABLENAME];

      // base table column name to tie this to the key.

      String inquirycolumn = ColumnTableMap[BASETABLEINFO][BASEKEY]; 

      if (ColumnTableMap[i].length > RESOURCECOLUMNKEY)
        inquirycolumn = ColumnTableMap[i][RESOURCECOLUMNKEY];

      basequery += " WHERE " + ColumnTableMap[BASETABLEINFO][BASETABLENAME] + "."
                   + inquirycolumn + " = " + ColumnTableMap[i][COLUMNTABLENAME]
                   + "." + ColumnTableMap[i][COLUMNKEY];
      basequery += " AND " + ColumnTableMap[BASETABLEINFO][BASETABLENAME] + "."
                   + ColumnTableMap[BASETABLEINFO][RESOURCEID] + " = ";
      // The query is stored at i - 1, so queries is indexed from 0 while mapping rows start at 1.
      queries.insertElementAt(basequery, i - 1);

      if (log.isDebugEnabled()) {
        log.debug("BuildBaseQueryString", basequery);
      }

    }
  }

  /**
   * getConnection
   * 
   * Obtains a database connection using the information passed at
   * instantiation.
   * 
   * @return Connection
   */
  protected Connection getConnection() {
    Connection con = null;

    try {
      // The data source is looked up again on every call and replaces any earlier one held in ds.
      ds = (DataSource) EJSUtil.getObject(dataSourceName);
      con = ds.getConnection(userID, password);

    } catch (Throwable t) {

      // On OS/390 and z/OS there is no fallback.
      if (osName.equals("OS/390") || osName.equals("z/OS")) {
        t.printStackTrace();
        throw new RuntimeException(t.toString());
      } else {
        try {
          DataSourceFactory dsFactory = new DataSourceFactory();
          Attributes props = null;
          props = new Attributes();

          props.name = dataSourceName;
          String prefix = DBManager.getDataSourceContext();
          // The context prefix is removed, for example "jdbc/Pers" with prefix "jdbc/" becomes
          // "Pers".
          if (props.name.startsWith(prefix))
            props.name = props.name.substring(prefix.length());
          props.driver = driver;
          props.url = URL;

          ds = dsFactory.createJDBCDataSource(props);

          try {
            // A failed bind is ignored and the connection is still attempted on the unbound data
            // source.
            DataSourceFactory.bindDataSource(ds);
          } catch (NamingException ne) {
          }
          con = ds.getConnection(userID, password);
        } catch (Throwable e) {
          e.printStackTrace();
          throw new RuntimeException(e.toString());
        }
      }
    }

    // Any failure is printed and thrown to the caller.
    return con;

  }

  public void closeConnection(Connection con) {

    try {
      // A null connection is accepted, and close errors are printed rather than thrown.
      if (con != null) {
        con.close();
      }
    } catch (Exception e) {
      System.out.println("Error occurred in DatabaseConnection.close()");
      e.printStackTrace();
    }
  }
}
