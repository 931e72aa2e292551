/*
 * Runs WpcpmetadataGenManager against an in-memory Derby database that bindOwnDataSource creates
 * and binds in JNDI under a random name before each test. Each test therefore starts from an empty
 * table. The first test moves rows through add, lookups by id, property, query object and SQL
 * string, sync, IBMWCP export, delete and re-import. The second test checks the exceptions and
 * empty results for duplicates, a missing workspace, unknown rows, unsupported formats and
 * languages, and an unbound data source. row builds the fixture rows, and ids turns result
 * enumerations into comparable lists.
 */
package com.ibm.wcm.resources.gen;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.resources.*;
import com.ibm.websphere.query.base.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.*;

import javax.naming.InitialContext;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Content metadata through WpcpmetadataGenManager on an in-memory Derby database that a DataSource bound
 * in JNDI serves. Each test binds its own database under its own name (the example server keeps
 * jdbc/wpcpmetadata and its rows), so the tests depend on no order.
 */
class WpcpmetadataGenManagerTest {

    /**
     * One activation time shared by all fixture rows, compared after reading back from the
     * database and after export and import.
     */
    private static final Timestamp MAY = Timestamp.valueOf("2004-05-01 10:30:00");
    /**
     * Replaced before each test; the second test swaps it again for a manager whose name has
     * nothing bound.
     */
    private WpcpmetadataGenManager manager;

    @BeforeEach
    void bindOwnDataSource() throws Exception {
        // The same random name serves as the Derby database name and the JNDI name; rebind
        // replaces any earlier binding under it.
        String name = "gen" + UUID.randomUUID().toString().replace("-", "");
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName("memory:" + name);
        // "create" makes Derby create the database on its first connection.
        ds.setCreateDatabase("create");
        new InitialContext().rebind("jdbc/" + name, ds);
        manager = new WpcpmetadataGenManager();
        manager.setDataSourceName("jdbc/" + name);
    }

    /**
     * configField2 is "80" for offers and "10" otherwise, so the SQL string on WPCPCFGFLD2 = '80'
     * selects offer-d alone; the workspace is set because add rejects a row without one.
     */
    private static WpcpmetadataGen row(String id, String type, String language, String title) {
        WpcpmetadataGen r = new WpcpmetadataGen(id);
        r.setType(type);
        r.setLanguage(language);
        r.setTitle(title);
        r.setConfigField2(type.equals("offer") ? "80" : "10");
        r.setActivationDate(MAY);
        r.setProjectID("test");
        r.setWorkspace("live");
        r.setResourceCollection("Content");
        return r;
    }

    /** The ids in the order found, or sorted. */
    private static List<String> ids(Enumeration e, boolean sort) {
        List<String> ids = new ArrayList<>();
        while (e.hasMoreElements())
            ids.add(((Resource) e.nextElement()).getId());
        if (sort) Collections.sort(ids);
        return ids;
    }

    private String title(String id) {
        return ((WpcpmetadataGen) manager.findById(id, null)).getTitle();
    }

