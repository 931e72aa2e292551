/*
 * Checks that DBPortability turns the product name reported by JDBC metadata into a vendor code,
 * and turns vendor-specific SQLExceptions into its shared error codes. The metadata comes from a
 * dynamic proxy, so no database connection is involved.
 */
package com.ibm.websphere.personalization.util.db;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DBPortabilityTest {

    /**
     * Every call except getDatabaseProductName answers null, so getDBCode may read only the name;
     * a metadata method with a primitive result would throw NullPointerException when it unboxes
     * that null.
     */
    private static DatabaseMetaData product(String name) {
        return (DatabaseMetaData) Proxy.newProxyInstance(DBPortabilityTest.class.getClassLoader(),
                new Class<?>[] {DatabaseMetaData.class},
                (proxy, method, args) -> method.getName().equals("getDatabaseProductName") ? name : null);
    }

    @Test
    void productNamesMapToVendorCodes() throws SQLException {
        assertEquals(DBPortability.ORACLE, DBPortability.getDBCode(product("Oracle")));
        assertEquals(DBPortability.DB2_CONNECT, DBPortability.getDBCode(product("DB2")));
        assertEquals(DBPortability.DB2_AS400, DBPortability.getDBCode(product("DB2/400 SQL")));
        assertEquals(DBPortability.MICROSOFT_SQLSERVER, DBPortability.getDBCode(product("Microsoft SQL Server 2019")));
        assertEquals(DBPortability.CLOUDSCAPE, DBPortability.getDBCode(product("DB2j")));
        assertEquals(DBPortability.CLOUDSCAPE, DBPortability.getDBCode(product("Apache Derby")));
        // An unlisted DB2 variant and a null name both come out as DB2_NT.
        assertEquals(DBPortability.DB2_NT, DBPortability.getDBCode(product("DB2/LINUX")));
        assertEquals(DBPortability.DB2_NT, DBPortability.getDBCode(product(null)));
    }

    @Test
    void vendorErrorsNormalizeToDb2Codes() {
        // All three Cloudscape errors carry the same vendor code, 30000, so only the SQLState
        // tells them apart.
        assertEquals(DBPortability.DUPLICATE_KEY_ERROR_CODE,
                DBPortability.normalizeErrorCode(new SQLException("dup", "23505", 30000), DBPortability.CLOUDSCAPE));
        assertEquals(DBPortability.TABLE_DOES_NOT_EXIST_ERROR_CODE,
                DBPortability.normalizeErrorCode(new SQLException("gone", "42X05", 30000), DBPortability.CLOUDSCAPE));
        assertEquals(DBPortability.TABLE_ALREADY_EXISTS_ERROR_CODE,
                DBPortability.normalizeErrorCode(new SQLException("exists", "X0Y32", 30000), DBPortability.CLOUDSCAPE));
        assertEquals(DBPortability.TABLE_DOES_NOT_EXIST_ERROR_CODE,
                DBPortability.normalizeErrorCode(new SQLException("gone", "S0002", 3701), DBPortability.SYBASE));
        // For DB2_NT the vendor code comes back unchanged; with no SQLState, as in the next case,
        // an unmapped code also passes through.
        assertEquals(-803, DBPortability.normalizeErrorCode(new SQLException("dup", "23505", -803), DBPortability.DB2_NT));
        assertEquals(42, DBPortability.normalizeErrorCode(new SQLException("other", null, 42), DBPortability.CLOUDSCAPE));
    }
}
