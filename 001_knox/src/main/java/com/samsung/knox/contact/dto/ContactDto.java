/*
 * Lombok-generated data holder for one contact, tied to its group by groupId.
 */
package com.samsung.knox.contact.dto;

import lombok.Data;

/**
 * 연락처
 *
 */
@Data
public class ContactDto {
	private String contactId;
	private String groupId;
	private String name;
	private String emailAddress;
	private String mobile;
	private String pubType;		// 공개 유형
}
