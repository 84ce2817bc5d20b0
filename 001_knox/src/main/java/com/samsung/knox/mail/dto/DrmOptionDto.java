/*
 * Holds string-coded viewing restrictions for a restricted mail: how many days it can be read, how
 * many times it can be opened, whether printing is allowed and when opens are reported. Because of
 * @Builder.Default, DrmOptionDto.builder().build(), which MailDto uses, keeps these initial
 * values.
 */
package com.samsung.knox.mail.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Schema(description = "대외비 옵션")
public class DrmOptionDto {

	@Schema(description = "메일 조회 가능 일 수. (1 to 14)", example = "3")
	@Builder.Default
	private String validDays = "3";
	/**
	 * The value is a String, so nothing here holds it to the range in the schema description.
	 */
	@Schema(description = "개봉 가능 횟수. (1 to 9, -1: 무제한)", example = "3")
	@Builder.Default
	private String useCount = "3";
	@Schema(description = "수신인 조회 가능 여부. (0: 불가능, 1: 가능)", example = "0")
	@Builder.Default
	private String canView = "0";
	@Schema(description = "인쇄 가능 여부. (0불가능, 1: 가능)", example = "0")
	@Builder.Default
	private String canPrint = "0";
	@Schema(description = "외부 수신인의 개봉 알림", example = "1")
	@Builder.Default
	private String notifyExternalUser = "1";
	@Schema(description = "내부 수신인의 개봉 알림 (0:사용 안함, 1: 한번 만, 2: 매번)", example = "0")
	@Builder.Default
	private String notifyInternalUser = "0";
}
