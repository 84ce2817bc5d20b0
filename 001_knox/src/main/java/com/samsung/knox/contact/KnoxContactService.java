/*
 * Declares create, update, delete and fetch operations for contact groups and contact cards. It
 * adds two generic calls that take an operation name, query parameters, path-variable values and
 * the type to read the reply as.
 */
package com.samsung.knox.contact;

import com.samsung.knox.contact.dto.ContactDto;
import com.samsung.knox.contact.dto.ContactGroupDto;

import java.util.Map;

import org.springframework.util.MultiValueMap;

/**
 * Every group and card operation takes a userId next to its id or payload. Getters for several
 * items return arrays, not lists.
 */
public interface KnoxContactService {

    ContactGroupDto createGroup(ContactGroupDto contactGroupDto, String userId);

    ContactGroupDto updateGroup(String groupId, ContactGroupDto contactGroupDto, String userId);

    /**
     * Deletion returns a String rather than the deleted group; deleteCard does the same for cards.
     */
    String deleteGroup(String groupId, String userId);

    ContactGroupDto getGroup(String groupId, String userId);

    ContactGroupDto[] getGroups(String pubType, String userId);

    ContactDto createCard(ContactDto contactDto, String userId);

    ContactDto updateCard(String contactId, ContactDto contactDto, String userId);

    String deleteCard(String contactId, String userId);

    ContactDto getCard(String contactId, String userId);

    ContactDto[] getCards(String pubType, String userId);

    <T> T contactsGet(String methodName, MultiValueMap<String, String> params, Map<String, String> paths, Class<T> classType);

    <T> T contactsPost(String methodName, Map<String, Object> bodyMap, MultiValueMap<String, String> params, Map<String, String> paths, Class<T> classType);
}
