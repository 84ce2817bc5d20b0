/*
 * Carries the body of an outgoing mail. The Lombok constructor requires subject, sender and
 * recipients, and contents starts empty. drmOption starts with builder defaults even when never
 * set.
 */
package com.samsung.knox.mail.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@RequiredArgsConstructor
@ToString
@Schema(description = "발신 메일 Body")
public class MailDto {

	@Schema(description = "메일 제목")
	@NonNull
	private String subject;
	@Schema(description = "문서 타입", example = "PERSONAL")
	private String docSecuType;
	@Schema(description = "메일 본문", example = "")
	private String contents = "";
	@Schema(description = "컨텐츠 타입", example = "TEXT")
	private String contentType;
	@Schema(description = "발신자")
	@NonNull
	private SenderDto sender;
	@Schema(description = "수신자")
	@NonNull
	private List<RecipientDto> recipients;
	@Schema(description = "대외비 메일의 경우 대외비 옵션")
	private DrmOptionDto drmOption = DrmOptionDto.builder().build();
}
