/*
 * Builds queries the way action rules do, with conditions, nested AND/OR predicates, arithmetic,
 * ordering and limits. Each query is rendered through three SQL dialect callbacks and run on an
 * in-memory Derby database, and the selected ids are compared with the expected ones. The tables
 * and the column and type maps are set up once before all tests, and the shared connection is
 * closed after them. A second test passes the rendered SQL through MultiValueUtils and runs the
 * statement that comes back.
 */
package com.ibm.websphere.query.callbacks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.websphere.personalization.resources.MultiValueUtils;
import com.ibm.websphere.query.base.ArithmeticCondition;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByExpression;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queries shaped as the action rules build them, written as SQL by the callbacks and run on
 * Derby, select exactly the expected rows.
 */
class SqlSelectQueryCallbackTest {

    private static Connection connection;
    /**
     * Property name -> column qualified with the NEWS table, handed to each callback's
     * constructor.
     */
    private static final Map<String, String> COLUMNS = new HashMap<>();
    /**
     * Property name -> java.sql.Types code, handed to the callbacks alongside COLUMNS.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    @BeforeAll
    static void createTables() throws Exception {
        connection = DriverManager.getConnection("jdbc:derby:memory:querycallbacks;create=true");
        try (Statement s = connection.createStatement()) {
            s.execute("CREATE TABLE NEWS (ID VARCHAR(10), TITLE VARCHAR(100), CATEGORY VARCHAR(20), PRICE INTEGER, PUB TIMESTAMP)");
            // Rows chosen for edge cases: n2's title has a quote (doubled inside the literal),
            // n3's holds %, n4's holds _, and n4 has a NULL PUB.
            s.execute("INSERT INTO NEWS VALUES ('n1','Big sale today','news',5,'2004-01-01 10:00:00'),"
                + "('n2','O''Brien wins','sport',20,'2004-02-01 00:00:00'),('n3','100% off','news',15,'2004-03-01 00:00:00'),"
                + "('n4','Sale_end','tech',30,NULL),('n5','Quiet day','tech',8,'2004-04-01 00:00:00')");
            s.execute("CREATE TABLE NEWS_TAGS (NEWS_ID VARCHAR(10), TAG VARCHAR(20))");
            // n1 has two tags while n4 and n5 have none, which the multi-value cases rely on.
            s.execute("INSERT INTO NEWS_TAGS VALUES ('n1','red'),('n1','blue'),('n2','red'),('n3','green')");
        }
        column("title", "TITLE", Types.VARCHAR);
        column("category", "CATEGORY", Types.VARCHAR);
        column("price", "PRICE", Types.INTEGER);
        column("pub", "PUB", Types.TIMESTAMP);
    }

    @AfterAll
    static void close() throws Exception {
        connection.close();
    }

    private static void column(String property, String column, int type) {
        COLUMNS.put(property, "NEWS." + column);
        TYPES.put(property, type);
    }

    /** A condition as evaluateActionCondition builds it: values typed like the rule's property. */
    private static Condition cond(String property, int type, String op, String... values) {
        // Each value becomes its own right operand with the attribute's type, so IN, BETWEEN and
        // the multi-valued cases get several operands.
        Condition c = new Condition(new Attribute(property, type), new Operator(op));
        for (String v : values)
            c.addRightOperand(new Value(v, type));
        return c;
    }

    private static Predicate group(String op, PredicateBase... parts) {
        Predicate p = new Predicate();
        p.setOperator(new Operator(op));
        for (PredicateBase part : parts)
            p.addPredicateBase(part);
        return p;
    }

    private static SelectQuery query(PredicateBase predicate) {
        SelectQuery q = new SelectQuery();
        q.setPredicate(predicate);
        return q;
    }

    /** Runs the query the way WpcpmetadataGenManager does: its own SELECT ... FROM, then the text. */
    private static List<String> ids(ISelectQueryCallback callback, String select, Query q) throws Exception {
        List<String> ids = new ArrayList<>();
        // The select text and the built query are joined with nothing added in between, so the
        // caller's text must end with the separating space.
        try (Statement s = connection.createStatement(); ResultSet r = s.executeQuery(select + q.buildString(callback))) {
            while (r.next())
                ids.add(r.getString(1));
        }
        return ids;
    }

