/*
 * Reads comma-separated host addresses and tokens, plus system id, protocol and locale, into the
 * static fields and maps of KnoxSupport. Spring fills the fields and calls the setters first;
 * afterPropertiesSet then pairs the i-th host with the i-th token under a region key.
 */
package com.samsung.knox.util;

import com.samsung.core.exception.KnoxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class KnoxConfig implements InitializingBean
{
    private static final Logger log = LogManager.getLogger(KnoxConfig.class);

    @Value("${knox.address.prefix}")
    private String hostStr;

    @Value("${knox.token}")
    private String tokenStr;

    /**
     * Each setter writes a static field, so the value is visible process-wide once this bean is
     * built.
     */
    @Value(value = "${knox.system-id}")
    public void setSystemId(String systemId) {
        KnoxSupport.SYSTEM_ID = systemId;
    }

    @Value(value = "${knox.default-protocol}")
    public void setDefaultProtocol(String defaultProtocol) {
        KnoxSupport.DEFAULT_PROTOCOL = defaultProtocol;
    }

    @Value(value = "${knox.default-locale}")
    public void setDefaultLocale(String defaultLocale) {
        KnoxSupport.DEFAULT_LOCALE = defaultLocale;
    }


    public void afterPropertiesSet()
    {
        assert (StringUtils.isNotEmpty(hostStr));
        assert (StringUtils.isNotEmpty(tokenStr));

        String[] hostArray = hostStr.split(",");
        String[] tokenArray = tokenStr.split(",");

        // Hosts and tokens pair by position, so a count mismatch stops bean start-up.
        if(tokenArray.length != hostArray.length) {
            throw new KnoxException("거점 URL와 Token이 매치되지 않습니다. knox.properties 파일을 확인해주세요.");
        }

        // Assign each host and its token to a region by the marker in the host address
        for(int i = 0; i < hostArray.length; i++) {
            // Checks run in order, so a host with both markers goes to GB, and a later host for
            // the same region overwrites an earlier one; hosts "a-w1,b" with tokens "t1,t2" give
            // GB→a-w1/t1 and KR→b/t2.
            if(hostArray[i].contains("w1")) {
                KnoxSupport.HOST.put("GB", hostArray[i]);
                KnoxSupport.TOKEN.put("GB", tokenArray[i]);
            } else if(hostArray[i].contains("w2")) {
                KnoxSupport.HOST.put("US", hostArray[i]);
                KnoxSupport.TOKEN.put("US", tokenArray[i]);
            } else {
                KnoxSupport.HOST.put("KR", hostArray[i]);
                KnoxSupport.TOKEN.put("KR", tokenArray[i]);
            }
            log.debug(hostArray[i]);
        }
    }
}
