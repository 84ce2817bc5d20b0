/*
 * Lombok data holder for one mail recipient; recipientType is a plain string such as TO or CC, as
 * the mail test's body shows.
 */
package com.samsung.knox.mail.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "수신자")
public class RecipientDto {

	@Schema(description = "수신 메일 주소")
	private String emailAddress;
	@Schema(description = "수신 유형", example = "TO")
	private String recipientType;
}
