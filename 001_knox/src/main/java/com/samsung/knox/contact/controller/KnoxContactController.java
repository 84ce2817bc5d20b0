/*
 * Exposes REST endpoints under /knox/contacts for creating, updating, deleting and reading contact
 * groups and contact cards for the signed-in user. Every handler takes the caller's id from
 * Account.currentUser().getKnoxId() rather than from the request. It then passes that id, along
 * with any path id, query filter or JSON body, to KnoxContactService and returns the service's
 * result as the response. The only state the controller holds is the injected service, so the
 * handlers can be called in any order.
 */
package com.samsung.knox.contact.controller;

import com.samsung.authentication.Account;
import com.samsung.knox.contact.KnoxContactService;
import com.samsung.knox.contact.dto.ContactDto;
import com.samsung.knox.contact.dto.ContactGroupDto;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/knox/contacts")
public class KnoxContactController {
	/**
	 * The single collaborator: all remote calls and URL building happen behind this service.
	 */
	private final KnoxContactService knoxContactService;
	
	/**
	 * Spring injects the service through this sole constructor, so no setter or field injection is
	 * needed.
	 */
	public KnoxContactController(KnoxContactService knoxContactService) {
		this.knoxContactService = knoxContactService;
	}

	// Contact Group 생성
	@PostMapping(value = "/groups")
	@Operation(summary = "Knox 연락처 그룹 생성")
	public ContactGroupDto groupCreate(@RequestBody ContactGroupDto contactGroupDto) {
		// The owner id comes from the current session and not from the body, so the group is
		// created for whoever is signed in, whatever the JSON holds.
		String userId = Account.currentUser().getKnoxId();

		return knoxContactService.createGroup(contactGroupDto, userId);
	}
	
	// Contact Group 수정
	@PutMapping(value = "/groups/{groupId}")
	@Operation(summary = "Knox 연락처 그룹 수정")
	public ContactGroupDto groupUpdate(@PathVariable String groupId, @RequestBody ContactGroupDto contactGroupDto) {
		String userId = Account.currentUser().getKnoxId();
		
		// The group id comes from the URL path, and the service places it in the remote path
		// separately from the body.
		return knoxContactService.updateGroup(groupId, contactGroupDto, userId);
	}
	
	// Contact Group 삭제
	@DeleteMapping(value = "/groups/{groupId}")
	@Operation(summary = "Knox 연락처 그룹 삭제")
	public String groupDelete(@PathVariable String groupId) {
		String userId = Account.currentUser().getKnoxId();
		
		return knoxContactService.deleteGroup(groupId, userId);
	}
	
	// Contact Group 조회
	@GetMapping(value = "/groups/{groupId}")
	@Operation(summary = "Knox 연락처 그룹 조회")
	public ContactGroupDto group(@PathVariable String groupId) {
		String userId = Account.currentUser().getKnoxId();
		
		return knoxContactService.getGroup(groupId, userId);
	}
	
	// Contact Group 목록 조회
	@GetMapping(value = "/groups")
	@Operation(summary = "Knox 연락처 그룹 목록 조회")
	public ContactGroupDto[] groups(@RequestParam(required = false) String pubType) {
		String userId = Account.currentUser().getKnoxId();
		
		return knoxContactService.getGroups(pubType, userId);
	}
	
	// Contact 생성
	@PostMapping(value = "/cards")
	@Operation(summary = "Knox 연락처 생성")
	public ContactDto cardCreate(@RequestBody ContactDto contactDto) {
		String userId = Account.currentUser().getKnoxId();
		
		return knoxContactService.createCard(contactDto, userId);
	}
	
	// Contact 수정
	@PutMapping(value = "/cards/{contactId}")
	@Operation(summary = "Knox 연락처 수정")
	public ContactDto cardUpdate(@PathVariable String contactId, @RequestBody ContactDto contactDto) {
		String userId = Account.currentUser().getKnoxId();
		
		return knoxContactService.updateCard(contactId, contactDto, userId);
	}
	
	// Contact 삭제
	@DeleteMapping(value = "/cards/{contactId}")
	@Operation(summary = "Knox 연락처 삭제")
	public String cardDelete(@PathVariable String contactId) {
		String userId = Account.currentUser().getKnoxId();
		
		return knoxContactService.deleteCard(contactId, userId);
	}
	
	// Contact 조회
	@GetMapping(value = "/cards/{contactId}")
	@Operation(summary = "Knox 연락처 조회")
	public ContactDto card(@PathVariable String contactId) {
		String userId = Account.currentUser().getKnoxId();
		
		return knoxContactService.getCard(contactId, userId);
	}
	
	// Contact 목록 조회
	@GetMapping(value = "/cards")
	@Operation(summary = "Knox 연락처 목록 조회")
	public ContactDto[] cards(@RequestParam(required = false) String pubType) {
		String userId = Account.currentUser().getKnoxId();
		
		// Same filtering rule as for groups: a null pubType lists cards without that filter.
		return knoxContactService.getCards(pubType, userId);
	}
}
