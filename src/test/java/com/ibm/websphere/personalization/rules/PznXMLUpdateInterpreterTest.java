/*
 * Tests update rules, which change user records and session or request attributes. dave() reads
 * the stored user row through WpcpmetadataGenManager, and fire() runs a named rule through
 * ContentSpot on a request object built in the test. Two tests compare dave's row before and after
 * Upgrade: once through the page, and once with a preview attribute set. The last test runs
 * SessionUpdates over attributes of several types, then calls the arithmetic methods of
 * PznXMLUpdateInterpreter directly.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wcm.resources.gen.WpcpmetadataGen;
import com.ibm.wcm.resources.gen.WpcpmetadataGenManager;
import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;

import example.ExamplePages;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Update rules, through the example page and through a caller's own request object. */
class PznXMLUpdateInterpreterTest {

    /** The visitor dave as the metadata table holds him. */
    private static WpcpmetadataGen dave() throws Exception {
        // The example host provides the data source that the table is read from, so it is started
        // first.
        ExamplePages.port();
        // A typed local selects the findById overload that takes a RequestContext.
        RequestContext none = null;
        return (WpcpmetadataGen) new WpcpmetadataGenManager().findById("dave", none);
    }

    private static void fire(String rule, PznRequestObjectImplementor request) throws Throwable {
        ContentSpot spot = new ContentSpot();
        spot.setRuleName(rule);
        spot.setRequest(request);
        spot.setShowError(true);
        // The results are discarded, because these rules are run for their effect on the request
        // and the table.
        spot.getRuleResults();
    }

    @Test
    void updatesTheUserAndSyncsItToTheTable() throws Exception {
        // Read before the update so that the check holds whatever count earlier runs left behind;
        // Upgrade must raise configField2 by one and set configField1 from the level parameter.
        int upgrades = Integer.parseInt(dave().getConfigField2());
        assertEquals("", ExamplePages.get("/rule/Upgrade?user=dave&level=gold"));
        assertEquals("gold", dave().getConfigField1());
        assertEquals(String.valueOf(upgrades + 1), dave().getConfigField2());
        // MemberLevel now reports Gold, which shows that later rules see the updated row.
        assertEquals("Gold\n", ExamplePages.get("/rule/MemberLevel?user=dave"));
    }

    @Test
    void doesNotSyncTheUserInPreview() throws Throwable {
        // A snapshot taken before a run with ibmpzn.previewPortal present (even as an empty
        // string); both fields must stay as they were, even though level=platinum is given.
        WpcpmetadataGen before = dave();
        PznRequestObjectImplementor request = new PznRequestObjectImplementor();
        request.setRequestAttribute("pzn.userName", "dave");
        request.setRequestAttribute("ibmpzn.previewPortal", "");
        request.setRequestParameter("level", "platinum");
        fire("Upgrade", request);
        assertEquals(before.getConfigField1(), dave().getConfigField1());
        assertEquals(before.getConfigField2(), dave().getConfigField2());
    }

    @Test
    void appliesEachOperationToSessionAndRequestAttributes() throws Throwable {
        ExamplePages.port();
        PznRequestObjectImplementor request = new PznRequestObjectImplementor();
        // Strings, Vectors, an Integer, a Double and a numeric string, so that each operation
        // meets its types. For example, share 9 becomes 4 here and 7.0 becomes 3.5 below, which
        // fits a division by 2 that truncates for an Integer.
        request.setSessionAttribute("name", "Bo");
        request.setSessionAttribute("greeting", "Hi");
        request.setRequestAttribute("title", "Smith");
        request.setSessionAttribute("tags", new Vector(List.of("a", "b", "c")));
        request.setSessionAttribute("cart", new Vector(List.of("x", "y")));
        request.setRequestAttribute("visits", Integer.valueOf(5));
        request.setSessionAttribute("stock", "10");
        request.setRequestAttribute("price", Double.valueOf(1.5));
        request.setSessionAttribute("share", Integer.valueOf(9));
        fire("SessionUpdates", request);
        assertEquals("Ann", request.getSessionAttribute("name"));
        assertEquals("Hi!", request.getSessionAttribute("greeting"));
        assertEquals("Dr. Smith", request.getRequestAttribute("title"));
        assertEquals(List.of("a", "c"), request.getSessionAttribute("tags"));
        assertEquals(List.of(), request.getSessionAttribute("cart"));
        assertEquals(Integer.valueOf(7), request.getRequestAttribute("visits"));
        assertEquals("7", request.getSessionAttribute("stock"));
        assertEquals(Double.valueOf(4.5), request.getRequestAttribute("price"));
        assertEquals(Integer.valueOf(4), request.getSessionAttribute("share"));

        // A second run with share as a Double; the other attributes change again but are no longer
        // asserted.
        request.setSessionAttribute("share", Double.valueOf(7));
        fire("SessionUpdates", request);
        assertEquals(Double.valueOf(3.5), request.getSessionAttribute("share")); // a Double keeps its fraction
        // Direct calls with worked numbers: the Integer 9 divided by 0 comes back as 9, and
        // BigDecimal 10 divided by 4, which is 2.5, comes back as 2 at scale 0.
        assertEquals(Integer.valueOf(9), new PznXMLUpdateInterpreter().performDivideBy(Integer.valueOf(9), Integer.valueOf(0), null)); // by zero: unchanged
        assertEquals(new BigDecimal("2"), new PznXMLUpdateInterpreter().performArithmeticOperation(new BigDecimal("10"), Integer.valueOf(4), "divide")); // rounded at the left scale
    }
}
