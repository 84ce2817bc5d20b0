/*
 * Calls three configured REST services to register a device, fetch a message key, resolve login
 * ids to user ids, create a chatroom and send a chat. Each call builds its URI from a base URL
 * property plus a fixed sub-path and sends the x-device-type header; every call except device
 * registration also sends the device id. Chatroom and chat bodies go through restPostForObject,
 * which serializes the body to JSON, encrypts it with an AES256Cipher built from the hex key,
 * posts it, then decrypts and parses the reply. encrypt stores its cipher in a thread-local that
 * decrypt reads, so decrypt works only after encrypt has run on the same thread.
 */
package com.samsung.knox.messenger.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samsung.knox.messenger.KnoxMessengerService;
import com.samsung.knox.messenger.util.aes.AES256Cipher;
import com.samsung.knox.messenger.util.aes.CipherException;
import com.samsung.knox.util.KnoxSupport;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Spring bean: the RestTemplate comes from the constructor and the service settings from
 * properties, so startup fails if any of the knox.* placeholders cannot be resolved.
 */
@Service
public class KnoxMessengerServiceImpl implements KnoxMessengerService {

    private static final Logger log = LogManager.getLogger(KnoxMessengerServiceImpl.class);

    /**
     * Every request sets x-device-type to relation; x-device-id carries the id returned by
     * getDeviceId.
     */
    private static final String HEADER_NAME_DEVICE_TYPE    = "x-device-type";
    private static final String HEADER_NAME_DEVICE_ID      = "x-device-id";
    private static final String DEVICE_TYPE_RELATION       = "relation";

    /**
     * Sub-paths appended to a base URL: device registration and user search go to contactService,
     * key lookup goes to msgctxService, and chatroom and chat go to messageService.
     */
    private static final String SUB_URL_DEVICE_REG            = "/device/o1/reg";
    private static final String SUB_URL_GET_KEYS              = "/key/getkeys";
    private static final String SUB_URL_GET_USER_IDS          = "/profile/o1/search/loginid";
    private static final String SUB_URL_CREATE_CHATROOM       = "/message/createChatroomRequest";
    private static final String SUB_URL_CHAT                  = "/message/chatRequest";

    private static final String LOG_MESSAGE_REQUEST_ENTITY             = "Request Entity: {}";
    private static final String LOG_MESSAGE_REQUEST_ENTITY_BODY        = "The Body of Request Entity: {}";
    private static final String LOG_MESSAGE_REQUEST_ENTITY_ENC         = "Request Entity (encrypted): {}";
    private static final String LOG_MESSAGE_RESPONSE_ENTITY            = "Response Entity : {}";
    private static final String LOG_MESSAGE_RESPONSE_ENTITY_BODY       = "The Body of Response Entity: {}";
    private static final String LOG_MESSAGE_RESPONSE_ENTITY_BODY_ENC   = "The Body of Response Entity (encrypted): {}";
    private static final String LOG_MESSAGE_RUNTIME_EXCEPTION          = "[COMMON] Runtime exception occurred!";

    // One cipher per request thread: decrypt reads the cipher that the same thread's encrypt set,
    // so concurrent requests with different keys do not share it.
    private final ThreadLocal<AES256Cipher> cipher = new ThreadLocal<>();

    /**
     * The locale is passed to both the URI builder and the header builder on every request.
     */
    @Value("${knox.default-locale}")
    private String defaultLocale;

    @Value("${knox.messenger.contact-service}")
    private String contactService;

    @Value("${knox.messenger.msgctx-service}")
    private String msgctxService;

    @Value("${knox.messenger.message-service}")
    private String messageService;

    private final RestTemplate restTemplate;