    @Test
    void ruleQueriesSelectTheExpectedRowsOnEachDialect() throws Exception {
        int s = Types.VARCHAR, i = Types.INTEGER;
        ArithmeticCondition twice = new ArithmeticCondition();
        twice.setArithmeticOperation("*");
        twice.addArithmeticConditionElement(new Attribute("price", i));
        // The product's right operand takes the arithmetic condition's own data type; price * 2 >=
        // 30 later keeps n3 (30) and n4 (60).
        twice.addArithmeticConditionElement(new Value("2", twice.getDataType()));

        // Insertion order keeps the cases, and any failure, in the order they are written here.
        Map<Query, List<String>> cases = new java.util.LinkedHashMap<>();
        // category = news AND (price < 10 OR title includes "100%" = starts with 100) AND pub is not empty
        cases.put(query(group("AND", cond("category", s, "=", "news"),
            group("OR", cond("price", i, "<", "10"), cond("title", s, "LIKE", "100%")), cond("pub", s, "ISNOT"))),
            Arrays.asList("n1", "n3"));
        // quotes are escaped; _ in an includes value is no wildcard ("%e_today" would match n1)
        cases.put(query(group("OR", cond("title", s, "STARTSWITH", "O'Br"), cond("title", s, "LIKE", "%e_today"),
            cond("title", s, "LIKE", "Sale"))), Arrays.asList("n2", "n4"));
        // Between-but-not-equal drops the bounds 5 and 30, so n1 and n4 fall out; n2 is sport, and
        // the date bound still keeps n5, published on 2004-04-01.
        cases.put(query(group("AND", cond("category", s, "IN", "news", "tech"), cond("price", i, "isBetweenButNotEqual", "5", "30"),
            cond("pub", Types.DATE, "<", "2004-04-02"))), Arrays.asList("n3", "n5"));
        // Plain BETWEEN includes both ends, so n2 (20), n3 (15) and n5 (8) pass; <> with two
        // values then excludes news and sport, leaving n5.
        cases.put(query(group("AND", cond("price", i, "BETWEEN", "8", "20"), cond("category", s, "<>", "news", "sport"))),
            Arrays.asList("n5"));
        // IS with no value tests for NULL, and only n4's PUB is NULL.
        cases.put(query(group("AND", new Condition(twice, new Operator(">="), new Value("30", i)), cond("pub", s, "IS"))),
            Arrays.asList("n4"));
        cases.put(query(cond("title", s, "=", "O'Brien wins")), Arrays.asList("n2"));
        cases.put(query(cond("category", s, "isExactly", "tech")), Arrays.asList("n4", "n5"));

        // sort descending, then the row limit
        SelectQuery sorted = query(cond("price", i, ">", "5"));
        // DES sorts descending, and this one OrderBy is shared by both sorted queries.
        OrderBy order = new OrderBy();
        order.addOrderByExpression(new OrderByExpression(new Operator("DES"), new Attribute("price")));
        sorted.setOrderBy(order);
        // The prices above 5 are 30, 20, 15 and 8, hence n4, n2, n3, n5.
        cases.put(sorted, Arrays.asList("n4", "n2", "n3", "n5"));
        SelectQuery limited = query(cond("price", i, ">", "5"));
        limited.setOrderBy(order);
        // The limit applies after the sort and keeps the two highest prices.
        limited.setLimit(new Limit(2));
        cases.put(limited, Arrays.asList("n4", "n2"));
        // No predicate with a limit of 0 selects nothing, while the bare SelectQuery below selects
        // every row.
        SelectQuery none = query(null);
        none.setLimit(new Limit(0));
        cases.put(none, Arrays.asList());
        cases.put(new SelectQuery(), Arrays.asList("n1", "n2", "n3", "n4", "n5"));

        // All three dialects run every case against Derby with the same column and type maps.
        ISelectQueryCallback[] dialects = { new CloudscapeSqlSelectQueryCallback(COLUMNS, TYPES),
            new DB2SqlSelectQueryCallback(COLUMNS, TYPES), new SqlSelectQueryCallback(COLUMNS, TYPES) };
        for (ISelectQueryCallback callback : dialects)
            for (Map.Entry<Query, List<String>> c : cases.entrySet()) {
                List<String> found = ids(callback, "SELECT NEWS.ID FROM NEWS ", c.getKey());
                // Without an ORDER BY the database may return rows in any order, so those results
                // are sorted to match the ascending expectations; ordered queries are compared as
                // returned.
                if (((SelectQuery) c.getKey()).getOrderBy() == null)
                    found.sort(null);
                assertEquals(c.getValue(), found, callback.getClass().getSimpleName() + ": " + c.getKey().buildString(callback));
            }
    }

    @Test
    void multiValuedConditionsTakeTheFormMultiValueUtilsRewrites() throws Exception {
        // The second row ties the tags property to NEWS_TAGS, whose TAG column holds the values
        // and whose NEWS_ID holds the owning news id.
        String[][] map = { { "NEWS", "ID", "ID" }, { "tags", "String", "NEWS_TAGS", "TAG", "NEWS_ID" } };
        MultiValueUtils utils = new MultiValueUtils(map, 1, null, null, null, null, null);
        ISelectQueryCallback callback = new CloudscapeSqlSelectQueryCallback(COLUMNS, TYPES);
        // Every case is ANDed with this ordinary condition, so the rewrite must keep other
        // conditions working; the tagless n4 and n5 are tech anyway.
        Condition notTech = cond("category", Types.VARCHAR, "<>", "tech");
        Object[][] cases = {
            // includes with several values: every value (<MVALL>)
            { cond("tags", -1, "LIKE", "red", "blue"), Arrays.asList("n1") },
            // includesAny: any value
            { cond("tags", -1, "MVANY", "green", "blue"), Arrays.asList("n1", "n3") },
            { cond("tags", -1, "=", "red"), Arrays.asList("n1", "n2") },
        };
        for (Object[] c : cases) {
            // The built text follows FROM NEWS with no space, and the fixed ORDER BY lets the ids
            // compare as an ordered list.
            String sql = "SELECT NEWS.ID FROM NEWS" + query(group("AND", (Condition) c[0], notTech)).buildString(callback) + " ORDER BY NEWS.ID";
            // Only the first statement of the returned enumeration is run.
            String converted = (String) utils.convertSQLtoMultiValue(sql).nextElement();
            List<String> found = new ArrayList<>();
            try (Statement s = connection.createStatement(); ResultSet r = s.executeQuery(converted)) {
                while (r.next())
                    found.add(r.getString(1));
            }
            assertEquals(c[1], found, converted);
        }
    }
}
