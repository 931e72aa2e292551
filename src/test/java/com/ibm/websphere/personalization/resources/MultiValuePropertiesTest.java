/*
 * Tests SqlMultiTableUtils and MultiValueUtils against an in-memory Derby database. Tables are
 * created once, and a data source is bound in JNDI under jdbc/multivalue. Values are written with
 * assign or sync calls and read back with fillin or populate calls through Person. Connections
 * come from a transaction connection in the ResourceContext, a JNDI name, or driver and URL. A
 * third test checks that WHERE clauses naming a property are rewritten into queries over the
 * association tables. All tests share the same tables, so the conversion test resets MVCOLOR and
 * MVNICK before it counts rows.
 */
package com.ibm.websphere.personalization.resources;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.RequestContext;
import java.sql.*;
import java.util.*;
import javax.naming.InitialContext;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.*;

/** Multi-valued and joined properties kept in association tables on Derby. */
class MultiValuePropertiesTest {

    /**
     * create=true makes the first connection create the in-memory database, and it lives as long
     * as the JVM does.
     */
    static final String URL = "jdbc:derby:memory:multivalue;create=true", DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    /** Base table MVUSER; colors (multi-valued), addresses (two columns, joined on CODE), nick (single value). */
    static final Object[][] MAP = {
        {"MVUSER", "ID", "id", "String"},
        {"colors", "String", "MVCOLOR", "COLOR", "USERID"},
        {"addresses", Address.class.getName(), "MVADDR", new String[][] {{"city", "MVADDR.CITY", "String"}, {"zip", "ZIP", "String"}}, "CODE", "CODE"},
        {"nick", "String", "MVNICK", "NICK", "USERID", "ID", " FROM MVUSER, MVNICK WHERE MVUSER.ID = MVNICK.USERID AND ", "SINGLEVALUE"}};
    /**
     * A shorter mapping in MultiValueUtils' format, holding only the base table and colors.
     */
    static final String[][] MV_MAP = {{"MVUSER", "ID", "ID"}, {"colors", "String", "MVCOLOR", "COLOR", "USERID"}};

    /**
     * A bean with a public no-argument constructor and getter/setter pairs, named by class in the
     * addresses mapping. Its toString yields city/zip, which the assertions compare.
     */
    public static class Address {
        private String city, zip;
        public Address() {}
        Address(String city, String zip) { this.city = city; this.zip = zip; }
        public String getCity() { return city; } public void setCity(String city) { this.city = city; }
        public String getZip() { return zip; } public void setZip(String zip) { this.zip = zip; }
        public String toString() { return city + "/" + zip; }
    }

    /** A resource of either multi-value flavour, collecting the values it is handed. */
    static class Person implements IMVResource, MVResource {
        final String id;
        final Map<String, Object> values = new HashMap<>();
        Person(String id) { this.id = id; }
        public String getId() { return id; }
        public Object get(String key) { return values.get(key); }
        public void put(String key, Object value) { values.put(key, value); }
        public Enumeration keys() { return Collections.enumeration(values.keySet()); }
        public void setMultiValueUtils(IMultiValueUtils mvu) {} public void setMultiValueUtils(MultiValueUtils mvu) {}
        /**
         * Appends rather than replaces, so each value the utils hand over for a name lands in one
         * list.
         */
        public void addMultiValuePropertyValue(String name, Object value) {
            ((List<Object>) values.computeIfAbsent(name, k -> new ArrayList<>())).add(value);
        }
        String text(String name) { // values in sorted order, the SELECTs have no ORDER BY
            // The TreeSet also drops duplicate values. A name with no values gives "[]".
            return new TreeSet<>(((List<Object>) values.getOrDefault(name, List.of())).stream().map(String::valueOf).toList()).toString();
        }
    }

