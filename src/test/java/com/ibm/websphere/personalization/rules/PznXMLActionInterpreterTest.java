/*
 * Checks select-content rules by building rule XML as strings and running it either directly
 * through PznXMLActionInterpreter or by name through ContentSpot. The helpers cond, between and
 * group put together actionCondition and actionStatements fragments. fire wraps them in a select
 * on the Content collection and runs it with a RuleExecutorRuntime passed in the properties map.
 * ids then flattens the returned resources into a comma-separated id list, which each assertion
 * compares against an expected string. Named rules come from the example's rule set, so the
 * example host is started once before any test runs.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.FakeRequest;
import com.ibm.websphere.personalization.RuleExecutorRuntime;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.OrderBy;
import com.ibm.websphere.query.base.OrderByExpression;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import example.ExamplePages;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Select-content rules on the example content (news-1..4, offer-1..3, event-1..3, users). */
class PznXMLActionInterpreterTest {

    /**
     * Calling port() brings up the example host, which the named rules and the Content data rely
     * on; the returned port is not used here.
     */
    @BeforeAll
    static void startExample() throws Exception {
        ExamplePages.port();
    }

    /**
     * Joins each result's getId() in the order returned, so an empty array gives the empty string,
     * as the isNotEmpty case expects; every element must be a Resource or the cast fails.
     */
    private static String ids(Object[] results) {
        return Arrays.stream(results).map(r -> ((Resource) r).getId()).collect(Collectors.joining(","));
    }

    /** Fires a select rule given as its inner XML on the collection Content. */
    private static String fire(String select) throws Exception {
        // A fresh interpreter for each call, initialized under the name InlineSelect, so no rule
        // state carries over from one case to the next.
        PznXMLActionInterpreter rule = new PznXMLActionInterpreter();
        rule.init("InlineSelect", "<rule><select resourceCollection=\"Content\">" + select + "</select></rule>");
        // The executor is handed over under the ibmpersonalization:ruleExecutor key of this raw
        // map; the request behind the context is a fake one with no values, so inline rules here
        // cannot draw on request data.
        Map props = new HashMap();
        props.put("ibmpersonalization:ruleExecutor", new RuleExecutorRuntime());
        return ids((Object[]) rule.fire(PersonalizationContext.getRequestContext(FakeRequest.create(Map.of())), props));
    }

    /**
     * Builds one condition comparing a String resource property with literal values; with no
     * values the operands element is left out, which is how isEmpty and isNotEmpty are written.
     * For example, cond("language", "includedIn", "de", "fr") gives two value elements inside one
     * operands element.
     */
    private static String cond(String property, String operation, String... values) {
        String operands = Arrays.stream(values).map(v -> "<value>" + v + "</value>").collect(Collectors.joining());
        return "<actionCondition><actionOperands arithmetic=\"none\"><resource propertyName=\"" + property
            + "\" propertyTypeJava=\"java.lang.String\"/></actionOperands><operation operation=\"" + operation + "\"/>"
            + (values.length == 0 ? "" : "<operands arithmetic=\"none\">" + operands + "</operands>") + "</actionCondition>";
    }

    /**
     * A range condition needs two operands elements, so this reuses cond for the first bound and
     * inserts a second operands element, holding the other bound, just before the closing
     * actionCondition tag.
     */
    private static String between(String property, String operation, String low, String high) {
        return cond(property, operation, low).replace("</actionCondition>", "<operands arithmetic=\"none\"><value>" + high + "</value></operands></actionCondition>");
    }

    /**
     * Groups can nest, as the or-of-and case shows, because each part is already a complete
     * fragment.
     */
    private static String group(String operation, String... parts) {
        return "<actionStatements operation=\"" + operation + "\">" + String.join("", parts) + "</actionStatements>";
    }

    /**
     * Appended to every operator case so that results come in ascending title order and the
     * expected id strings are fixed.
     */
    private static final String BY_TITLE = "<orderStatements orderType=\"sort\"><sortStatement propertyName=\"title\" sortOrder=\"ascending\"/></orderStatements>";

    /**
     * Runs a named rule from the example's rule set through ContentSpot, so whatever the request
     * carries (parameters, session attributes, a user) is available to the rule.
     */
    private static String spot(String rule, HttpServletRequest request) throws Throwable {
        ContentSpot spot = new ContentSpot("Select", request);
        spot.setRuleName(rule);
        return ids(spot.getRuleContent());
    }

    @Test
    void ruleRunsFromTheExampleWithARequestParameter() throws Exception {
        assertEquals("news-4 | Garden furniture\nnews-1 | Spring sale starts\n", ExamplePages.get("/rule/Search?q=sale"));
    }

