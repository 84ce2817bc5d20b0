/*
 * Tests how KnoxConfig, once its host and token strings are set, fills the static KnoxSupport.HOST
 * and TOKEN maps by region.
 */
package com.samsung.knox.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.samsung.core.exception.KnoxException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class KnoxConfigTest {

    private Map<String, String> hosts;
    private Map<String, String> tokens;

    @BeforeEach
    void keepRegions() {
        // HOST and TOKEN are static and shared with other tests. They are copied and emptied here
        // and restored after each test, so entries loaded elsewhere don't mix with the results
        // checked here.
        hosts = new HashMap<>(KnoxSupport.HOST);
        tokens = new HashMap<>(KnoxSupport.TOKEN);
        KnoxSupport.HOST.clear();
        KnoxSupport.TOKEN.clear();
    }

    @AfterEach
    void restoreRegions() {
        KnoxSupport.HOST.clear();
        KnoxSupport.HOST.putAll(hosts);
        KnoxSupport.TOKEN.clear();
        KnoxSupport.TOKEN.putAll(tokens);
    }

    private static KnoxConfig config(String hosts, String tokens) {
        KnoxConfig config = new KnoxConfig();
        // hostStr and tokenStr are private, so they are set by reflection instead of property
        // injection. Both are comma-separated lists matched by position.
        ReflectionTestUtils.setField(config, "hostStr", hosts);
        ReflectionTestUtils.setField(config, "tokenStr", tokens);
        return config;
    }

    @Test
    void hostsArePairedWithTheirTokensByRegion() {
        // The i-th host pairs with the i-th token. A host containing w1 is GB, otherwise one
        // containing w2 is US, and any other host is KR.
        config("api.w2.corp,api.w1.corp,api.corp", "us-token,gb-token,kr-token").afterPropertiesSet();

        assertEquals(Map.of("GB", "api.w1.corp", "US", "api.w2.corp", "KR", "api.corp"), KnoxSupport.HOST);
        assertEquals(Map.of("GB", "gb-token", "US", "us-token", "KR", "kr-token"), KnoxSupport.TOKEN);
    }

    @Test
    void aHostWithBothMarkersIsGbAndALaterHostReplacesAnEarlierOne() {
        // w1w2 holds both markers and lands in GB. old and new are both KR, so the later new.corp
        // and its token c overwrite the earlier pair.
        config("w1w2.corp,old.corp,new.corp", "a,b,c").afterPropertiesSet();

        assertEquals(Map.of("GB", "w1w2.corp", "KR", "new.corp"), KnoxSupport.HOST);
        assertEquals("c", KnoxSupport.TOKEN.get("KR"));
    }

    @Test
    void unequalCountsStopStartUp() {
        assertThrows(KnoxException.class, () -> config("api.w1.corp,api.corp", "only-one").afterPropertiesSet());
    }
}
