/*
 * Checks how a content spot picks its content: campaign priority with a fall-through when a rule
 * finds nothing, splits weighted by the session's trigger number, random order among
 * equal-priority campaigns, and rule mappings filtered by date. It also covers the paging getters,
 * the three ways a rule error can surface, the audit file, and rule exits set on a spot or read
 * from the configuration. Most tests build a ContentSpot over a FakeRequest and call
 * getRuleContent. The first test instead reads rendered pages through ExamplePages.get.
 */
package com.ibm.websphere.personalization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.CampaignImpl;
import com.ibm.websphere.personalization.campaigns.CampaignsFinder;
import com.ibm.websphere.personalization.campaigns.web.RuleMappingImpl;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.query.base.Pagination;
import com.ibm.websphere.query.base.Query;

import example.ExamplePages;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Content spots through campaigns (example repository: spot Offers, campaigns Members, Everyone). */
class ContentSpotTest {

    /**
     * Runs once before any test, so the example set up by ExamplePages.port is in place for both
     * the page reads and the direct ContentSpot calls.
     */
    @BeforeAll
    static void startExample() throws Exception {
        ExamplePages.port();
    }

    /**
     * Joins the ids of the results with commas. A null array gives null and an empty one gives "",
     * so a test can tell the two apart. Every element must be a Resource, or the cast throws
     * ClassCastException.
     */
    static String ids(Object[] results) {
        return results == null ? null : Arrays.stream(results).map(r -> ((Resource) r).getId()).collect(Collectors.joining(","));
    }

    @Test
    void spotPicksCampaignByPriorityAndCascadesWhenItsRuleFindsNothing() throws Exception {
        // The gold request is answered by the Members campaign. For bronze, Members' rule yields
        // nothing, so the spot moves on to Everyone and shows its offer-3.
        assertEquals("offer-1 | Gold member discount\n# campaign: Members\n", ExamplePages.get("/spot/Offers?session.level=gold"));
        assertEquals("offer-3 | Welcome offer\n# campaign: Everyone\n", ExamplePages.get("/spot/Offers?session.level=bronze"));
    }

    @Test
    void splitWeighsTheMappingsOfTheFirstCampaignByTheSessionsNumber() {
        // First has priority 1 and Second priority 2. The test expects First's mappings to be the
        // ones weighed.
        Campaign[] campaigns = {campaign("First", 1), campaign("Second", 2)};
        // First's two mappings have splits of 30 and 70, summing to 100. "other" belongs to Second
        // and must not take part in the draw.
        List mappings = new ArrayList(Arrays.asList(mapping("other", "Second", 100), mapping("thirty", "First", 30), mapping("seventy", "First", 70)));
        // A trigger number of 0.25 lands inside the first 30 of 100 and selects thirty. At 0.35 it
        // is past 30 and falls into the 70 share, selecting seventy.
        assertEquals("thirty", new ContentSpot("S", FakeRequest.create(Map.of("com.ibm.wcp.triggerNumber", 0.25))).selectRule(campaigns, mappings).getRuleContextId());
        assertEquals("seventy", new ContentSpot("S", FakeRequest.create(Map.of("com.ibm.wcp.triggerNumber", 0.35))).selectRule(campaigns, mappings).getRuleContextId());
    }

    /**
     * A campaign in force from the epoch to the largest Date, so it is active on any date a test
     * uses.
     */
    private static Campaign campaign(String name, int priority) {
        return new CampaignImpl(name, priority, 100, new Date(0), new Date(Long.MAX_VALUE));
    }

    /**
     * A mapping for spot "S" whose rule name equals the mapping name. It is valid for all dates
     * and has the given split.
     */
    private static RuleMappingImpl mapping(String name, String campaign, int split) {
        return new RuleMappingImpl(name, campaign, "S", name, split, new Date(0), new Date(Long.MAX_VALUE), false);
    }

    @Test
    void equalPriorityCampaignsAreDrawnInEveryOrderAndCachedMappingsServeEveryDate() {
        CampaignsFinder finder = new CampaignsFinder();
        List campaigns = List.of(campaign("A", 1), campaign("B", 1), campaign("C", 1));
        Set<String> orders = new HashSet<>();
        // With three campaigns there are six orders, each drawn with chance 1/6. The chance that
        // 300 draws miss one of them is about 6·(5/6)^300, which is negligible.
        for (int i = 0; i < 300; i++) {
            orders.add(Arrays.stream(finder.randomizeEqualCampaigns(campaigns)).map(Campaign::getCampaignName).collect(Collectors.joining()));
        }
        assertEquals(Set.of("ABC", "ACB", "BAC", "BCA", "CAB", "CBA"), orders);

        // A context over a request with no session attributes, enough for the finder's lookups.
        RequestContext ctx = PersonalizationContext.getRequestContext(FakeRequest.create(Map.of()));
        assertEquals(1, finder.findRuleMappingsBySpotAndTime("", "/News", "News", new Date(-1), ctx).size()); // before every start: the default alone
        // The same finder answers both dates. Whatever it caches must therefore not hand the
        // one-mapping answer for the earlier date to today.
        assertEquals(2, finder.findRuleMappingsBySpotAndTime("", "/News", "News", new Date(), ctx).size());
    }

