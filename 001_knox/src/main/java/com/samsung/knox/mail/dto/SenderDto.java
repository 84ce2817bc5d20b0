/*
 * Lombok data holder for a mail's sender, serialized as an object with one emailAddress field.
 */
package com.samsung.knox.mail.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "발신자")
public class SenderDto {

	@Schema(description = "발신 메일 주소")
	private String emailAddress;
}
