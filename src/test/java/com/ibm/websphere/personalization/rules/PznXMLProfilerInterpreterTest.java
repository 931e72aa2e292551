/*
 * Exercises profiler rules, which place a visitor in named profiles, along several routes: the
 * example pages over HTTP, ContentSpot with request objects built in the test, ProfilerManager's
 * group-member queries, and direct calls to PznXMLProfilerInterpreter. Page responses list one
 * profile per line, and the Visitor page adds lines starting with # that report profile and
 * classification checks. Tests that bypass the pages call ExamplePages.port() first, so the
 * example host is up.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PznPortletRequestObjectImplementor;
import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.manager.ProfilerManager;

import example.ExamplePages;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.Cookie;
import org.junit.jupiter.api.Test;

/** Profiler rules and the profile tests, through the example page and a portlet caller. */
class PznXMLProfilerInterpreterTest {

    /** The page with a browser's User-Agent header. */
    private static String get(String path, String agent) throws Exception {
        // Opens its own connection rather than going through ExamplePages.get, so that a
        // User-Agent header can be set, which the Firefox profile depends on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ExamplePages.port() + path).openConnection();
        c.setRequestProperty("User-Agent", agent);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void profilesAVisitorFromTheUserAndTheApplicationObjects() throws Exception {
        // alice, with German language, a shoes cart in the session and a browser agent, gets all
        // five profiles, and every check against the listed profiles holds.
        assertEquals("Member\nGerman\nShopper\nFirefox\nThisCentury\n"
            + "# profiles [Member, German, Shopper, Firefox, ThisCentury] first Member"
            + " classifications [Member, German, Shopper, Firefox, ThisCentury]\n"
            + "# trigger: as true all true any true\n# manager: as true all true any true\n",
            get("/rule/Visitor?user=alice&lang=de&session.cart=shoes&profiledAs=Member,German", "Mozilla/5.0 Firefox/120.0"));
        // carol, with an empty cart and a Java agent, keeps only ThisCentury, so a check that
        // needs all of Member and ThisCentury fails while a check that needs any of them still
        // holds.
        assertEquals("ThisCentury\n# profiles [ThisCentury] first ThisCentury classifications [ThisCentury]\n"
            + "# trigger: as false all false any true\n# manager: as false all false any true\n",
            get("/rule/Visitor?user=carol&lang=en&session.cart=&profiledAs=Member,ThisCentury", "Java"));
    }

    @Test
    void comparesSingleValuesAndListsWithinAndOrGroups() throws Exception {
        assertEquals("GT\nGE\nEQ\nGEList\nLEList\nInList\nAndOr\n", ExamplePages.get("/rule/Compare?n=5"));
        assertEquals("LT\nLE\nNE\nLTList\nLEList\nOrAnd\n", ExamplePages.get("/rule/Compare?n=2"));
        assertEquals("GT\nGE\nNE\nGTList\nGEList\n", ExamplePages.get("/rule/Compare?n=8"));
        // A mutable ArrayList, so any change performContains made would show up in the next
        // assertion.
        List<String> tags = new ArrayList<>(List.of("golf", "tennis"));
        assertTrue(new PznXMLProfilerInterpreter().performContains(tags, new String[] {"golf"}, false, null));
        assertEquals(List.of("golf", "tennis"), tags); // any-match leaves the list as it is
    }

    @Test
    void findsTheUserThroughTheTranslatorAndFallsBackToOtherwise() throws Throwable {
        // The user parameter may be a short name or a URL-encoded distinguished name
        // (uid=bob,ou=people); an unknown user or no user at all falls back to Guest.
        assertEquals("Gold\n", ExamplePages.get("/rule/MemberLevel?user=alice"));
        assertEquals("Silver\n", ExamplePages.get("/rule/MemberLevel?user=uid%3Dbob%2Cou%3Dpeople"));
        assertEquals("Guest\n", ExamplePages.get("/rule/MemberLevel?user=carol"));
        assertEquals("Guest\n", ExamplePages.get("/rule/MemberLevel"));
        PznRequestObjectImplementor visitor = new PznRequestObjectImplementor();
        visitor.addCookie(new Cookie("pzn.userName", "alice"));
        visitor.setRemoteHost("192.0.2.1"); // a cookie names the user only on a request from this host
        ContentSpot spot = new ContentSpot();
        spot.setRuleName("MemberLevel");
        spot.setRequest(visitor);
        assertArrayEquals(new String[] {"Guest"}, spot.getProfiles());
        visitor.setRemoteHost("localhost");
        spot = new ContentSpot();
        spot.setRuleName("MemberLevel");
        spot.setRequest(visitor);
        assertArrayEquals(new String[] {"Gold"}, spot.getProfiles());
    }

    @Test
    void findsTheMembersOfAnyOrAllOfSeveralProfiles() throws Throwable {
        ExamplePages.port();
        // An inline profiler document with two profiles built by level(): Gold for configField1
        // equal to gold and Silver for configField1 equal to silver.
        String xml = "<?xml version=\"1.0\"?><rule type=\"profiler\"><profilerDoc>" + level("Gold", "gold") + level("Silver", "silver") + "</profilerDoc></rule>";
        ContentSpot spot = new ContentSpot();
        spot.setRequest(new PznRequestObjectImplementor());
        String[] profiles = {"Gold", "Silver"};
        List<String> any = new ArrayList<>();
        // The any query must return both alice and bob. The all query needs a user in both
        // profiles, and since the two profiles test configField1 for different values no user can
        // qualify, so its array is empty.
        for (Object user : new ProfilerManager().getGroupMembersAny("Users", xml, profiles, spot.getContext()))
            any.add(((Resource) user).getId());
        assertTrue(any.containsAll(List.of("alice", "bob")), any.toString());
        assertEquals(0, new ProfilerManager().getGroupMembersAll("Users", xml, profiles, spot.getContext()).length);
    }

    /**
     * Builds one profilerParamsStatement whose single and-group holds one equal condition on the
     * String property configField1.
     */
    private static String level(String profile, String value) {
        return "<profilerParamsStatement profile=\"" + profile + "\"><profilerStatements operation=\"and\"><profilerCondition>"
            + "<operands arithmetic=\"none\"><resource propertyName=\"configField1\" propertyTypeJava=\"java.lang.String\"/></operands>"
            + "<operation operation=\"equal\"/><operands arithmetic=\"none\"><value>" + value + "</value></operands>"
            + "</profilerCondition></profilerStatements></profilerParamsStatement>";
    }

    @Test
    void readsPortletSettingsOfAPortletCaller() throws Throwable {
        ExamplePages.port();
        // A portlet request for bob with a theme setting of dark; PortletProfile yields Dark
        // alongside Member.
        PznPortletRequestObjectImplementor portlet = new PznPortletRequestObjectImplementor("bob");
        portlet.setPortletSetting("theme", "dark");
        ContentSpot spot = new ContentSpot();
        spot.setRuleName("PortletProfile");
        spot.setRequest(portlet);
        assertArrayEquals(new String[] {"Dark", "Member"}, spot.getProfiles());
    }
}
