/*
 * Holds one attachment's file name, size and sequence, each stored as a string.
 */
package com.samsung.knox.approval.dto;

import lombok.Data;

@Data
public class KnoxApprovalAttachment {
	private String attachfileName;	// 첨부파일명
	private String attachfileSize;	// 첨부파일 사이즈
	private String seq;
}