    @BeforeAll
    static void createTables() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // MVUSER holds each user's code. The address table is joined on CODE rather than on
            // the user id.
            s.execute("CREATE TABLE MVUSER (ID VARCHAR(20) PRIMARY KEY, CODE INT)");
            s.execute("CREATE TABLE MVCOLOR (USERID VARCHAR(20), COLOR VARCHAR(20))");
            s.execute("CREATE TABLE MVADDR (CODE INT, CITY VARCHAR(20), ZIP VARCHAR(10))");
            s.execute("CREATE TABLE MVNICK (USERID VARCHAR(20), NICK VARCHAR(20))");
            s.execute("INSERT INTO MVUSER VALUES ('u1', 7), ('u2', 8)");
        }
        EmbeddedDataSource ds = new EmbeddedDataSource();
        ds.setDatabaseName("memory:multivalue");
        // rebind rather than bind, so an existing binding under the name does not make the setup
        // fail.
        new InitialContext().rebind("jdbc/multivalue", ds);
    }

    static Vector<Object> values(Object... v) { return new Vector<>(Arrays.asList(v)); }

    /**
     * The first column of each row as a string, in the order the query returns them.
     */
    static List<String> rows(String sql) throws Exception {
        List<String> ids = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(URL); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) ids.add(rs.getString(1));
        }
        return ids;
    }

    @Test
    void syncsAndFillsInJoinedPropertiesOverTheTransactionConnection() throws Exception {
        Connection shared = DriverManager.getConnection(URL);
        // Hands the shared connection out under WCP.TRANSACTIONCONN. clone returns the same
        // object, so any copy still finds that connection.
        ResourceContext rc = new ResourceContext() {
            public Object getPropertyValue(String name) { return "WCP.TRANSACTIONCONN".equals(name) ? shared : null; }
            public Object clone() { return this; }
        };
        // the named data source is not bound: every statement must run on the shared connection
        SqlMultiTableUtils utils = new SqlMultiTableUtils(MAP, 3, null, null, URL, DRIVER, "jdbc/multivalueunbound");
        Person u1 = new Person("u1");
        utils.assignMultiValueProperty(u1, "colors", values("red", "blue"), rc);
        utils.assignMultiValueProperty(u1, "colors", values("red", "green"), rc); // replaces the set
        utils.assignMultiValueProperty(u1, "addresses", values(new Address("Bonn", "53111"), new Address("Ulm", "89073")), rc);
        utils.assignMultiValueProperty(u1, "nick", values("ace"), rc); // no row yet: inserted
        utils.assignMultiValueProperty(u1, "nick", values("king"), rc); // then updated in place

        Person read = new Person("u1");
        utils.fillinMultiValueProperties(read, rc);
        // The second assignment replaced red and blue with red and green, so blue is gone.
        assertEquals("[green, red]", read.text("colors"));
        assertEquals("[Bonn/53111, Ulm/89073]", read.text("addresses"));
        assertEquals("[king]", read.text("nick"));
        // The utils must leave the caller's connection open; closing it is the test's job.
        assertFalse(shared.isClosed());
        shared.close();

        // a name that no mapping row has is left alone
        Person one = new Person("u1");
        // The cast picks the RequestContext overload for the null context.
        utils.syncJoinedProperty(one, "unknown", List.of("x"), (RequestContext) null);
        utils.populateJoinedProperty(one, "unknown", (RequestContext) null);
        assertTrue(one.values.isEmpty());
    }

    @Test
    void connectsThroughJndiOrDriverAndUrl() throws Exception {
        SqlMultiTableUtils jndi = new SqlMultiTableUtils(MAP, 3, null, null, URL, DRIVER, "jdbc/multivalue");
        // Writes through the bound data source. The read below goes through the same instance.
        jndi.syncJoinedProperty(new Person("u2"), "colors", List.of("black"), (RequestContext) null);
        Person fromJndi = new Person("u2");
        jndi.populateJoinedProperty(fromJndi, "colors", (RequestContext) null);
        assertEquals("[black]", fromJndi.text("colors"));
        Person standAlone = new Person("u2");
        // Without a data source name, the six-argument constructor connects by driver and URL
        // alone, and it must see the row just written.
        new SqlMultiTableUtils(MAP, 3, null, null, URL, DRIVER).fillinMultiValueProperty(standAlone, "colors");
        assertEquals("[black]", standAlone.text("colors"));

        // MultiValueUtils: the JNDI data source, then driver and URL for a name bound nowhere,
        // after which the made data source is bound under that very name
        new MultiValueUtils(MV_MAP, 1, null, null, URL, DRIVER, "jdbc/multivalue").assignMultiValueProperty(new Person("u2"), "colors", values("white", "grey"));
        Person viaDriver = new Person("u2");
        // jdbc/multivalue2 is bound nowhere, so this call reaches the database by driver and URL.
        new MultiValueUtils(MV_MAP, 1, null, null, URL, DRIVER, "jdbc/multivalue2").fillinMultiValueProperties(viaDriver);
        assertEquals("[grey, white]", viaDriver.text("colors"));
        assertNotNull(new InitialContext().lookup("jdbc/multivalue2"));

        // a data source name and no URL: the writes need the database type all the same
        new SqlMultiTableUtils(MAP, 3, null, null, null, null, "jdbc/multivalue").syncJoinedProperty(new Person("u2"), "colors", List.of("brown"), (RequestContext) null);
        Person named = new Person("u2");
        // Read through the JNDI instance, to show the write made without a URL really landed.
        jndi.populateJoinedProperty(named, "colors", (RequestContext) null);
        assertEquals("[brown]", named.text("colors"));

        // a failed connection or insert reaches the caller instead of passing for success
        assertThrows(RuntimeException.class, () -> new SqlMultiTableUtils(MAP, 3, null, null, URL, DRIVER, "jdbc/nowhere")
            .syncJoinedProperty(new Person("u2"), "colors", List.of("x"), (RequestContext) null));
        // Without create=true, Derby refuses to connect to the in-memory database "none", which
        // does not exist.
        assertThrows(RuntimeException.class, () -> new MultiValueUtils(MV_MAP, 1, null, null, "jdbc:derby:memory:none", DRIVER, "jdbc/none")
            .fillinMultiValueProperties(new Person("u2")));
        // The value is 37 characters long, and the COLOR column holds 20, so Derby rejects the
        // insert.
        assertThrows(RuntimeException.class, () -> new MultiValueUtils(MV_MAP, 1, null, null, URL, DRIVER, "jdbc/multivalue")
            .assignMultiValueProperty(new Person("u2"), "colors", values("a colour name too long for its column")));
    }

    @Test
    void convertsQueriesOnPropertiesIntoAssociationTableSubqueries() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            s.execute("DELETE FROM MVCOLOR");
            // u1 has red and blue, and u2 has only red. These rows decide which ids each converted
            // query returns.
            s.execute("INSERT INTO MVCOLOR VALUES ('u1', 'red'), ('u1', 'blue'), ('u2', 'red')");
            s.execute("DELETE FROM MVNICK");
            s.execute("INSERT INTO MVNICK VALUES ('u1', 'king'), ('u2', 'queen')");
        }
        SqlMultiTableUtils sql = new SqlMultiTableUtils(MAP, 3, null, null, URL, DRIVER);
        MultiValueUtils mv = new MultiValueUtils(MV_MAP, 1, null, null, URL, DRIVER, "jdbc/multivalue");
        // Equality, <MVALL> and IN. The <MVALL> clause asks for every listed colour, so only u1,
        // holding both red and blue, qualifies.
        for (String where : new String[] {"colors = 'red'", "colors <MVALL> ('red','blue')", "colors IN ('blue')"}) {
            Enumeration a = sql.convertSQLtoMultiValue("SELECT MVUSER.ID FROM MVUSER WHERE " + where + " ORDER BY 1");
            Enumeration b = mv.convertSQLtoMultiValue("SELECT MVUSER.ID FROM MVUSER WHERE " + where + " ORDER BY 1");
            // The first element is the rewritten statement, and the rest name the tables it uses.
            String converted = (String) a.nextElement();
            assertEquals(List.of("MVUSER", "MVCOLOR"), Collections.list(a));
            assertEquals(where.equals("colors = 'red'") ? List.of("u1", "u2") : List.of("u1"), rows(converted), converted);
            // Both utilities must select the same rows for the same clause.
            assertEquals(rows(converted), rows((String) b.nextElement()));
        }
        // a property at the very start, and one with nothing to compare against
        assertEquals(List.of("u1", "u2"), rows("SELECT MVUSER.ID FROM MVUSER WHERE " + sql.convertSQLtoMultiValue("colors = 'red'").nextElement() + " ORDER BY 1"));
        assertEquals(List.of("u1", "u2"), rows("SELECT MVUSER.ID FROM MVUSER WHERE " + mv.convertSQLtoMultiValue("colors = 'red'").nextElement() + " ORDER BY 1"));
        // A property in ORDER BY has no operator or value after it, so the statement comes back
        // unchanged.
        String last = "SELECT MVUSER.ID FROM MVUSER ORDER BY colors";
        assertEquals(last, sql.convertSQLtoMultiValue(last).nextElement());
        assertEquals(last, mv.convertSQLtoMultiValue(last).nextElement());
        // nick is single-valued and carries its own join clause. Only u1 has king, so only u1 is
        // returned.
        Enumeration single = sql.convertSQLtoMultiValue("SELECT MVUSER.ID FROM MVUSER, MVNICK WHERE MVUSER.ID = MVNICK.USERID AND nick = 'king'");
        assertEquals(List.of("u1"), rows((String) single.nextElement()));
    }
}
