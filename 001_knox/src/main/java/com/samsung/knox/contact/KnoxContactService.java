package com.samsung.knox.contact;

import com.samsung.knox.contact.dto.ContactDto;
import com.samsung.knox.contact.dto.ContactGroupDto;

import java.util.Map;

import org.springframework.util.MultiValueMap;

/**
 * Every group and card operation takes a linkKnoxId next to its id or payload. Getters for several
 * items return arrays, not lists.
 */
public interface KnoxContactService {

    ContactGroupDto createGroup(ContactGroupDto contactGroupDto, String linkKnoxId);

    ContactGroupDto updateGroup(String groupId, ContactGroupDto contactGroupDto, String linkKnoxId);

    /**
     * Unlike deleteCard, this takes a raw body string instead of a single id.
     */
    String deleteGroup(String body, String linkKnoxId);

    ContactGroupDto getGroup(String groupId, String linkKnoxId);

    ContactGroupDto[] getGroups(String linkKnoxId, String memberInfoYN);

    ContactDto createCard(ContactDto contactDto, String linkKnoxId);

    ContactDto updateCard(String cardId, ContactDto contactDto, String linkKnoxId);

    String deleteCard(String cardId, String linkKnoxId);

    ContactDto getCard(String cardId, String linkKnoxId);

    ContactDto[] getCards(String linkKnoxId, String groupId);

    <T> T contactsGet(String function, MultiValueMap<String, String> queryParams, Map<String, String> headerKeyMap, Class<T> clazz);

    <T> T contactsPost(String function, Map<String, Object> body, MultiValueMap<String, String> queryParams, Map<String, String> headerKeyMap, Class<T> clazz);
}
