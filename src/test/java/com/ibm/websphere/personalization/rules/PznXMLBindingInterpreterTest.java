package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import example.ExamplePages;
import org.junit.jupiter.api.Test;

/** Binding rules through the example page (the profiler MemberLevel decides the bindings). */
class PznXMLBindingInterpreterTest {

    @Test
    void firesTheActionsBoundToTheVisitorsProfile() throws Exception {
        // Gold: the gold offer and the sport news, the always action, less the German news; by title
        assertEquals("offer-1 | Gold member discount\nnews-2 | New golf clubs\noffer-3 | Welcome offer\n",
            ExamplePages.get("/rule/Binding?user=alice"));
    }

    @Test
    void firesOtherwiseWhenNoBindingMatchesThenExcludesSortsAndLimits() throws Exception {
        assertEquals("offer-2 | Silver member gift\noffer-3 | Welcome offer\n", ExamplePages.get("/rule/Binding?user=bob"));
        // Guest: all news (otherwise) and the welcome offer, less the German news, first 3 by title
        assertEquals("news-4 | Garden furniture\nnews-2 | New golf clubs\nnews-1 | Spring sale starts\n",
            ExamplePages.get("/rule/Binding?user=carol"));
    }

    @Test
    void bindsActionsToTheValueOfAnInlineProfiler() throws Exception {
        assertEquals("news-3 | Tennis season opens\nnews-2 | New golf clubs\n", ExamplePages.get("/rule/InlineBinding?topic=sport"));
        assertEquals("offer-3 | Welcome offer\noffer-2 | Silver member gift\noffer-1 | Gold member discount\n",
            ExamplePages.get("/rule/InlineBinding?topic=deals"));
        assertEquals("news-3 | Tennis season opens\nnews-1 | Spring sale starts\nnews-2 | New golf clubs\nnews-4 | Garden furniture\n",
            ExamplePages.get("/rule/InlineBinding?topic=garden"));
    }
}
