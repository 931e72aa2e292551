/*
 * Checks that the cache keys QueryCacheKeyCallback builds through SelectQuery.buildString are
 * equal for queries with equal contents. They must differ when only the operator, a value, the
 * group operator, the sort direction or the limit differs. Escaping must also keep values that
 * contain brackets or the escape character from making two queries collide. The second test loads
 * the caching classes in a fresh class loader with a non-numeric timeout setting, and checks that
 * CacheManager still works.
 */
package com.ibm.websphere.personalization.resources.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByExpression;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.PredicateBase;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import com.ibm.websphere.personalization.PersConfig;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class QueryCacheKeyCallbackTest {

    /**
     * The base query is category op values, combined with price < 10, ordered by price, with a
     * limit only when limit is zero or more. A limit of -1 leaves the query without one.
     */
    private static SelectQuery query(String op, String groupOp, String direction, int limit, String... values) {
        Condition first = new Condition(new Attribute("category"), new Operator(op));
        for (String v : values)
            first.addRightOperand(new Value(v));
        Predicate p = new Predicate();
        p.setOperator(new Operator(groupOp));
        p.addPredicateBase(first);
        p.addPredicateBase(new Condition(new Attribute("price"), new Operator("<"), new Value("10")));
        SelectQuery q = new SelectQuery();
        q.setPredicate(p);
        OrderBy order = new OrderBy();
        order.addOrderByExpression(new OrderByExpression(new Operator(direction), new Attribute("price")));
        q.setOrderBy(order);
        if (limit >= 0)
            q.setLimit(new Limit(limit));
        return q;
    }

    @Test
    void keyIsEqualForEqualQueriesAndDiffersWhereTheyDiffer() throws Exception {
        QueryCacheKeyCallback callback = new QueryCacheKeyCallback();
        // Two queries built separately must yield the same key, so the key depends on the contents
        // and not on object identity.
        String key = query("=", "AND", "ASC", 5, "news").buildString(callback);
        assertEquals(key, query("=", "AND", "ASC", 5, "news").buildString(callback));

        // Each query here differs from the baseline in exactly one part.
        SelectQuery[] others = { query("<>", "AND", "ASC", 5, "news"), query("=", "AND", "ASC", 5, "sport"),
            query("=", "OR", "ASC", 5, "news"), query("=", "AND", "DES", 5, "news"),
            query("=", "AND", "ASC", 6, "news"), query("=", "AND", "ASC", -1, "news"),
            // a value cannot close its tag and pass for two values
            query("IN", "AND", "ASC", 5, "a", "b"), query("IN", "AND", "ASC", 5, "a]v[b") };
        Set<String> keys = new HashSet<>();
        keys.add(key);
        for (SelectQuery other : others)
            keys.add(other.buildString(callback));
        // Eight other queries plus the baseline must give nine distinct keys. A collision shrinks
        // the set, and the message lists its keys.
        assertEquals(others.length + 1, keys.size(), keys.toString());

        // a value ending in the escape character cannot line up with one holding a bracket
        SelectQuery aSlashThenB = new SelectQuery(), aThenBSlash = new SelectQuery();
        // The first query is (a/) OR b]. The second is (a] AND b/) in a single group.
        aSlashThenB.setPredicate(group("OR", group("AND", title("a/")), title("b]")));
        aThenBSlash.setPredicate(group("OR", group("AND", title("a]"), title("b/"))));
        assertNotEquals(aSlashThenB.buildString(callback), aThenBSlash.buildString(callback));
    }

    private static Condition title(String value) {
        return new Condition(new Attribute("title"), new Operator("="), new Value(value));
    }

    private static Predicate group(String op, PredicateBase... parts) {
        Predicate p = new Predicate();
        p.setOperator(new Operator(op));
        for (PredicateBase part : parts)
            p.addPredicateBase(part);
        return p;
    }

    @Test
    void aNonNumericCacheSettingLeavesTheCachesUsable() throws Exception {
        // the settings are read once, as the class loads: load it afresh with the bad setting
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        // Each class path entry as a URL, so the fresh loader can define every class on the class
        // path itself.
        URL[] path = new URL[entries.length];
        for (int i = 0; i < entries.length; i++)
            path[i] = new File(entries[i]).toURI().toURL();
        // The platform loader as parent means the test's own loader supplies none of these
        // classes. PersConfig and CacheManager are therefore loaded and initialised anew.
        try (URLClassLoader fresh = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            // The bad value goes in before CacheManager is first loaded in this loader.
            fresh.loadClass(PersConfig.class.getName()).getMethod("setString", String.class, String.class).invoke(null, "rulesEngine.cache.timeout", "soon");
            // A static call, hence the null target. The test expects invalidate to return TRUE
            // once the class has loaded with the bad setting.
            assertEquals(Boolean.TRUE, fresh.loadClass(CacheManager.class.getName()).getMethod("invalidate").invoke(null));
        }
    }
}