    public KnoxMessengerServiceImpl(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public String getDeviceId() {

        // Base URL and sub-path are joined by plain concatenation, so a base of .../contact gives
        // .../contact/device/o1/reg.
        String path = contactService + SUB_URL_DEVICE_REG;

        URI restUri = KnoxSupport.buildUriComponents(defaultLocale, path, null).toUri();

        // set request entity header
        HttpHeaders headers = KnoxSupport.getHeader(MediaType.APPLICATION_JSON, defaultLocale);
        // No x-device-id header here: this is the call that yields the device id the other methods
        // send.
        headers.add(HEADER_NAME_DEVICE_TYPE, DEVICE_TYPE_RELATION);

        //
        // Request Entity
        //
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(headers);
        log.debug(LOG_MESSAGE_REQUEST_ENTITY, requestEntity);

        //
        // Rest call
        //
        ResponseEntity<Map<String, Object>> responseEntity = restTemplate.exchange(
            restUri, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<Map<String, Object>>() {}
        );
        log.debug(LOG_MESSAGE_RESPONSE_ENTITY, responseEntity);

        // A null body becomes an empty map, so the lookup below cannot throw; a missing
        // deviceServerID then comes back as the string "null", not as null.
        Map<String, Object> responseEntityBody = ObjectUtils.defaultIfNull(responseEntity.getBody(), Collections.emptyMap());
        return String.valueOf(responseEntityBody.get("deviceServerID"));
    }

    @Override
    public String getKey(String deviceId) {

        String path = msgctxService + SUB_URL_GET_KEYS;

        URI restUri = KnoxSupport.buildUriComponents(defaultLocale, path, null).toUri();

        // set request entity header
        HttpHeaders headers = KnoxSupport.getHeader(MediaType.APPLICATION_JSON, defaultLocale);
        headers.add(HEADER_NAME_DEVICE_TYPE, DEVICE_TYPE_RELATION);
        // Sends the id from getDeviceId; the key returned is the hex string that encrypt splits
        // into an AES key and an IV.
        headers.add(HEADER_NAME_DEVICE_ID, deviceId);

        //
        // Request Entity
        //
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(headers);
        log.debug(LOG_MESSAGE_REQUEST_ENTITY, requestEntity);

        //
        // Rest call
        //
        ResponseEntity<Map<String, Object>> responseEntity = restTemplate.exchange(
            restUri, HttpMethod.GET, requestEntity, new ParameterizedTypeReference<Map<String, Object>>() {}
        );
        log.debug(LOG_MESSAGE_RESPONSE_ENTITY, responseEntity);

        Map<String, Object> responseEntityBody = ObjectUtils.defaultIfNull(responseEntity.getBody(), Collections.emptyMap());
        // As in getDeviceId, an absent key yields "null"; hexToByteArray then tries to parse "nu"
        // as hex and throws NumberFormatException.
        return String.valueOf(responseEntityBody.get("key"));
    }

    @Override
    public List<String> getUserIds(String deviceId, List<String> singleIds) {

        String path = contactService + SUB_URL_GET_USER_IDS;

        URI restUri = KnoxSupport.buildUriComponents(defaultLocale, path, null).toUri();

        // body
        List<Map<String, String>> singleIdList = new ArrayList<>();
        // Wraps each login id in its own map, so ["a","b"] becomes [{singleId:a},{singleId:b}].
        for (String singleId : singleIds) {
            Map<String, String> singleIdMap = new HashMap<>();
            singleIdMap.put("singleId", singleId);
            singleIdList.add(singleIdMap);
        }
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // addAll puts the whole list under one key; because a MultiValueMap maps keys to lists,
        // Jackson writes it as {"singleIdList":[...]}, an array of the maps above.
        body.addAll("singleIdList", singleIdList);

        // set request entity header
        HttpHeaders headers = KnoxSupport.getHeader(MediaType.APPLICATION_JSON, defaultLocale);
        headers.add(HEADER_NAME_DEVICE_TYPE, DEVICE_TYPE_RELATION);
        headers.add(HEADER_NAME_DEVICE_ID, deviceId);

        //
        // Request Entity
        //
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);
        log.debug(LOG_MESSAGE_REQUEST_ENTITY, requestEntity);

        //
        // Rest call
        //
        ResponseEntity<Map<String, Object>> responseEntity = restTemplate.exchange(
            restUri, HttpMethod.POST, requestEntity, new ParameterizedTypeReference<Map<String, Object>>() {}
        );
        log.debug(LOG_MESSAGE_RESPONSE_ENTITY, responseEntity);

        Map<String, Object> responseEntityBody = ObjectUtils.defaultIfNull(responseEntity.getBody(), Collections.emptyMap());

        List<String> userIdList = new ArrayList<>();
        // Returns an empty list when the body or userSearchResult is absent or empty; the casts
        // assume the JSON object and array types that Jackson produces for these fields.
        if (ObjectUtils.isNotEmpty(responseEntityBody) && ObjectUtils.isNotEmpty(responseEntityBody.get("userSearchResult"))) {
            Map<String, Object> userSearchResult = (Map<String, Object>) responseEntityBody.get("userSearchResult");
            // If userSearchResult is present but has no searchResultList, the loop below throws
            // NullPointerException.
            List<Map<String, String>> searchResultList = (List<Map<String, String>>) userSearchResult.get("searchResultList");
            for (Map<String, String> userMap : searchResultList) {
                // An entry without userID is added as the string "null"; the output keeps the
                // order of searchResultList.
                userIdList.add(String.valueOf(userMap.get("userID")));
            }
        }
        return userIdList;
    }

