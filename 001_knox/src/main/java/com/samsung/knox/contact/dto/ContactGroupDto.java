package com.samsung.knox.contact.dto;

import lombok.Data;

/**
 * 연락처 그룹
 *
 */
@Data
public class ContactGroupDto {
	private String groupId;
	private String groupName;
	private String pubType;		// 공개 유형
}
