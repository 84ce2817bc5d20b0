package com.samsung.knox.approval.dto;

import lombok.Data;

/**
 * 결재본문
 *
 */
@Data
public class KnoxApprovalContent {
	private String contents;		// 본문 내용
	private String contentType;    	// 컨텐츠 타입
	private String apInfId;			// 연계ID
}
