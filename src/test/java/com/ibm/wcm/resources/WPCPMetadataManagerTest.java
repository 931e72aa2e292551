/*
 * Exercises WPCPMetadataManager against an in-memory Derby database that the test supplies through
 * NewsProvider, which opens a fresh connection on each request and records the connections still
 * open. The single test must run its steps in order because each one relies on rows left by the
 * one before. It runs init twice, creates the mapper table itself, adds items, and looks them up
 * by GUID, property and query. It then syncs, deletes, exports and re-imports them. The final
 * assertions check that each connection the manager obtained was returned through
 * closeMetadataConnection, and that none was returned when it was not open.
 */
package com.ibm.wcm.resources;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.query.base.*;
import com.ibm.websphere.query.callbacks.CloudscapeSqlSelectQueryCallback;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.*;

import org.junit.jupiter.api.Test;

/**
 * Content metadata through WPCPMetadataManager with a MetadataConnectionProvider that the caller hands in:
 * its connections, its schema and base table, its query callback.
 */
class WPCPMetadataManagerTest {

    /** A content collection's provider: table CMS.NEWS keyed by ID, metadata in schema CMS. */
    static class NewsProvider implements MetadataConnectionProvider {
        /**
         * A random UUID with its dashes removed gives each provider its own database, so runs
         * never see each other's rows; create=true makes Derby create the database on the first
         * connection.
         */
        final String url = "jdbc:derby:memory:metadata" + UUID.randomUUID().toString().replace("-", "") + ";create=true";
        /**
         * Connections handed out and not yet returned; the test expects this to be empty at the
         * end.
         */
        final List<Object> open = new ArrayList<>();
        /**
         * Counts closes of a connection not in open, for example one returned a second time.
         */
        int wrongCloses;