    @Override
    public Map<String, Object> createChatroom(String deviceId, String key, List<String> userIds) {

        String path = messageService + SUB_URL_CREATE_CHATROOM;

        URI restUri = KnoxSupport.buildUriComponents(defaultLocale, path, null).toUri();

        // body
        Map<String, Object> body = new HashMap<>();
        // requestId is the current time in milliseconds, so two calls within the same millisecond
        // send the same value.
        body.put("chatType", 2);
        body.put("requestId", System.currentTimeMillis());
        // receivers is the user id list from getUserIds, serialized as a JSON array.
        body.put("receivers", userIds);
        log.debug(LOG_MESSAGE_REQUEST_ENTITY_BODY, body);

        return restPostForObject(deviceId, key, body, restUri);
    }

    /**
     * Shared path for the encrypted endpoints: the body map becomes JSON, the JSON goes through
     * encrypt, it is POSTed as a string, and the reply is decrypted and parsed. encrypt must run
     * before decrypt because it installs this thread's cipher built from the key, which decrypt
     * then uses on the reply.
     */
    private Map<String, Object> restPostForObject(String deviceId, String key, Map<String, Object> body, URI restUri) {

        ObjectMapper objectMapper = new ObjectMapper();
        String jsonBody = null;

        // A serialization failure is only logged, which leaves jsonBody null when it is passed to
        // encrypt.
        try {
            // convert body to JSON string format
            jsonBody = objectMapper.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            log.error(e.getMessage(), e);
        }

        // set request entity header
        HttpHeaders headers = KnoxSupport.getHeader(MediaType.APPLICATION_JSON, defaultLocale);
        headers.add(HEADER_NAME_DEVICE_TYPE, DEVICE_TYPE_RELATION);
        headers.add(HEADER_NAME_DEVICE_ID, deviceId);

        //
        // Request Entity
        //
        HttpEntity<String> requestEntity = new HttpEntity<>(encrypt(key, jsonBody), headers);
        log.debug(LOG_MESSAGE_REQUEST_ENTITY_ENC, requestEntity);

        //
        // Rest call
        //
        String encResponseEntityBody = restTemplate.postForObject(
            restUri, requestEntity, String.class
        );
        log.debug(LOG_MESSAGE_RESPONSE_ENTITY_BODY_ENC, encResponseEntityBody);

        Map<String, Object> responseEntityBody = null;

        // Parse failures, including empty decrypted text, are rethrown as IllegalStateException
        // with the cause kept.
        try {
            // convert HTTP body from JSON string format to Map
            responseEntityBody = objectMapper.readValue(decrypt(encResponseEntityBody), new TypeReference<Map<String, Object>>() {});
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
        log.debug(LOG_MESSAGE_RESPONSE_ENTITY_BODY, responseEntityBody);

        return responseEntityBody;
    }

    @Override
    public Map<String, Object> chat(String deviceId, String key, String chatroomId, String chatMsg) {

        String path = messageService + SUB_URL_CHAT;

        URI restUri = KnoxSupport.buildUriComponents(defaultLocale, path, null).toUri();

        // body
        Map<String, Object> chatMessage = new HashMap<>();
        // msgId and requestId come from separate currentTimeMillis calls, so they can be equal or
        // can differ by a few milliseconds.
        chatMessage.put("msgId", System.currentTimeMillis());
        // msgType is sent as the JSON string "0", while chatType in createChatroom is sent as a
        // number.
        chatMessage.put("msgType", "0");
        chatMessage.put("chatMsg", chatMsg);

        List<Map<String, Object>> chatMessageParams = new ArrayList<>();
        // The endpoint takes a list of messages; this call sends exactly one.
        chatMessageParams.add(chatMessage);

        Map<String, Object> body = new HashMap<>();
        body.put("requestId", System.currentTimeMillis());
        body.put("chatroomId", chatroomId);
        body.put("chatMessageParams", chatMessageParams);
        log.debug(LOG_MESSAGE_REQUEST_ENTITY_BODY, body);

        return restPostForObject(deviceId, key, body, restUri);
    }

    // key is hex: first 32 bytes are the AES key, next 16 bytes the IV
    @Override
    public String encrypt(String key, String body) {
        log.info("Request body: {}", body);

        // A 96-digit hex key gives 48 bytes: bytes 0-31 become the AES key and bytes 32-47 the IV.
        // With 64 digits (32 bytes), copyOfRange pads the IV with 16 zero bytes. With fewer than
        // 64 digits, the IV copy throws ArrayIndexOutOfBoundsException.
        byte[] keyPlusIv = hexToByteArray(key);
        // Each call replaces this thread's previous cipher, so the next decrypt on the thread uses
        // the latest key.
        cipher.set(new AES256Cipher(Arrays.copyOfRange(keyPlusIv, 0, 32), Arrays.copyOfRange(keyPlusIv, 32, 48)));

        byte[] streamBuffer = body.getBytes(StandardCharsets.UTF_8);

        String base64EncodedBody = null;
        byte[] encryptedBody = null;
        try {
            // Cipher failures become IllegalStateException, so callers do not have to handle the
            // checked CipherException.
            encryptedBody = this.cipher.get().encrypt(streamBuffer);
        } catch (CipherException ce) {
            log.error(LOG_MESSAGE_RUNTIME_EXCEPTION, ce);
            throw new IllegalStateException(ce.getMessage(), ce);
        }
        // The ciphertext is sent as standard Base64 text, which decrypt reverses.
        base64EncodedBody = new String(Base64.encodeBase64(encryptedBody), StandardCharsets.UTF_8);

        log.info("Encrypted body: {}", base64EncodedBody);
        return base64EncodedBody;
    }

    @Override
    public String decrypt(String body) {
        // A null response body from postForObject throws NullPointerException here.
        byte[] streamBuffer = body.getBytes();

        String base64EncodedBody = null;
        base64EncodedBody = new String(streamBuffer, StandardCharsets.UTF_8);
        byte[] encryptedBody = null;
        try {
            encryptedBody = Base64.decodeBase64(base64EncodedBody);
        } catch (Exception e) {
            log.error(LOG_MESSAGE_RUNTIME_EXCEPTION, e);
        }

        byte[] decryptedBody = null;
        try {
            // cipher.get() returns null on a thread that has not called encrypt, so calling
            // decrypt on its own throws NullPointerException.
            decryptedBody = this.cipher.get().decrypt(encryptedBody);
        } catch (CipherException ce) {
            log.error(LOG_MESSAGE_RUNTIME_EXCEPTION, ce);
            throw new IllegalStateException(ce.getMessage(), ce);
        }

        String resultBody = null;
        try {
            resultBody = new String(decryptedBody, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.error(LOG_MESSAGE_RUNTIME_EXCEPTION, e);
        }
        return resultBody;
    }

    private byte[] hexToByteArray(String hex) {
        // Null or empty input gives an empty array rather than an exception here; encrypt then
        // fails when it copies the IV.
        if (hex == null || hex.length() == 0) {
            return new byte[0];
        }

        // Each pair of digits makes one byte, and an odd length drops the last digit. For example,
        // "0aff" gives {0x0a, (byte)0xff}, which is {10, -1}.
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            // Radix 16 accepts either letter case; a pair that is not hex, such as "zz", throws
            // NumberFormatException.
            ba[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

}
