/*
 * Uses RuntimeUtils, the collection and application object registries, ContentSpot, a resource
 * manager and CampaignsFinder over the example's Content collection. It checks which results are
 * kept in CacheManager and which repository reads they spare. The repository is a subclass that
 * counts reads, and it can be told to fail on rule mappings. JUnit makes a new instance for each
 * test, so the counters start at zero each time. The cache is static and shared, so the registry
 * test invalidates it before it counts.
 */
package com.ibm.websphere.personalization.resources.collections;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcm.resources.gen.WpcpmetadataGen;
import com.ibm.wcp.runtime.util.RuntimeUtils;
import com.ibm.websphere.personalization.*;
import com.ibm.websphere.personalization.applicationObjects.*;
import com.ibm.websphere.personalization.campaigns.*;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.resources.*;
import com.ibm.websphere.personalization.resources.cache.*;
import com.ibm.websphere.personalization.service.repository.*;
import com.ibm.websphere.query.base.SelectQuery;
import example.ExamplePages;
import java.util.*;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.*;

/** The resource API over the example's Content collection, and the caches behind it. */
class ResourceApiTest {

    /** The example repository, counting the reads that a cache should spare. */
    static class CountingRepository extends FileRepositoryService {
        /**
         * Read counts for collections, application objects and campaigns. Setting down makes rule
         * mapping lookups throw.
         */
        int collections, applicationObjects, campaigns;
        boolean down;
        public ResourceCollection findResourceCollection(String id, String name, RequestContext r) throws PersonalizationException {
            collections++; return super.findResourceCollection(id, name, r); }
        public ApplicationObject findApplicationObject(String path, String key, RequestContext r) throws PersonalizationException {
            applicationObjects++; return super.findApplicationObject(path, key, r); }
        public Campaign[] findCampaigns(String state, Date from, Date to, RequestContext r) throws PersonalizationException {
            campaigns++; return super.findCampaigns(state, from, to, r); }
        public RuleMapping[] findRuleMappings(String a, String b, Date from, Date to, RequestContext r) throws PersonalizationException {
            if (down) throw new PersonalizationException("repository down");
            return super.findRuleMappings(a, b, from, to, r); }
    }

    /**
     * One per test instance, put into the request below under IRepositoryService's class name.
     */
    final CountingRepository repository = new CountingRepository();
    final HttpServletRequest request = ConfigurationServicesTest.fake(HttpServletRequest.class,
        new HashMap<>(Map.of(IRepositoryService.class.getName(), repository)), ""); // the repository rides along
    final RequestContext ctx = PersonalizationContext.getRequestContext(request);

    @BeforeAll
    static void startExample() throws Exception { ExamplePages.port(); } // binds the data source and the cache map, loads the content

    static List<String> ids(Enumeration e) { return Collections.list(e).stream().map(r -> ((Resource) r).getId()).toList(); }
    /**
     * Reads one entry from the cache named after the collection, or null when nothing is stored
     * under the key.
     */
    static Object cached(String collection, String key) { return CacheManager.get(CacheManager.getCacheName(collection, (short) 0), key); }

    @Test
    void findsResourcesByCollectionNameAndServesThemAgainFromTheCache() throws Exception {
        Resource news = RuntimeUtils.findById("Content", "news-1", ctx);
        assertEquals("Spring sale starts", ((WpcpmetadataGen) news).getTitle());
        // The second lookup must return the same object, as it now comes from the cache under
        // FindByIdCacheIdGenerator's key.
        assertSame(news, RuntimeUtils.findById("Content", "news-1", ctx));
        assertSame(news, cached("Content", FindByIdCacheIdGenerator.getId("Content", "news-1")));
        // An unknown collection gives null rather than an exception.
        assertNull(RuntimeUtils.findById("NoSuchCollection", "news-1", ctx));

        List<String> offers = ids(RuntimeUtils.findResourcesByProperty("Content", "type", "offer", ctx));
        assertTrue(offers.containsAll(List.of("offer-1", "offer-2", "offer-3")) && !offers.contains("news-1"), offers.toString());

        // An empty query selects the whole collection.
        SelectQuery all = new SelectQuery();
        List<String> everything = ids(RuntimeUtils.findResourcesByQuery("Content", all, ctx));
        assertTrue(everything.containsAll(List.of("news-1", "offer-3", "alice")), everything.toString());
        Object proxy = cached("Content", FindByQueryCacheIdGenerator.getId("Content", all, ctx));
        assertTrue(proxy instanceof EnumerationProxy, "query result cached: " + proxy);
        // The second query must give the same ids in the same order from the cached
        // EnumerationProxy.
        assertEquals(everything, ids(RuntimeUtils.findResourcesByQuery("Content", all, ctx)));

        ContentSpot spot = new ContentSpot("News", request);
        // getIds must list the same ids in the same order as the query over the whole collection.
        assertEquals(everything, Arrays.asList(spot.getIds("Content")));
        assertEquals("Spring sale starts", ((WpcpmetadataGen) spot.getResource("news-1", "Content")).getTitle());
    }