        /**
         * Each call opens a new connection to the same database and records it before returning
         * it; a connection failure becomes an unchecked IllegalStateException and fails the test.
         */
        public Object getMetadataConnection(RequestContext context) {
            try {
                open.add(DriverManager.getConnection(url));
                return open.get(open.size() - 1);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        public boolean closeMetadataConnection(Object connection, RequestContext context) {
            // List.remove returns false when the connection is absent, so a repeated close is
            // counted here but the connection is still closed.
            if (!open.remove(connection)) wrongCloses++;
            try {
                ((Connection) connection).close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }

        public boolean supportsMetadata() { return true; }
        public String getMetadataSchemaName() { return "CMS"; }
        /**
         * The mapper table name is derived from this qualified name; the SELECT on CMS.NEWS_M
         * below relies on that derived name.
         */
        public String getBaseTableName() { return "CMS.NEWS"; }
        /**
         * ID is the key column that the mapper table pairs with each WPCPGUID.
         */
        public String[] getPrimaryKeyColumnNames() { return new String[] { "ID" }; }

        /**
         * Maps query properties to columns: the metadata properties that addMetadataProperties
         * registers, plus pzn.id bound to CMS.NEWS.ID as VARCHAR.
         */
        public ISelectQueryCallback getMetadataCallback() {
            Map columns = new HashMap(), types = new HashMap();
            WPCPMetadataManager.addMetadataProperties(columns, types);
            columns.put("pzn.id", "CMS.NEWS.ID");
            types.put("pzn.id", Types.VARCHAR);
            return new CloudscapeSqlSelectQueryCallback(columns, types);
        }
    }

    /**
     * Sorts titles in natural order, so the assertions do not depend on the order in which the
     * database returns rows.
     */
    private static List<String> titles(Enumeration e) {
        List<String> titles = new ArrayList<>();
        while (e.hasMoreElements())
            titles.add(((WPCPMetadata) e.nextElement()).getTitle());
        titles.sort(null);
        return titles;
    }

    /**
     * PARENT_RESOURCE_ID is the item's key in CMS.NEWS; on add, the mapper row pairs the generated
     * GUID with it (the lookup below expects "n1" for the first item).
     */
    private static WPCPMetadata metadata(String parentId, String title) {
        WPCPMetadata m = WPCPMetadata.getWPCPMetadataFromBeanName("example.News");
        m.put(WPCPMetadata.PARENT_RESOURCE_ID, parentId);
        m.setTitle(title);
        m.setType("news");
        m.setProjectID("test");
        m.setWorkspace("live");
        m.setResourceCollection("News");
        return m;
    }

    @Test
    void metadataOfACollectionGoesThroughTheCallersProvider() throws Exception {
        NewsProvider provider = new NewsProvider();
        WPCPMetadataManager manager = new WPCPMetadataManager(provider);
        manager.init(null);
        // The second init runs against an existing metadata table and must not fail.
        manager.init(null); // the table exists: no error
        // A connection opened outside the provider, so it never appears in open; it is closed
        // before the final count checks.
        Connection own = DriverManager.getConnection(provider.url);
        // The test creates the mapper table itself, with a WPCPGUID column and the key column ID.
        own.createStatement().execute("CREATE TABLE CMS." + manager.formulateMapperTableName(provider.getBaseTableName())
            + " (WPCPGUID VARCHAR(64) NOT NULL, ID VARCHAR(10) NOT NULL)");

        WPCPMetadata first = metadata("n1", "First"), second = metadata("n2", "Second");
        manager.add(first, null);
        manager.add(second, null);
        String guid = first.getWPCPGuid(); // made by the default GUID factory on add
        assertEquals(36, guid.length());
        // A third item reusing the first item's GUID must be rejected, and the mapper query below
        // then finds exactly one row for that GUID.
        WPCPMetadata sameGuid = metadata("n3", "Again");
        sameGuid.setGuid(new WPCPGuid(guid));
        assertThrows(DuplicateResourceException.class, () -> manager.add(sameGuid, null));
        PreparedStatement byGuid = own.prepareStatement("SELECT ID FROM CMS.NEWS_M WHERE WPCPGUID = ?");
        byGuid.setString(1, guid);
        ResultSet mapper = byGuid.executeQuery();
        assertTrue(mapper.next());
        assertEquals("n1", mapper.getString(1));
        assertFalse(mapper.next());
        own.close();

        // findById takes the GUID, not the parent id.
        WPCPMetadata found = (WPCPMetadata) manager.findById(guid, null);
        assertEquals("First", found.getTitle());
        assertEquals(List.of("First", "Second"), titles(manager.findResourcesByProperty("type", "news", null)));
        SelectQuery query = new SelectQuery();
        // STARTSWITH "S" on the title matches "Second" but not "First".
        query.setPredicate(new Condition(new Attribute("wpcpmetadata.title", Types.VARCHAR), new Operator("STARTSWITH"),
            new Value("S", Types.VARCHAR)));
        assertEquals(List.of("Second"), titles(manager.findResourcesByQuery(query, null)));

        found.setTitle("First, changed");
        // sync writes the changed title back; the fresh findById proves it reached the database.
        manager.sync(found, null);
        assertEquals("First, changed", ((WPCPMetadata) manager.findById(guid, null)).getTitle());
        manager.delete(found, null);
        assertNull(manager.findById(guid, null));

        // export the second item's metadata as the caller holds it, remove the row, import it back
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Exports the item as held in memory, not as fetched; the Vector only supplies the
        // Enumeration the method takes.
        manager.writeResourcesToStream(new OutputStreamWriter(bytes, StandardCharsets.UTF_8), new Vector(List.of(second)).elements(), null, "IBMWCP");
        manager.delete(second, null);
        assertEquals(List.of(), titles(manager.findResourcesByProperty("type", "news", null)));
        // The imported item keeps the exported GUID and parent id, so adding it restores the same
        // row.
        WPCPMetadata imported = (WPCPMetadata) manager.createResourcesFromStream(
            new InputStreamReader(new ByteArrayInputStream(bytes.toByteArray()), StandardCharsets.UTF_8), null, "IBMWCP").nextElement();
        assertEquals(second.getWPCPGuid(), imported.getWPCPGuid());
        assertEquals("n2", imported.get(WPCPMetadata.PARENT_RESOURCE_ID));
        manager.add(imported, null);
        assertEquals(List.of("Second"), titles(manager.findResourcesByProperty("type", "news", null)));

        assertTrue(provider.open.isEmpty(), "every connection handed back");
        assertEquals(0, provider.wrongCloses, "no connection handed back twice");
    }
}
