package com.ibm.wcm.resources.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.CreateResourceFromStreamException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.InitException;
import com.ibm.websphere.personalization.resources.QueryLanguageNotSupportedException;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.WriteResourceToStreamException;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByExpression;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import javax.naming.InitialContext;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job J11 through WpcpmetadataGenManager on an in-memory Derby database that a DataSource bound
 * in JNDI serves. Each test binds its own database under its own name (the example server keeps
 * jdbc/wpcpmetadata and its rows), so the tests depend on no order.
 */
class WpcpmetadataGenManagerTest {

    private WpcpmetadataGenManager manager;

    @BeforeEach
    void bindOwnDataSource() throws Exception {
        String name = "j11gen" + UUID.randomUUID().toString().replace("-", "");
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName("memory:" + name);
        ds.setCreateDatabase("create");
        new InitialContext().rebind("jdbc/" + name, ds);
        manager = new WpcpmetadataGenManager();
        manager.setDataSourceName("jdbc/" + name);
    }

    private static WpcpmetadataGen row(String id, String type, String language, String title) {
        WpcpmetadataGen r = new WpcpmetadataGen(id);
        r.setType(type);
        r.setLanguage(language);
        r.setTitle(title);
        r.setConfigField2(type.equals("offer") ? "80" : "10");
        r.setActivationDate(Timestamp.valueOf("2004-05-01 10:30:00"));
        r.setProjectID("j11");
        r.setWorkspace("live");
        r.setResourceCollection("Content");
        return r;
    }

    private static List<String> ids(Enumeration e) {
        List<String> ids = new ArrayList<>();
        while (e.hasMoreElements())
            ids.add(((WpcpmetadataGen) e.nextElement()).getId());
        return ids;
    }

    private static List<String> sorted(Enumeration e) {
        List<String> ids = ids(e);
        Collections.sort(ids);
        return ids;
    }

    @Test
    void rowsGoThroughAddFindSyncExportImportAndDelete() throws Exception {
        manager.init(null);
        for (WpcpmetadataGen r : new WpcpmetadataGen[] { row("news-a", "news", "en", "A"), row("news-b", "news", "de", "B"),
                row("news-c", "news", "en", "C"), row("offer-d", "offer", "en", "D") })
            manager.add(r, null);

        WpcpmetadataGen a = (WpcpmetadataGen) manager.findById("news-a", null);
        assertEquals("A", a.getTitle());
        assertEquals(Timestamp.valueOf("2004-05-01 10:30:00"), a.getActivationDate());
        assertEquals("WpcpmetadataGen", a.get("ibmpersonalization:dyn.collection"));
        assertNull(manager.findById("news-x", null));
        assertEquals(List.of("news-a", "news-b", "news-c"), sorted(manager.findResourcesByProperty("type", "news", null)));
        assertEquals(List.of(), ids(manager.findResourcesByProperty("description", "none", null)));
        assertEquals(List.of("news-a", "news-b", "news-c", "offer-d"), sorted(manager.findResourcesByProperty("description", null, null)));

        // as an action rule builds it: type = news AND language = en, sorted by title descending
        Predicate and = new Predicate();
        and.setOperator(new Operator("AND"));
        and.addPredicateBase(new Condition(new Attribute("type", Types.VARCHAR), new Operator("="), new Value("news", Types.VARCHAR)));
        and.addPredicateBase(new Condition(new Attribute("language", Types.VARCHAR), new Operator("="), new Value("en", Types.VARCHAR)));
        SelectQuery query = new SelectQuery();
        query.setPredicate(and);
        OrderBy order = new OrderBy();
        order.addOrderByExpression(new OrderByExpression(new Operator("DES"), new Attribute("title")));
        query.setOrderBy(order);
        assertEquals(List.of("news-c", "news-a"), ids(manager.findResourcesByQuery(query, null)));
        assertEquals(List.of("offer-d"), ids(manager.findResourcesByQueryString(" WHERE WPCPMETADATA.WPCPCFGFLD2 = '80'", "sql", null)));

        WpcpmetadataGen b = (WpcpmetadataGen) manager.findById("news-b", null);
        b.setTitle("B again");
        b.setActivationDate(null);
        manager.sync(b, null);
        WpcpmetadataGen synced = (WpcpmetadataGen) manager.findById("news-b", null);
        assertEquals("B again", synced.getTitle());
        assertNull(synced.getActivationDate());
        assertEquals("A", ((WpcpmetadataGen) manager.findById("news-a", null)).getTitle());

        // export the news rows, delete them, import them back
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        manager.writeResourcesToStream(new OutputStreamWriter(bytes, StandardCharsets.UTF_8),
            manager.findResourcesByProperty("type", "news", null), null, "IBMWCP");
        for (String id : List.of("news-a", "news-b", "news-c"))
            manager.delete(manager.findById(id, null), null);
        assertEquals(List.of("offer-d"), ids(manager.findResourcesByQueryString("", "SQL", null)));
        Enumeration imported = manager.createResourcesFromStream(
            new InputStreamReader(new ByteArrayInputStream(bytes.toByteArray()), StandardCharsets.UTF_8), null, "IBMWCP");
        List<String> importedIds = new ArrayList<>();
        while (imported.hasMoreElements()) {
            WpcpmetadataGen r = (WpcpmetadataGen) imported.nextElement();
            assertEquals("WpcpmetadataGen", r.get("ibmpersonalization:dyn.collection"));
            manager.add(r, null);
            importedIds.add(r.getId());
        }
        Collections.sort(importedIds);
        assertEquals(List.of("news-a", "news-b", "news-c"), importedIds);
        a = (WpcpmetadataGen) manager.findById("news-a", null);
        assertEquals("A", a.getTitle());
        assertEquals(Timestamp.valueOf("2004-05-01 10:30:00"), a.getActivationDate());
        assertEquals("B again", ((WpcpmetadataGen) manager.findById("news-b", null)).getTitle());
        assertEquals(List.of("news-a", "news-c"), ids(manager.findResourcesByQuery(query, null)).stream().sorted().toList());
    }

