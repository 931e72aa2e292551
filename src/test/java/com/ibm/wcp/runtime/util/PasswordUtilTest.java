/*
 * Checks that PasswordUtil.encode output carries the {XOR} tag and that decode turns it back,
 * including a non-ASCII character. Decode returns an untagged string unchanged, empty input
 * encodes to the bare tag, and null passes through both methods.
 */
package com.ibm.wcp.runtime.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PasswordUtilTest {

    @Test
    void encodesInXorFormatAndDecodesBack() {
        assertEquals("{XOR}Pg==", PasswordUtil.encode("a"));
        String encoded = PasswordUtil.encode("s3cr\u00e9t pass");
        assertTrue(encoded.startsWith("{XOR}"));
        assertEquals("s3cr\u00e9t pass", PasswordUtil.decode(encoded));
    }

    @Test
    void plainAndEmptyValuesPassThrough() {
        assertEquals("plain", PasswordUtil.decode("plain"));
        assertEquals("{XOR}", PasswordUtil.encode(""));
        assertNull(PasswordUtil.decode(null));
        assertNull(PasswordUtil.encode(null));
    }
}
