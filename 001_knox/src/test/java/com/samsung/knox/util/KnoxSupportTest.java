/*
 * idToMisId left-pads an ID with zeros to 32 characters and returns a longer ID, here 33
 * characters, unchanged.
 */
package com.samsung.knox.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class KnoxSupportTest {

    @Test
    void idToMisIdPadsToThirtyTwoCharacters() {
        assertEquals("00000000000000000000000000000123", KnoxSupport.idToMisId("123"));
        String longId = "123456789012345678901234567890123";
        assertEquals(longId, KnoxSupport.idToMisId(longId));
    }
}
