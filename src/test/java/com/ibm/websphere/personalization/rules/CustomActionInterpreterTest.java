package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import example.ExamplePages;
import org.junit.jupiter.api.Test;

/** A custom Java rule whose ICustomAction is the example's own class (example.CustomOffersAction). */
class CustomActionInterpreterTest {

    @Test
    void runsTheCallersCustomAction() throws Exception {
        assertEquals("offer-2 | Silver member gift\noffer-3 | Welcome offer\noffer-1 | Gold member discount\n",
            ExamplePages.get("/rule/CustomOffers"));
    }
}
