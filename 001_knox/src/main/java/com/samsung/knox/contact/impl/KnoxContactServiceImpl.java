/*
 * Forwards contact group and card operations to a remote HTTP contacts API. Each call becomes a
 * GET or POST against a URL built from a fixed scheme, the host stored under "KR" in
 * KnoxSupport.getHost(), the configured path prefix and an operation path. Each public operation
 * fills a query map with userId, an optional map of path placeholders and, for create and update,
 * a body map keyed by DTO name. It then calls contactsGet for reads or contactsPost for create,
 * update and delete. Both helpers reject a missing userId before sending any request, expand
 * placeholders, encode the URI and attach JSON headers from KnoxSupport.getHeader.
 */
package com.samsung.knox.contact.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samsung.core.exception.SdlException;
import com.samsung.knox.contact.KnoxContactService;
import com.samsung.knox.contact.dto.ContactDto;
import com.samsung.knox.contact.dto.ContactGroupDto;
import com.samsung.knox.util.KnoxSupport;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class KnoxContactServiceImpl implements KnoxContactService {

	private static final Logger log = LogManager.getLogger(KnoxContactServiceImpl.class);

	/**
	 * Keys shared between the public operations and the helpers: USER_ID names the query parameter
	 * the helpers check, and the DTO keys let contactsPost find which object to serialize.
	 */
	private static final String USER_ID = "userId";
	private static final String CONTACT_GROUP_DTO = "contactGroupDto";
	private static final String GROUP_ID = "groupId";

	private static final String CONTACT_DTO = "contactDto";
	private static final String CONTACT_ID = "contactId";

	/**
	 * Injected from the knox.pims-service property and used as the URL path prefix, not the host;
	 * each request path is this value, then a slash, then the operation path.
	 */
	@Value("${knox.pims-service}")
	private String functionUrl;

	private final RestTemplate restTemplate;

	public KnoxContactServiceImpl(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	@Override
	public ContactGroupDto createGroup(ContactGroupDto contactGroupDto, String userId) {
		// The map only tells contactsPost which DTO to send; the DTO itself, not the map, becomes
		// the JSON body.
		Map<String, Object> bodyMap = new HashMap<>();
		bodyMap.put(CONTACT_GROUP_DTO, contactGroupDto);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		return contactsPost("groups/create", bodyMap, params, null, ContactGroupDto.class);
	}

	@Override
	public ContactGroupDto updateGroup(String groupId, ContactGroupDto contactGroupDto, String userId) {
		Map<String, Object> bodyMap = new HashMap<>();
		bodyMap.put(CONTACT_GROUP_DTO, contactGroupDto);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		Map<String, String> paths = new HashMap<>();
		paths.put(GROUP_ID, groupId);

		// contactsPost fills {groupId} from the paths map, so the placeholder name must match the
		// GROUP_ID key.
		return contactsPost("groups/{groupId}/update", bodyMap, params, paths, ContactGroupDto.class);
	}

	@Override
	public String deleteGroup(String groupId, String userId) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		Map<String, String> paths = new HashMap<>();
		paths.put(GROUP_ID, groupId);

		// A null body map makes contactsPost send the POST with no body; the reply comes back as
		// raw text.
		return contactsPost("groups/{groupId}/delete", null, params, paths, String.class);
	}

	@Override
	public ContactGroupDto getGroup(String groupId, String userId) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		Map<String, String> paths = new HashMap<>();
		paths.put(GROUP_ID, groupId);

		return contactsGet("groups/{groupId}", params, paths, ContactGroupDto.class);
	}

	@Override
	public ContactGroupDto[] getGroups(String pubType, String userId) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		// The filter is added only when it is non-null, so the remote query carries pubType just
		// when the client sent it.
		if (pubType != null) {
			params.add("pubType", pubType);
		}

		return contactsGet("groups", params, null, ContactGroupDto[].class);
	}

	@Override
	public ContactDto createCard(ContactDto contactDto, String userId) {
		Map<String, Object> bodyMap = new HashMap<>();
		bodyMap.put(CONTACT_DTO, contactDto);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		return contactsPost("cards/create", bodyMap, params, null, ContactDto.class);
	}

	@Override
	public ContactDto updateCard(String contactId, ContactDto contactDto, String userId) {
		Map<String, Object> bodyMap = new HashMap<>();
		bodyMap.put(CONTACT_DTO, contactDto);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		Map<String, String> paths = new HashMap<>();
		paths.put(CONTACT_ID, contactId);

		return contactsPost("cards/{contactId}/update", bodyMap, params, paths, ContactDto.class);
	}

	@Override
	public String deleteCard(String contactId, String userId) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		Map<String, String> paths = new HashMap<>();
		paths.put(CONTACT_ID, contactId);

		return contactsPost("cards/{contactId}/delete", null, params, paths, String.class);
	}

	@Override
	public ContactDto getCard(String contactId, String userId) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		Map<String, String> paths = new HashMap<>();
		paths.put(CONTACT_ID, contactId);

		return contactsGet("cards/{contactId}", params, paths, ContactDto.class);
	}

	@Override
	public ContactDto[] getCards(String pubType, String userId) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add(USER_ID, userId);

		if (pubType != null) {
			params.add("pubType", pubType);
		}

		return contactsGet("cards", params, null, ContactDto[].class);
	}

	@Override
	public <T> T contactsGet(String methodName, MultiValueMap<String, String> params, Map<String, String> paths,
			Class<T> classType) {
		// getFirst yields null both when userId was never added and when it was added as null, so
		// either case throws SdlException before any URL is built.
		if (params.getFirst(USER_ID) == null) {
			throw new SdlException("userId cannot be null.");
		}

		// For example, with a prefix of /pims and methodName groups/{groupId}, the path becomes
		// /pims/groups/{groupId}.
		String restUrl = functionUrl + "/" + methodName;

		UriComponents uriComponents = UriComponentsBuilder.newInstance().scheme(KnoxSupport.DEFAULT_PROTOCOL)
				.host(KnoxSupport.getHost().get("KR")).path(restUrl).queryParams(params).build();

		// Expansion happens before encoding, so substituted ids are percent-encoded too: a groupId
		// of "a b" ends up as a%20b in the final URI.
		if (paths != null) {
			uriComponents = uriComponents.expand(paths).encode();
		} else {
			uriComponents = uriComponents.encode();
		}

		// The GET request carries only headers; no body is set.
		HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(
				KnoxSupport.getHeader(MediaType.APPLICATION_JSON, KnoxSupport.DEFAULT_LOCALE));

		// exchange returns the full response, and only its body, converted to classType, is handed
		// back.
		return restTemplate.exchange(uriComponents.toUri(), HttpMethod.GET, entity, classType).getBody();
	}

	@Override
	public <T> T contactsPost(String methodName, Map<String, Object> bodyMap, MultiValueMap<String, String> params,
			Map<String, String> paths, Class<T> classType) {
		if (params.getFirst(USER_ID) == null) {
			throw new SdlException("userId cannot be null.");
		}

		String restUrl = functionUrl + "/" + methodName;
		String body = null;
		// A new ObjectMapper with default settings is created on every call.
		ObjectMapper mapper = new ObjectMapper();

		try {
			if (bodyMap != null) {
				// The card DTO is checked first. If neither DTO key holds a non-null value, the
				// body stays null and the request is sent empty.
				if (ObjectUtils.isNotEmpty(bodyMap) && bodyMap.get(CONTACT_DTO) != null) {
					body = mapper.writeValueAsString(bodyMap.get(CONTACT_DTO));
				} else if (bodyMap.get(CONTACT_GROUP_DTO) != null) {
					body = mapper.writeValueAsString(bodyMap.get(CONTACT_GROUP_DTO));
				}
			}
		} catch (JsonProcessingException e) {
			log.error(e.getMessage(), e);
		}

		HttpEntity<String> requestEntity = new HttpEntity<>(body,
				KnoxSupport.getHeader(MediaType.APPLICATION_JSON, KnoxSupport.DEFAULT_LOCALE));
		UriComponents uriComponents = UriComponentsBuilder.newInstance().scheme(KnoxSupport.DEFAULT_PROTOCOL)
				.host(KnoxSupport.getHost().get("KR")).path(restUrl).queryParams(params).build();

		// Same placeholder expansion and encoding as in contactsGet.
		if (paths != null) {
			uriComponents = uriComponents.expand(paths).encode();
		} else {
			uriComponents = uriComponents.encode();
		}

		// postForObject converts the reply to classType; for deletes, String.class returns the
		// reply text unchanged.
		return restTemplate.postForObject(uriComponents.toUri(), requestEntity, classType);
	}
}