    @Test
    void pagingGettersAnswerForAPageOfACachedResult() throws Throwable {
        // A spot with no campaign mapping. The rule is named directly, and the extra query
        // parameters carry the pagination.
        ContentSpot spot = new ContentSpot("Paged", FakeRequest.create(Map.of()));
        spot.setRuleName("MemberOffers");
        Query page = new Query();
        page.setPagination(new Pagination(1, 1));
        spot.setAdditionalQueryParameters(page);
        // MemberOffers yields two items, and this page holds only offer-3. The getters then report
        // 2 items cached, first page 1, not all cached, and 2 available.
        assertEquals("offer-3", ids(spot.getRuleContent()));
        assertEquals(2, spot.getCachedItems());
        assertEquals(1, spot.getFirstPageRetrieved());
        assertEquals(false, spot.getAllItemsCached());
        assertEquals(2, spot.getMaxAvailableItems());
        // A second call must return the same page, not the whole result or the next page.
        assertEquals("offer-3", ids(spot.getRuleContent()));
    }

    @Test
    void errorsFollowShowErrorAndTheSchemeAndTheAuditIsWrittenUnderTheRoot() throws Throwable {
        ContentSpot shown = new ContentSpot("Errors", FakeRequest.create(Map.of()));
        shown.setRuleName("Search");
        shown.setShowError(true);
        // With showError set, the failure surfaces as an IllegalStateException whose message names
        // the trigger and the rule.
        assertTrue(assertThrows(IllegalStateException.class, shown::getRuleContent).getMessage().startsWith("RuleTrigger(Search)"));

        ContentSpot logged = new ContentSpot("Errors", FakeRequest.create(Map.of()));
        logged.setRuleName("Search");
        // By default the error is not thrown, and the spot answers with an empty array instead.
        assertEquals(0, logged.getRuleContent().length);

        ContentSpot rethrown = new ContentSpot("Errors", FakeRequest.create(Map.of()));
        rethrown.setRuleName("Search");
        // The request attribute pznRuntimeExceptionHandlingKey set to rethrow_exception makes the
        // spot throw the PersonalizationException itself.
        rethrown.getContext().setRequestAttribute("pznRuntimeExceptionHandlingKey", "rethrow_exception");
        assertThrows(PersonalizationException.class, rethrown::getRuleContent);

        // The audit file is named after the user and the rule, under pzn.root.dir. It is deleted
        // first, so the check below sees a file written by this call.
        File audit = new File(System.getProperty("pzn.root.dir"), "audit/PznAudit_alice_WelcomeOffer.xml");
        audit.delete();
        ContentSpot audited = new ContentSpot("Audit", FakeRequest.create(Map.of()));
        audited.getContext().setRequestAttribute("pzn.userName", "alice");
        audited.setRuleName("WelcomeOffer");
        audited.setAudit(true);
        assertEquals("offer-3", ids(audited.getRuleContent()));
        try {
            assertTrue(Files.readString(audit.toPath()).startsWith("<PznRuleAudit ruleName=\"WelcomeOffer\" userId=\"alice\" dateUsed=\""));
        } finally {
            audit.delete();
            // The directory is removed after the file, because File.delete removes only an empty
            // directory.
            audit.getParentFile().delete();
        }
    }

    /** Fires the rule with id all-offers instead of the mapped one, and drops its first result. */
    public static class AllButFirstExit implements RuleExit {
        /**
         * Clears the name so that only the id identifies the rule to fire.
         */
        public void aboutToExecuteRule(RuleTrigger trigger, RequestContext context) {
            trigger.setRuleName(null);
            trigger.setRuleId("all-offers");
        }

        /**
         * Needs at least one result. An empty array makes copyOfRange throw
         * IllegalArgumentException, since the start 1 is past the end 0.
         */
        public Object[] getFilteredResults(RuleTrigger trigger, RequestContext context, Object[] results) {
            return Arrays.copyOfRange(results, 1, results.length);
        }
    }

    @Test
    void ruleExitChoosesTheRuleByIdAndFiltersAndTheDefaultExitComesFromTheConfiguration() throws Throwable {
        ContentSpot spot = new ContentSpot("Offers", FakeRequest.create(Map.of("level", "gold")));
        spot.setRuleExit(new AllButFirstExit());
        // all-offers yields offer-1, offer-2 and offer-3. Dropping the first leaves the last two.
        assertEquals("offer-2,offer-3", ids(spot.getRuleContent()));

        // The code locations of the main classes and of the test classes, so the loader below can
        // define both afresh.
        URL[] classes = {RuleTrigger.class.getProtectionDomain().getCodeSource().getLocation(), getClass().getProtectionDomain().getCodeSource().getLocation()};
        // Child-first for com.ibm.* classes: each is defined anew by this loader, so RuleTrigger's
        // static default exit is set up again under the changed configuration. Every other class
        // is delegated to the parent.
        try (URLClassLoader fresh = new URLClassLoader(classes, getClass().getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.ibm.")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        }) {
            // Sets the configuration in the fresh copy of PersConfig before RuleTrigger is loaded
            // there.
            fresh.loadClass(PersConfig.class.getName()).getMethod("setString", String.class, String.class)
                .invoke(null, "rulesEngine.defaultRuleExit", AllButFirstExit.class.getName());
            Class<?> trigger = fresh.loadClass(RuleTrigger.class.getName());
            Field defaultExit = trigger.getDeclaredField("defaultRuleExit");
            Field exit = trigger.getDeclaredField("ruleExit");
            defaultExit.setAccessible(true);
            exit.setAccessible(true);
            // Compared by class name because AllButFirstExit, as a com.ibm.* class, is itself a
            // different Class object in this loader.
            assertEquals(AllButFirstExit.class.getName(), defaultExit.get(null).getClass().getName());
            // Reading RuleTrigger's ruleExit from a ContentSpot works because ContentSpot is a
            // RuleTrigger. A spot made with the no-argument constructor must hold the very default
            // instance.
            assertSame(defaultExit.get(null), exit.get(fresh.loadClass(ContentSpot.class.getName()).getConstructor().newInstance()));
        }
    }
}