    @Test
    void managerChangesInvalidateTheCachedResource() throws Exception {
        ResourceManagerWrapper manager = ResourceCollectionRegistry.getResourceCollection("Content", ctx).getResourceManager(ctx);
        String key = FindByIdCacheIdGenerator.getId("Content", "added-1");
        WpcpmetadataGen item = new WpcpmetadataGen("added-1");
        item.setTitle("Added first"); item.setType("added"); item.setProjectID("example"); item.setWorkspace("live"); item.setResourceCollection("Content");
        // Adds an item the example does not have, so its cache key starts empty.
        manager.add(item, ctx);
        try {
            assertEquals("Added first", ((WpcpmetadataGen) RuntimeUtils.findById("Content", "added-1", ctx)).getTitle());
            assertNotNull(cached("Content", key));
            item.setTitle("Added second");
            manager.sync(item, ctx);
            // sync must drop the cached copy, or the next read would still show "Added first".
            assertNull(cached("Content", key));
            assertEquals("Added second", ((WpcpmetadataGen) RuntimeUtils.findById("Content", "added-1", ctx)).getTitle());
            manager.getForUpdate("added-1", (ResourceContext) null); // the metadata manager has no getForUpdate: null
            assertNull(cached("Content", key));
        } finally {
            // Deleted in finally, so a failed assertion does not leave added-1 behind for other
            // tests.
            manager.delete(item, ctx);
        }
        assertNull(RuntimeUtils.findById("Content", "added-1", ctx));
    }

    @Test
    void registriesAndFindersAnswerTheSecondLookupFromTheCache() {
        // Clears entries left by other tests, so the first lookups below go through to the
        // repository.
        CacheManager.invalidate();
        assertEquals("Date", ApplicationObjectRegistry.getApplicationObjectByPath("Date", ctx).getContextKey());
        assertEquals("Request", ApplicationObjectRegistry.getApplicationObjectByKey("Request", ctx).getApplicationObjectName());
        // Counts reads after the first lookups. Repeating them must not add any.
        int reads = repository.applicationObjects;
        ApplicationObjectRegistry.getApplicationObjectByPath("Date", ctx);
        ApplicationObjectRegistry.getApplicationObjectByKey("Request", ctx);
        assertEquals(reads, repository.applicationObjects);
        assertNull(ApplicationObjectRegistry.getApplicationObjectByPath("NoSuchObject", ctx));

        // getAllCollections preloads every collection under the key that the lookups read
        CacheManager.invalidate();
        assertTrue(Collections.list(ResourceCollectionRegistry.getAllCollections()).size() >= 2);
        assertEquals("Content", ResourceCollectionRegistry.getResourceCollection("Content", ctx).getCollectionName());
        assertSame(ResourceCollectionRegistry.getResourceCollection("Users", ctx), ResourceCollectionRegistry.find(null, "Users", ctx));
        // No collection was read from the repository at all, since the lookups used what
        // getAllCollections loaded.
        assertEquals(0, repository.collections);

        CampaignsFinder finder = new CampaignsFinder();
        Date now = new Date();
        Campaign[] campaigns = finder.findActiveCampaignsByStateAndTime("", now, ctx);
        assertTrue(Arrays.stream(campaigns).anyMatch(c -> c.getCampaignName().equals("Summer")));
        assertEquals(campaigns.length, finder.findActiveCampaignsByStateAndTime("", now, ctx).length);
        // Two calls for the same state and date cause a single campaign read.
        assertEquals(1, repository.campaigns);

        repository.down = true;
        // With the repository failing, the finder answers with an empty list instead of throwing.
        assertEquals(List.of(), finder.findRuleMappingsBySpotAndTime("", "NoSuchSpot", "NoSuchSpot", now, ctx));
    }
}
