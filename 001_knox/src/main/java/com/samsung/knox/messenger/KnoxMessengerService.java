/*
 * Declares the messenger operations: get a device id and its key, map login ids to user ids,
 * create a chatroom, send a chat, and encrypt or decrypt bodies.
 */
package com.samsung.knox.messenger;

import java.util.List;
import java.util.Map;

public interface KnoxMessengerService {

    String getDeviceId();

    String getKey(String deviceId);

    List<String> getUserIds(String deviceId, List<String> singleIds);

    Map<String, Object> createChatroom(String deviceId, String key, List<String> userIds);

    String encrypt(String key, String body);

    String decrypt(String body);

    Map<String, Object> chat(String deviceId, String key, String chatroomId, String chatMsg);
}
