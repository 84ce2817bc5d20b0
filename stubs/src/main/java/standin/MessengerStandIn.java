package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the remote messenger: registers devices, gives each a random AES-256 key and IV
 * (96 hex digits), finds users by login id in the directory, and keeps chatrooms and their
 * messages. Message requests and replies are Base64 of AES-256-CBC JSON under the device's key.
 */
@RestController
@RequestMapping("/messenger")
public class MessengerStandIn {

    private static final String DEVICE_ID = "x-device-id";

    private final DirectoryStandIn directory;
    private final ObjectMapper objectMapper;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> deviceKeys = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> chatrooms = new LinkedHashMap<>();

    public MessengerStandIn(DirectoryStandIn directory, ObjectMapper objectMapper) {
        this.directory = directory;
        this.objectMapper = objectMapper;
    }

    @GetMapping("/contact/device/o1/reg")
    public synchronized Map<String, String> register() {
        byte[] keyPlusIv = new byte[48];
        random.nextBytes(keyPlusIv);
        String deviceId = UUID.randomUUID().toString();
        deviceKeys.put(deviceId, HexFormat.of().formatHex(keyPlusIv));
        return Map.of("deviceServerID", deviceId);
    }

    @GetMapping("/msgctx/key/getkeys")
    public Map<String, String> getKey(@RequestHeader(DEVICE_ID) String deviceId) {
        return Map.of("key", keyOf(deviceId));
    }

    @PostMapping("/contact/profile/o1/search/loginid")
    public Map<String, Object> searchByLoginId(@RequestHeader(DEVICE_ID) String deviceId,
                                               @RequestBody Map<String, List<Map<String, String>>> request) {
        keyOf(deviceId);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, String> singleId : request.get("singleIdList")) {
            directory.employee("userId", singleId.get("singleId")).ifPresent(employee -> found.add(Map.of("userID", employee.get("epId"))));
        }
        return Map.of("userSearchResult", Map.of("searchResultList", found));
    }

    @PostMapping("/message/message/createChatroomRequest")
    public synchronized String createChatroom(@RequestHeader(DEVICE_ID) String deviceId, @RequestBody String body) throws Exception {
        Map<String, Object> request = decrypt(deviceId, body);
        String chatroomId = String.valueOf(chatrooms.size() + 1);
        Map<String, Object> chatroom = new LinkedHashMap<>();
        chatroom.put("chatType", request.get("chatType"));
        chatroom.put("receivers", request.get("receivers"));
        chatroom.put("messages", new ArrayList<>());
        chatrooms.put(chatroomId, chatroom);
        return encrypt(deviceId, Map.of("requestId", request.get("requestId"), "chatroomId", Long.parseLong(chatroomId)));
    }

    @PostMapping("/message/message/chatRequest")
    public synchronized String chat(@RequestHeader(DEVICE_ID) String deviceId, @RequestBody String body) throws Exception {
        Map<String, Object> request = decrypt(deviceId, body);
        String chatroomId = String.valueOf(request.get("chatroomId"));
        Map<String, Object> chatroom = chatrooms.get(chatroomId);
        if (chatroom == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "no chatroom " + chatroomId);
        }
        List<Object> messages = (List<Object>) chatroom.get("messages");
        List<Object> sent = new ArrayList<>();
        for (Object message : (List<?>) request.get("chatMessageParams")) {
            messages.add(message);
            sent.add(((Map<?, ?>) message).get("msgId"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("requestId", request.get("requestId"));
        reply.put("chatroomId", chatroomId);
        reply.put("receivers", chatroom.get("receivers"));
        reply.put("sentMsgIds", sent);
        reply.put("messageCount", messages.size());
        return encrypt(deviceId, reply);
    }

    private synchronized String keyOf(String deviceId) {
        String key = deviceKeys.get(deviceId);
        if (key == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "no device " + deviceId);
        }
        return key;
    }

    private Cipher cipher(int mode, String deviceId) throws GeneralSecurityException {
        byte[] keyPlusIv = HexFormat.of().parseHex(keyOf(deviceId));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyPlusIv, 0, 32, "AES"), new IvParameterSpec(keyPlusIv, 32, 16));
        return cipher;
    }

    private Map<String, Object> decrypt(String deviceId, String body) throws Exception {
        byte[] json = cipher(Cipher.DECRYPT_MODE, deviceId).doFinal(Base64.getDecoder().decode(body.trim()));
        return objectMapper.readValue(json, new TypeReference<Map<String, Object>>() {});
    }

    private String encrypt(String deviceId, Map<String, Object> reply) throws Exception {
        byte[] json = objectMapper.writeValueAsBytes(reply);
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, deviceId).doFinal(json));
    }
}
