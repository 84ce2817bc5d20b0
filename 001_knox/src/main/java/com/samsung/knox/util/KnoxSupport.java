/*
 * Holds connection settings in static fields filled at start-up by the config bean, and turns a
 * region key into the token, host, request headers and URI for a call. Both maps are looked up
 * with the same key.
 */
package com.samsung.knox.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class KnoxSupport
{

    private KnoxSupport()
    {
    }

    public static final String BEARER = "Bearer ";
    public static String SYSTEM_ID;
    public static String DEFAULT_PROTOCOL;
    public static String DEFAULT_LOCALE;

    /**
     * Keys are the region codes GB, US and KR; lookups made before the config bean runs find
     * nothing.
     */
    public static Map<String, String> HOST = new HashMap<>();
    public static Map<String, String> TOKEN = new HashMap<>();

    public static Map<String, String> getToken() {
        return TOKEN;
    }

    public static Map<String, String> getHost() {
        return HOST;
    }

    // Left-pads the id with zeros to 32 characters
    public static String idToMisId(String id)
    {
        // A count of zero or less skips the loop, so ids of 32 or more characters return
        // unchanged; "123" becomes 29 zeros then "123".
        StringBuilder buf = new StringBuilder(32);
        for (int i = (32 - id.length()); i > 0; i--)
        {
            buf.append('0');
        }
        buf.append(id);
        return buf.toString();
    }

    public static String getTokenByLocale(String locale)
    {
        // A null or empty locale uses the default; a key with no entry returns null.
        if(StringUtils.isEmpty(locale)) {
            locale = DEFAULT_LOCALE;
        }

        return getToken().get(locale);
    }

    public static String getHostByLocale(String locale)
    {
        if(StringUtils.isEmpty(locale)) {
            locale = DEFAULT_LOCALE;
        }

        return getHost().get(locale);
    }

    public static HttpHeaders getHeader(MediaType mediaType, String locale)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Accept", "application/json");
        headers.setContentType(mediaType);
        headers.add("Authorization", BEARER + getTokenByLocale(locale));
        headers.add("System-ID", SYSTEM_ID);

        return headers;
    }

    public static UriComponents buildUriComponents(String serverLocation, String path, MultiValueMap<String, String> queryParams)
    {
        // serverLocation is the region key, so the host is the address mapped to that region; only
        // scheme, host, path and query are set.
        return UriComponentsBuilder.newInstance().scheme(DEFAULT_PROTOCOL).host(getHostByLocale(serverLocation)).path(path).queryParams(queryParams)
                .build();
    }
}
