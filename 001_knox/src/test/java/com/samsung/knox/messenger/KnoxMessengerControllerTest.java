/*
 * Drives the messenger endpoints through MockMvc while the remote messenger calls are stubbed,
 * checking both what the service sends and what the controller returns. Every stub requires the
 * relation device-type header. Stubs after registration also require the device id D1 that
 * registration returns. Chat stubs decrypt the request body and encrypt their reply with the key
 * that the key stub hands out. One test chains every step of a chat, and the others exercise one
 * step each.
 */
package com.samsung.knox.messenger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.samsung.RemoteMockTest;
import com.samsung.knox.messenger.util.aes.AES256Cipher;

import java.util.Arrays;
import java.util.Base64;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

class KnoxMessengerControllerTest extends RemoteMockTest {

    /**
     * Hex of 48 bytes: the first 32 form the AES key and the last 16 the IV. The service must make
     * the same split on the key it fetches, because the stubs decrypt its requests with CIPHER.
     */
    private static final String KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff0f0e0d0c0b0a09080706050403020100";
    private static final AES256Cipher CIPHER = cipher();

    @Autowired
    private KnoxMessengerService knoxMessengerService;

    private static AES256Cipher cipher() {
        try {
            byte[] keyPlusIv = Hex.decodeHex(KEY);
            return new AES256Cipher(Arrays.copyOfRange(keyPlusIv, 0, 32), Arrays.copyOfRange(keyPlusIv, 32, 48));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String json) throws Exception {
        return Base64.getEncoder().encodeToString(CIPHER.encrypt(json.getBytes()));
    }

    private ResponseActions expectDevice(HttpMethod method, String url) {
        // Every stubbed remote call sits under /messenger and must send the relation device type.
        return expect(method, "/messenger" + url).andExpect(header("x-device-type", "relation"));
    }

    /** Expects an encrypted request whose plain JSON holds every given fragment. */
    private void expectEncrypted(String url, String reply, String... fragments) throws Exception {
        // The Base64 body is decrypted with CIPHER and searched for each fragment, so the order of
        // JSON fields and any extra fields don't matter. A body that won't decrypt becomes an
        // AssertionError and fails the match.
        expectDevice(HttpMethod.POST, url).andExpect(header("x-device-id", "D1"))
                .andExpect(request -> {
                    String plain;
                    try {
                        plain = new String(CIPHER.decrypt(Base64.getDecoder().decode(((MockClientHttpRequest) request).getBodyAsString())));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                    for (String fragment : fragments) {
                        assertTrue(plain.contains(fragment), plain);
                    }
                })
                .andRespond(withSuccess(encrypt(reply), MediaType.APPLICATION_JSON));
    }

    private void expectRegistration() {
        // Registration replies with plain JSON, and its deviceServerID D1 is the device id that
        // later calls must carry.
        expectDevice(HttpMethod.GET, "/contact/device/o1/reg").andRespond(withSuccess("{\"deviceServerID\":\"D1\"}", MediaType.APPLICATION_JSON));
    }

    private void expectKey() {
        expectDevice(HttpMethod.GET, "/msgctx/key/getkeys").andExpect(header("x-device-id", "D1"))
                .andRespond(withSuccess("{\"key\":\"" + KEY + "\"}", MediaType.APPLICATION_JSON));
    }

    private void expectUserSearch() {
        // The knoxIds value kim is sent as a singleId entry, and the search maps it to the user id
        // U7.
        expectDevice(HttpMethod.POST, "/contact/profile/o1/search/loginid").andExpect(header("x-device-id", "D1"))
                .andExpect(content().json("{\"singleIdList\":[{\"singleId\":\"kim\"}]}"))
                .andRespond(withSuccess("{\"userSearchResult\":{\"searchResultList\":[{\"userID\":\"U7\"}]}}", MediaType.APPLICATION_JSON));
    }

    @Test
    void chatRegistersGetsTheKeyFindsTheUsersOpensAChatroomAndSends() throws Exception {
        expectRegistration();
        expectKey();
        expectUserSearch();
        // The chatroom is opened for the user id found by the search, with chat type 2.
        expectEncrypted("/message/message/createChatroomRequest", "{\"chatroomId\":42}", "\"receivers\":[\"U7\"]", "\"chatType\":2");
        // The stub replied with chatroomId 42 as a number, yet the chat request must carry it as
        // the string "42". The message text is supplied by the service, since the request only
        // names knoxIds.
        expectEncrypted("/message/message/chatRequest", "{\"chatroomId\":42,\"result\":\"sent\"}", "\"chatroomId\":\"42\"", "\"chatMsg\":\"@@@@ test message @@@@\"");

        mockMvc.perform(post("/knox/messenger/chat").param("knoxIds", "kim"))
                .andExpect(jsonPath("$.chatroomId").value(42))
                .andExpect(jsonPath("$.result").value("sent"));
    }

    @Test
    void deviceIdIsTheRegisteredDevice() throws Exception {
        expectRegistration();
        mockMvc.perform(get("/knox/messenger/device-id")).andExpect(MockMvcResultMatchers.content().string("D1"));
    }

    @Test
    void keyIsTheDevicesKey() throws Exception {
        expectKey();
        mockMvc.perform(get("/knox/messenger/key").param("deviceId", "D1")).andExpect(MockMvcResultMatchers.content().string(KEY));
    }

    @Test
    void userIdsAreFoundByLoginId() throws Exception {
        expectUserSearch();
        mockMvc.perform(get("/knox/messenger/user-ids").param("deviceId", "D1").param("knoxIds", "kim"))
                .andExpect(jsonPath("$[0]").value("U7"));
    }

    @Test
    void chatroomIsCreatedForTheUserIds() throws Exception {
        expectEncrypted("/message/message/createChatroomRequest", "{\"chatroomId\":43}", "\"receivers\":[\"U7\",\"U8\"]");
        // The userIds arrive as one comma-separated parameter and go out as a receivers array in
        // the same order.
        mockMvc.perform(post("/knox/messenger/chatroom").param("deviceId", "D1").param("key", KEY).param("userIds", "U7,U8"))
                .andExpect(jsonPath("$.chatroomId").value(43));
    }

    @Test
    void aRequestDecryptsWithItsOwnKeyWhileAnotherRequestEncryptsWithAnother() throws Exception {
        // decrypt takes no key, so it has to use the one set by this thread's encrypt call. The
        // other thread encrypts with a different key, every 0 turned into 1, and join makes sure
        // that call has finished before the decrypt runs.
        String encrypted = knoxMessengerService.encrypt(KEY, "{\"chatroomId\":42}");
        Thread otherRequest = new Thread(() -> knoxMessengerService.encrypt(KEY.replace('0', '1'), "{}"));
        otherRequest.start();
        otherRequest.join();
        assertEquals("{\"chatroomId\":42}", knoxMessengerService.decrypt(encrypted));
    }
}