    @Test
    void everyOperatorSelectsTheMatchingNews() throws Exception {
        // Each case pairs a condition with the ids it should select once it is ANDed with
        // type=news and sorted by title. The news titles sort as news-4, news-2, news-1, news-3,
        // so every expected list keeps that order. For example, title lessThan N keeps only Garden
        // furniture, because New golf clubs compares greater than N. The last case selects by key
        // rather than by a property condition.
        String[][] cases = {
            {cond("language", "equal", "de"), "news-3"},
            {cond("language", "notEqual", "de"), "news-4,news-2,news-1"},
            {cond("title", "lessThan", "N"), "news-4"},
            {cond("title", "greaterThan", "Spring"), "news-1,news-3"},
            {cond("title", "lessThanOrEqual", "New golf clubs"), "news-4,news-2"},
            {cond("title", "greaterThanOrEqual", "Spring sale starts"), "news-1,news-3"},
            {cond("keywords", "includes", "sale"), "news-4,news-1"},
            {cond("configField1", "includesAny", "home", "retail"), "news-4,news-1"},
            {cond("language", "includedIn", "de", "fr"), "news-3"},
            {cond("configField3", "isEmpty"), "news-4,news-2,news-1,news-3"},
            {cond("configField3", "isNotEmpty"), ""},
            {between("title", "isBetween", "T", "N"), "news-2,news-1"},
            {between("title", "isBetweenButNotEqual", "Garden furniture", "Tennis season opens"), "news-2,news-1"},
            {cond("keywords", "startsWith", "g"), "news-4,news-2"},
            {"<resourceInstance value=\"news-2\" type=\"java.lang.String\"><keyField id=\"pzn.id\"/></resourceInstance>", "news-2"},
        };
        // The condition XML doubles as the assertion message, so a failure names the operator case
        // that broke.
        for (String[] c : cases) {
            assertEquals(c[1], fire(group("and", cond("type", "equal", "news"), c[0]) + BY_TITLE), c[0]);
        }
    }

    @Test
    void groupsSortLimitAndRandomOrder() throws Exception {
        // Offers or German news gives offer-1..3 and news-3; sorted by title descending, that is
        // Welcome offer, Tennis season opens, Silver member gift, Gold member discount, so a limit
        // of 3 drops offer-1.
        String offersOrGermanNews = group("or", cond("type", "equal", "offer"), group("and", cond("type", "equal", "news"), cond("language", "equal", "de")));
        assertEquals("offer-3,news-3,offer-2", fire(offersOrGermanNews
            + "<orderStatements orderType=\"sort\"><sortStatement propertyName=\"title\" sortOrder=\"descending\"/></orderStatements>"
            + "<limitStatement><operands arithmetic=\"none\"><value>3</value></operands></limitStatement>"));
        assertEquals("news-4,news-2,news-1,news-3", fire(group("and", cond("type", "equal", "news")) + BY_TITLE + "<limitStatement/>")); // no limit value: no limit

        // Random order is checked statistically: each of the 20 runs must return two different
        // offers, and the first id must differ across the runs at least once.
        Set<String> firsts = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            String two = fire("<actionStatements>" + cond("type", "equal", "offer") + "</actionStatements><orderStatements orderType=\"random\"/>"
                + "<limitStatement><operands arithmetic=\"none\"><value>2</value></operands></limitStatement>");
            // In a string of the form offer-N,offer-N, indexes 6 and 14 are the two digits, so
            // this rejects the same offer appearing twice.
            assertTrue(two.matches("offer-\\d,offer-\\d") && two.charAt(6) != two.charAt(14), two);
            // The first seven characters are the first id.
            firsts.add(two.substring(0, 7));
        }
        assertTrue(firsts.size() > 1, "random order varies: " + firsts);
    }

    @Test
    void valuesComeFromTheRequestTheSessionTheDateAndTheUser() throws Throwable {
        // Each rule gets its value from a different place: a q parameter, an interest entry in the
        // map, no input at all for CurrentEvents, and a pzn.userName attribute set on the request.
        assertEquals("news-2", spot("Search", FakeRequest.create(Map.of(), "q", "golf")));
        assertEquals("news-4", spot("Interest", FakeRequest.create(Map.of("interest", "home"))));
        assertEquals("event-1", spot("CurrentEvents", FakeRequest.create(Map.of())));
        HttpServletRequest bob = FakeRequest.create(Map.of());
        bob.setAttribute("pzn.userName", "bob");
        assertEquals("offer-2", spot("OffersForUser", bob));
    }

    @Test
    void collectionParamsAdditionalQueryRuleReferenceAndDebugQuery() throws Throwable {
        assertEquals("offer-1,offer-3", spot("MemberOffers", FakeRequest.create(Map.of())));

        // An additional query narrows AllOffers with configField2 <> '0', title descending and a
        // limit of 1, so only the offer with the highest remaining title, offer-3, is returned.
        SelectQuery additional = new SelectQuery();
        additional.setPredicate(new Condition(new Attribute("configField2"), new Operator("<>"), new Value("0", Types.VARCHAR)));
        OrderByExpression titleDown = new OrderByExpression();
        titleDown.setOperator(new Operator("DES"));
        titleDown.setOrderByElement(new Attribute("title"));
        OrderBy byTitleDown = new OrderBy();
        byTitleDown.addOrderByExpression(titleDown);
        additional.setOrderBy(byTitleDown);
        additional.setLimit(new Limit(1));
        ContentSpot narrowed = new ContentSpot("Select", FakeRequest.create(Map.of()));
        narrowed.setRuleName("AllOffers");
        narrowed.setAdditionalQueryParameters(additional);
        assertEquals("offer-3", ids(narrowed.getRuleContent()));

        assertEquals("news-3", spot("GermanSport", FakeRequest.create(Map.of())));
        HttpServletRequest debug = FakeRequest.create(Map.of());
        // With the ibmpersonalization:debug:query attribute set, the same rule returns resources
        // whose ids join to the generated query text instead of content. That text shows the
        // language condition ANDed around the inner type and configField1 conditions, sorted by
        // title ascending.
        debug.setAttribute("ibmpersonalization:debug:query", "true");
        assertEquals(" WHERE ( language IN ('de','fr') AND ( type = 'news' AND configField1 = 'sport' ) ) ORDER BY title ASC", spot("GermanSport", debug));
    }
}
