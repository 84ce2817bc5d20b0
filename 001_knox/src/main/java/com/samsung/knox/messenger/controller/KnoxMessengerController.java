/*
 * Exposes REST endpoints under /knox/messenger that forward to KnoxMessengerService. There is one
 * endpoint per step of sending a message, plus a chat endpoint that runs every step in order. The
 * step endpoints let a caller run the sequence by hand: get the device id from /device-id, pass it
 * to /key and /user-ids, then pass the device id, key and user ids to /chatroom. Each handler
 * passes its request parameters straight through and returns the service result as the response
 * body.
 */
package com.samsung.knox.messenger.controller;

import com.samsung.knox.messenger.KnoxMessengerService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/knox/messenger")
public class KnoxMessengerController {

    private static final Logger log = LogManager.getLogger(KnoxMessengerController.class);

    private final KnoxMessengerService knoxMessengerService;

    /**
     * Constructor injection; Spring supplies the service bean.
     */
    public KnoxMessengerController(KnoxMessengerService knoxMessengerService) {
        this.knoxMessengerService = knoxMessengerService;
    }

    @Operation(summary = "Knox 메신저 메시지 발송 테스트")
    @PostMapping("/chat")
    public Map<String, Object> chat(
                                    @Parameter(description = "수신자 Knox ID 리스트", required = true)
                                    @RequestParam List<String> knoxIds) {

        // The order is fixed: the key lookup needs the device id, and chatroom creation needs the
        // device id, the key and the resolved user ids.
        String deviceId = knoxMessengerService.getDeviceId();

        String key = knoxMessengerService.getKey(deviceId);

        // Login ids from the request are turned into messenger user ids before they can be used as
        // chatroom receivers.
        List<String> userIds = knoxMessengerService.getUserIds(deviceId, knoxIds);

        Map<String, Object> chatroomResponse = knoxMessengerService.createChatroom(deviceId, key, userIds);

        // String.valueOf turns a missing chatroomId into the string "null", which is still passed
        // to chat rather than failing here.
        String chatroomId = String.valueOf(chatroomResponse.get("chatroomId"));

        // The text is fixed: this endpoint only tests delivery and takes no message from the
        // caller.
        String chatMsg = "@@@@ test message @@@@";
        // Reuses the device id and key from the chatroom call, so both encrypted requests use one
        // key.
        return knoxMessengerService.chat(deviceId, key, chatroomId, chatMsg);
    }

    @Operation(summary = "디바이스 ID 조회 : 사용자 ID 와 맵핑되는 단말의 ID 값 조회")
    @GetMapping("/device-id")
    public String getDeviceId() {
        return knoxMessengerService.getDeviceId();
    }

    @Operation(summary = "메시지 암호화 키 조회 : 메시지를 암호화하기 위한 키 값 조회")
    @GetMapping("/key")
    public String getKey(
                                                        @Parameter(description = "디바이스 ID", required = true)
                                                        @RequestParam String deviceId) {
        return knoxMessengerService.getKey(deviceId);
    }

    @Operation(summary = "Knox Potal login ID를 이용하여 Knox Messenger 수신자들을 조회")
    @GetMapping("/user-ids")
    public List<String> getUserIds(
                                                                      @Parameter(description = "디바이스 ID", required = true)
                                                                      @RequestParam String deviceId,
                                                                      @Parameter(description = "수신자 Knox ID 리스트", required = true)
                                                                      @RequestParam List<String> knoxIds) {
        // knoxIds binds from repeated parameters or from one comma-separated value, so knoxIds=a,b
        // gives [a, b].
        return knoxMessengerService.getUserIds(deviceId, knoxIds);
    }

    @Operation(summary = "신규 대화방 생성")
    @PostMapping("/chatroom")
    public Map<String, Object> createChatroom(
                                                                             @Parameter(description = "디바이스 ID", required = true)
                                                                             @RequestParam String deviceId,
                                                                             @Parameter(description = "암호화 키", required = true)
                                                                             @RequestParam String key,
                                                                             @Parameter(description = "수신자 Knox ID 리스트", required = true)
                                                                             @RequestParam List<String> userIds) {
        // userIds must already be messenger user ids as returned by /user-ids; the chat flow feeds
        // getUserIds output into this same call.
        return knoxMessengerService.createChatroom(deviceId, key, userIds);
    }

}
