/*
 * Checks recommendation rules against the example's stored ratings. One test runs the Recommended
 * rule through ContentSpot for alice, then inspects the order of the results and the
 * ibmpersonalization:dyn.lm attributes set on them; it also renders a spot page for carol. The
 * other test checks that a missing or unknown user produces empty output without logging a SEVERE
 * record, and that a rule limited to what AllNews selects returns only news.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wcm.resources.gen.WpcpmetadataGen;
import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import example.ExamplePages;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

/** Recommendation rules of the example (data: example/recommendations.properties). */
class PznXMLRecommendationInterpreterTest {

    @Test
    void recommendsTheUsersBestItemsInPredictionOrderWithTheirScores() throws Throwable {
        ExamplePages.port();   // the example host: data source, content, pzn.root.dir
        // The user is named by the pzn.userName request attribute, not by a parameter.
        PznRequestObjectImplementor request = new PznRequestObjectImplementor();
        request.setRequestAttribute("pzn.userName", "alice");
        ContentSpot spot = new ContentSpot();
        spot.setRuleName("Recommended");
        spot.setRequest(request);
        spot.setShowError(true);
        Object[] results = spot.getRuleResults();

        // alice=news-2:4.5,offer-1:4.2,news-3:3.8,...; the rule keeps 3
        assertEquals(3, results.length);
        WpcpmetadataGen best = (WpcpmetadataGen) results[0];
        assertEquals("news-2 offer-1 news-3", best.getId() + " " + ((WpcpmetadataGen) results[1]).getId()
            + " " + ((WpcpmetadataGen) results[2]).getId());
        // For news-2, score and rating both equal alice's own 4.5; confidence, ratability and
        // average rating describe all of that item's ratings in the example data.
        assertEquals(4.5, best.get("ibmpersonalization:dyn.lm.score"));
        assertEquals(2, best.get("ibmpersonalization:dyn.lm.confidence"));      // alice and bob
        assertEquals(2.0 / 3, best.get("ibmpersonalization:dyn.lm.ratability"));
        assertEquals(4.5, best.get("ibmpersonalization:dyn.lm.rating"));
        assertEquals(3.25, best.get("ibmpersonalization:dyn.lm.avgrating"));
        assertEquals(3.8, ((WpcpmetadataGen) results[2]).get("ibmpersonalization:dyn.lm.score"));

        assertEquals("offer-3 | Welcome offer\nnews-4 | Garden furniture\noffer-1 | Gold member discount\n"
            + "# campaign: Standard\n", ExamplePages.get("/spot/ForYou?user=carol"));
    }

    @Test
    void noUserNoRecommendationAndIncludeOnly() throws Exception {
        // Collects SEVERE and higher records from the personalization logger, so that an empty
        // result can be shown to come without a logged error.
        List<LogRecord> errors = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord r) { if (r.getLevel().intValue() >= Level.SEVERE.intValue()) errors.add(r); }
            public void flush() { }
            public void close() { }
        };
        Logger log = Logger.getLogger("com.ibm.websphere.personalization");
        log.addHandler(handler);
        try {
            assertEquals("", ExamplePages.get("/rule/Recommended"));
            assertEquals("", ExamplePages.get("/rule/Recommended?user=dave"));
        } finally {
            // Removed in finally, so the handler does not stay attached to the shared logger after
            // a failed assertion and pick up records from later tests.
            log.removeHandler(handler);
        }
        assertEquals(List.of(), errors);
        // include only what AllNews selects: alice's news, best first, no offers
        assertEquals("news-2 | New golf clubs\nnews-3 | Tennis season opens\nnews-1 | Spring sale starts\n",
            ExamplePages.get("/rule/RecommendedNews?user=alice"));
    }
}