    @Test
    void managerReportsWhatItChecks() throws Exception {
        manager.init(null);
        manager.init(null); // the table exists: no error
        manager.add(row("news-a", "news", "en", "A"), null);
        assertThrows(DuplicateResourceException.class, () -> manager.add(row("news-a", "news", "de", "other"), null));
        WpcpmetadataGen noWorkspace = row("news-w", "news", "en", "W");
        noWorkspace.setWorkspace(null);
        assertThrows(AddResourceException.class, () -> manager.add(noWorkspace, null));
        assertThrows(ResourceUpdateException.class, () -> manager.sync(row("news-x", "news", "en", "X"), null));
        assertThrows(DeleteResourceException.class, () -> manager.delete(row("news-x", "news", "en", "X"), null));
        assertEquals("A", ((WpcpmetadataGen) manager.findById("news-a", null)).getTitle());

        InputStreamReader empty = new InputStreamReader(new ByteArrayInputStream(new byte[0]), StandardCharsets.UTF_8);
        assertThrows(CreateResourceFromStreamException.class, () -> manager.createResourcesFromStream(empty, null, "CSV"));
        assertThrows(CreateResourceFromStreamException.class, () -> manager.createResourceFromStream(empty, null, "CSV"));
        OutputStreamWriter sink = new OutputStreamWriter(new ByteArrayOutputStream(), StandardCharsets.UTF_8);
        assertThrows(WriteResourceToStreamException.class,
            () -> manager.writeResourcesToStream(sink, manager.findResourcesByProperty("type", "news", null), null, "CSV"));
        assertThrows(QueryLanguageNotSupportedException.class, () -> manager.findResourcesByQueryString(" WHERE 1=1", "XPATH", null));
        assertFalse(manager.isQueryLanguageSupported("XPATH"));

        // nothing bound under the name: no connection
        manager = new WpcpmetadataGenManager();
        manager.setDataSourceName("jdbc/j11nothingbound");
        assertThrows(InitException.class, () -> manager.init(null));
        assertThrows(AddResourceException.class, () -> manager.add(row("news-b", "news", "en", "B"), null));
        assertThrows(QueryException.class, () -> manager.findResourcesByQuery(new SelectQuery(), null));
        assertNull(manager.findById("news-a", null));
        assertTrue(ids(manager.findResourcesByProperty("type", "news", null)).isEmpty());
    }
}
