/*
 * Turns a JDBC product name into an integer vendor code, and maps vendor-specific SQLException
 * codes onto three DB2-style values: -803 for a duplicate key, -601 for a table that already
 * exists and -204 for a missing table. A caller gets a vendor code from getDBCode and passes it to
 * normalizeErrorCode, then compares the result against the three constants. Unrecognized product
 * names are treated as DB2_NT, and unrecognized error codes pass through unchanged.
 */
package com.ibm.websphere.personalization.util.db;

import com.ibm.wcm.utils.Logger;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class DBPortability {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, (C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final String copyright = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n© Copyright Example Corp.  2001, 2002";

    
    /**
     * The values are not in declaration order. getDBCode never returns UNKNOWN, because its last
     * branch returns DB2_NT.
     */
    public static final int UNKNOWN = 0;
    public static final int DB2_NT = 1;
    public static final int DB2_AS400 = 2;
    public static final int INSTANTDB = 3;
    public static final int DB2_AIX = 9;
    public static final int DB2_SUN = 10;
    public static final int DB2_HPUX = 11;
   public static final int ORACLE = 4;
    public static final int SYBASE = 5;
    public static final int DB2_CONNECT = 6;
    public static final int MICROSOFT_SQLSERVER = 7;
    public static final int INFORMIX = 8;
    public static final int CLOUDSCAPE = 12;
    
    /**
     * Every vendor branch of normalizeErrorCode reports the three recognized conditions with these
     * DB2 values.
     */
    public static final int DUPLICATE_KEY_ERROR_CODE = -803;
    public static final int TABLE_ALREADY_EXISTS_ERROR_CODE = -601;
    public static final int TABLE_DOES_NOT_EXIST_ERROR_CODE = -204;
    
    /**
     * Works in two passes: it matches the upper-cased product name to a vendor string, then maps
     * that string to one of the int constants.
     */
    public static int getDBCode(DatabaseMetaData dbmd) throws SQLException {
        String dbProductName = null, vendorName = null;
        dbProductName = dbmd.getDatabaseProductName();
        if (Logger.isTraceEnabled(Logger.L3)) {
            Logger.trace(Logger.L3, DBPortability.class.getName(), "getDBCode", dbProductName);
        }

        // A null product name is replaced so the comparisons below cannot fail; it then matches no
        // vendor and ends as DB2_NT.
        if (dbProductName == null)
            dbProductName = "";

        // Upper-casing makes matching case-insensitive. Most names must match exactly, so
        // "DB2/LINUX" ends as UNKNOWN. Only SQL Server, Informix and DB2J/Cloudscape/Derby match by
        // substring, after the exact checks. So "DB2" itself is DB2_CONNECT, while "DB2J" reaches
        // the Cloudscape check.
        String dbPN = dbProductName.toUpperCase();

        if (dbPN.equals("INSTANTDB"))
            vendorName = "INSTANTDB";

        else if (dbPN.equals("DB2/NT"))
            vendorName = "DB2/NT";

        else if (dbPN.equals("DB2/SUN"))
            vendorName = "DB2/SUN";

        else if (dbPN.equals("DB2/6000"))
            vendorName = "DB2/AIX";

        else if (dbPN.equals("DB2/HPUX"))
            vendorName = "DB2/HPUX";

        else if (dbPN.equals("DB2 UDB FOR AS/400")
                || dbPN.toUpperCase().equals("DB2/400 SQL"))
            vendorName = "DB2/AS400";

        else if (dbPN.equals("ORACLE"))
            vendorName = "ORACLE";

        else if (dbPN.equals("SYBASE SQL SERVER"))
            vendorName = "SYBASE";

       else if (dbPN.equals("DB2"))
            vendorName = "DB2/CONNECT";

        else if (dbPN.indexOf("MICROSOFT SQL SERVER") != -1)
            vendorName = "MICROSOFT_SQLSERVER";

        else if (dbPN.indexOf("INFORMIX") != -1)
            vendorName = "INFORMIX";

        else if (dbPN.indexOf("DB2J") != -1 || dbPN.indexOf("CLOUDSCAPE") != -1 || dbPN.indexOf("DERBY") != -1)
            vendorName = "CLOUDSCAPE";

        else
            vendorName = "UNKNOWN";

        // Example: a product name of "Microsoft SQL Server" becomes "MICROSOFT SQL SERVER",
        // matches by substring and yields MICROSOFT_SQLSERVER, which is 7.
        if (vendorName.equals("DB2/NT")) {
            return DB2_NT;
        } else if (vendorName.equals("INSTANTDB")) {
            return INSTANTDB;
        } else if (vendorName.equals("DB2/SUN")) {
            return DB2_SUN;
        } else if (vendorName.equals("DB2/AIX")) {
            return DB2_AIX;
        } else if (vendorName.equals("DB2/HPUX")) {
            return DB2_HPUX;
        } else if (vendorName.equals("DB2/AS400")) {
            return DB2_AS400;
        } else if (vendorName.equals("ORACLE")) {
            return ORACLE;
        } else if (vendorName.equals("SYBASE")) {
            return SYBASE;
        } else if (vendorName.equals("DB2/CONNECT")) {
            return DB2_CONNECT;
        } else if (vendorName.equals("MICROSOFT_SQLSERVER")) {
            return MICROSOFT_SQLSERVER;
        } else if (vendorName.equals("INFORMIX")) {
            return INFORMIX;
        } else if (vendorName.equals("CLOUDSCAPE")) {
            return CLOUDSCAPE;
        } else {

            // Default to DB2/NT
            return DB2_NT;
        }
    }

    // Maps vendor specific error codes onto the DB2 codes used by this class
    public static int normalizeErrorCode(SQLException e, int vendorCode) {
        if (Logger.isTraceEnabled(Logger.L3)) {
            Logger.trace(Logger.L3, DBPortability.class.getName(), "normalizeErrorCode", "vendorCode=" + vendorCode + ";errorCode=" + e.getErrorCode() + ";sqlState=" + e.getSQLState() + ";message=" + e.getMessage()
                    + ";class=" + e.getClass().getName());
        }
        // Every branch below assigns ret, so the starting 0 is never returned as such. Example:
        // for ORACLE with error code 942, the Oracle branch returns -204.
        int ret = 0;
        int errorCode = e.getErrorCode();
        // vendorCode is meant to be a getDBCode result; DB2_AS400, DB2_CONNECT, INSTANTDB and
        // UNKNOWN have no case and fall to the default, which uses the DB2 mapping.
        switch (vendorCode) {
        case DBPortability.DB2_HPUX:
        case DBPortability.DB2_SUN:
        case DBPortability.DB2_AIX:
        case DBPortability.DB2_NT:
            // The DB2 codes already equal the constants, so this mapping leaves them unchanged;
            // any other code also passes through.
            switch (errorCode) {
            case -803:
                ret = DUPLICATE_KEY_ERROR_CODE;
                break;
            case -204:
                ret = TABLE_DOES_NOT_EXIST_ERROR_CODE;
                break;
            case -601:
                ret = TABLE_ALREADY_EXISTS_ERROR_CODE;
                break;
            default:
                ret = errorCode;
            }
            break;
        case DBPortability.CLOUDSCAPE:
            // Cloudscape and Derby are matched on SQLSTATE rather than the vendor error code,
            // after trimming surrounding spaces; a null SQLSTATE returns the raw error code.
            String sqlState = e.getSQLState();
            if (sqlState != null) {
                String trimSqlState = sqlState.trim();
                if (trimSqlState.equals("01504") || trimSqlState.equals("23500") || trimSqlState.equals("23505") || trimSqlState.equals("23L01") || trimSqlState.equals("42X33") || trimSqlState.equals("X0R0Y"))
                    ret = DUPLICATE_KEY_ERROR_CODE;
                else if (trimSqlState.equals("42X05") || trimSqlState.equals("X0X05")) {
                    ret = TABLE_DOES_NOT_EXIST_ERROR_CODE;
                } else if (trimSqlState.equals("X0Y32") || errorCode == 20000) {
                    ret = TABLE_ALREADY_EXISTS_ERROR_CODE;
                } else {
                    ret = errorCode;
                }
            } else {
                ret = errorCode;
            }
            break;
        case DBPortability.SYBASE:
            // Sybase: 2601 is a duplicate key, 3701 and 208 a missing table, and 2714 a table that
            // exists.
            switch (errorCode) {
            case 2601:
                ret = DUPLICATE_KEY_ERROR_CODE;
                break;
            case 3701:
            case 208:
                ret = TABLE_DOES_NOT_EXIST_ERROR_CODE;
                break;
            case 2714:
                ret = TABLE_ALREADY_EXISTS_ERROR_CODE;
                break;
            default:
                ret = errorCode;
            }
            break;
        case DBPortability.MICROSOFT_SQLSERVER:
            // SQL Server: 4902, 208 and 3701 mean a missing table, 2627 a duplicate key and 2714 a
            // table that exists.
            switch (errorCode) {
            case 4902:
            case 208:
            case 3701:
                ret = TABLE_DOES_NOT_EXIST_ERROR_CODE;
                break;
            case 2627:
                ret = DUPLICATE_KEY_ERROR_CODE;
                break;
            case 2714:
                ret = TABLE_ALREADY_EXISTS_ERROR_CODE;
                break;
            default:
                ret = errorCode;
            }
            break;
        case DBPortability.ORACLE:
            // Oracle reports positive codes; for example, code 1 becomes -803, 942 becomes -204
            // and 955 becomes -601.
            switch (errorCode) {
            case 942:
                ret = TABLE_DOES_NOT_EXIST_ERROR_CODE;
                break;
            case 1:
                ret = DUPLICATE_KEY_ERROR_CODE;
                break;
            case 955:
                ret = TABLE_ALREADY_EXISTS_ERROR_CODE;
                break;
            default:
                ret = errorCode;
            }
            break;
        case DBPortability.INFORMIX:
            // Informix: -310 becomes -601, -268 becomes -803 and -206 becomes -204.
            switch (errorCode) {
            case -310:
                ret = TABLE_ALREADY_EXISTS_ERROR_CODE;
                break;
            case -268:
                ret = DUPLICATE_KEY_ERROR_CODE;
                break;
            case -206:
                ret = TABLE_DOES_NOT_EXIST_ERROR_CODE;
                break;
            default:
                ret = errorCode;
            }
            break;
           default:
            // Any other vendor code uses the same mapping as the DB2 platforms above.
            switch (errorCode) {
            case -803:
                ret = DUPLICATE_KEY_ERROR_CODE;
                break;
            case -204:
                ret = TABLE_DOES_NOT_EXIST_ERROR_CODE;
                break;
            case -601:
                ret = TABLE_ALREADY_EXISTS_ERROR_CODE;
                break;
            default:
                ret = errorCode;
            }
        }
        return ret;
    }
}