    @Test
    void rowsGoThroughAddFindSyncExportImportAndDelete() throws Exception {
        manager.init(null);
        for (WpcpmetadataGen r : new WpcpmetadataGen[] { row("news-a", "news", "en", "A"), row("news-b", "news", "de", "B"),
                row("news-c", "news", "en", "C"), row("offer-d", "offer", "en", "D") })
            manager.add(r, null);

        WpcpmetadataGen a = (WpcpmetadataGen) manager.findById("news-a", null);
        assertEquals("A", a.getTitle());
        assertEquals(MAY, a.getActivationDate());
        // Rows found by the manager carry their collection name under
        // ibmpersonalization:dyn.collection.
        assertEquals("WpcpmetadataGen", a.get("ibmpersonalization:dyn.collection"));
        assertNull(manager.findById("news-x", null));
        assertEquals(List.of("news-a", "news-b", "news-c"), ids(manager.findResourcesByProperty("type", "news", null), true));
        // None of the rows sets a description, and a null value finds all four rows.
        assertEquals(4, ids(manager.findResourcesByProperty("description", null, null), true).size());

        // as an action rule builds it: type = news AND language = en, sorted by title descending
        Predicate and = new Predicate();
        and.setOperator(new Operator("AND"));
        and.addPredicateBase(new Condition(new Attribute("type", Types.VARCHAR), new Operator("="), new Value("news", Types.VARCHAR)));
        and.addPredicateBase(new Condition(new Attribute("language", Types.VARCHAR), new Operator("="), new Value("en", Types.VARCHAR)));
        SelectQuery query = new SelectQuery();
        query.setPredicate(and);
        OrderBy order = new OrderBy();
        // DES sorts by title descending, so news-c comes before news-a; news-b drops out because
        // its language is de.
        order.addOrderByExpression(new OrderByExpression(new Operator("DES"), new Attribute("title")));
        query.setOrderBy(order);
        assertEquals(List.of("news-c", "news-a"), ids(manager.findResourcesByQuery(query, null), false));
        // The query string is a WHERE clause in the "sql" language; later "SQL" in upper case is
        // accepted too.
        assertEquals(List.of("offer-d"), ids(manager.findResourcesByQueryString(" WHERE WPCPMETADATA.WPCPCFGFLD2 = '80'", "sql", null), false));

        WpcpmetadataGen b = (WpcpmetadataGen) manager.findById("news-b", null);
        b.setTitle("B again");
        // Clearing the activation date checks that sync writes a null instead of keeping the old
        // value.
        b.setActivationDate(null);
        manager.sync(b, null);
        assertEquals("B again", title("news-b"));
        assertNull(((WpcpmetadataGen) manager.findById("news-b", null)).getActivationDate());
        // The sync touched only news-b.
        assertEquals("A", title("news-a"));

        // export the news rows, delete them, import them back
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Exports straight from the property lookup's enumeration: the three news rows.
        manager.writeResourcesToStream(new OutputStreamWriter(bytes, StandardCharsets.UTF_8),
            manager.findResourcesByProperty("type", "news", null), null, "IBMWCP");
        for (String id : List.of("news-a", "news-b", "news-c"))
            manager.delete(manager.findById(id, null), null);
        // An empty query string selects every row, which leaves only offer-d after the deletes.
        assertEquals(List.of("offer-d"), ids(manager.findResourcesByQueryString("", "SQL", null), false));
        Enumeration imported = manager.createResourcesFromStream(
            new InputStreamReader(new ByteArrayInputStream(bytes.toByteArray()), StandardCharsets.UTF_8), null, "IBMWCP");
        while (imported.hasMoreElements()) {
            WpcpmetadataGen r = (WpcpmetadataGen) imported.nextElement();
            // Imported rows already carry the collection name before they are added.
            assertEquals("WpcpmetadataGen", r.get("ibmpersonalization:dyn.collection"));
            manager.add(r, null);
        }
        // The same query returns the same ids in the same order, so type, language and title
        // survived the export and import.
        assertEquals(List.of("news-c", "news-a"), ids(manager.findResourcesByQuery(query, null), false));
        // The activation time survived the export and import, and news-b keeps its synced title.
        assertEquals(MAY, ((WpcpmetadataGen) manager.findById("news-a", null)).getActivationDate());
        assertEquals("B again", title("news-b"));
    }

    @Test
    void managerReportsWhatItChecks() throws Exception {
        manager.init(null);
        manager.init(null); // the table exists: no error
        manager.add(row("news-a", "news", "en", "A"), null);
        // The same id with different fields is still a duplicate.
        assertThrows(DuplicateResourceException.class, () -> manager.add(row("news-a", "news", "de", "other"), null));
        WpcpmetadataGen noWorkspace = row("news-w", "news", "en", "W");
        noWorkspace.setWorkspace(null);
        assertThrows(AddResourceException.class, () -> manager.add(noWorkspace, null));
        // sync and delete of a row that was never added both fail.
        assertThrows(ResourceUpdateException.class, () -> manager.sync(row("news-x", "news", "en", "X"), null));
        assertThrows(DeleteResourceException.class, () -> manager.delete(row("news-x", "news", "en", "X"), null));
        // The failed calls left news-a unchanged.
        assertEquals("A", title("news-a"));

        // An empty reader in CSV format: both the plural and single-item readers must fail on it.
        InputStreamReader empty = new InputStreamReader(new ByteArrayInputStream(new byte[0]), StandardCharsets.UTF_8);
        assertThrows(CreateResourceFromStreamException.class, () -> manager.createResourcesFromStream(empty, null, "CSV"));
        assertThrows(CreateResourceFromStreamException.class, () -> manager.createResourceFromStream(empty, null, "CSV"));
        OutputStreamWriter sink = new OutputStreamWriter(new ByteArrayOutputStream(), StandardCharsets.UTF_8);
        assertThrows(WriteResourceToStreamException.class,
            () -> manager.writeResourcesToStream(sink, manager.findResourcesByProperty("type", "news", null), null, "CSV"));
        // XPATH is not a supported query language.
        assertThrows(QueryLanguageNotSupportedException.class, () -> manager.findResourcesByQueryString(" WHERE 1=1", "XPATH", null));

        // nothing bound under the name: no connection
        manager = new WpcpmetadataGenManager();
        manager.setDataSourceName("jdbc/nothingbound");
        assertThrows(InitException.class, () -> manager.init(null));
        assertThrows(AddResourceException.class, () -> manager.add(row("news-b", "news", "en", "B"), null));
        assertThrows(QueryException.class, () -> manager.findResourcesByQuery(new SelectQuery(), null));
        assertNull(manager.findById("news-a", null));
        assertFalse(manager.findResourcesByProperty("type", "news", null).hasMoreElements());
    }
}
