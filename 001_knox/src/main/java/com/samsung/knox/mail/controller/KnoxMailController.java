/*
 * Exposes three HTTP endpoints under /knox/mail that turn request parameters into a SendMail, hand
 * it to KnoxMailService and return the service's result unchanged. Sending builds the recipient
 * list, looks up the sender's email address through KnoxUserService from the sender ID, fills a
 * MailDto and collects uploaded files as Resources before delegating. The two status queries only
 * wrap the sender ID in a SendMail and pass the mail IDs along, without calling KnoxUserService.
 */
package com.samsung.knox.mail.controller;

import com.samsung.knox.mail.KnoxMailService;
import com.samsung.knox.mail.dto.MailDto;
import com.samsung.knox.mail.dto.RecipientDto;
import com.samsung.knox.mail.dto.SenderDto;
import com.samsung.knox.mail.enums.ContentType;
import com.samsung.knox.mail.enums.DocSecuType;
import com.samsung.knox.mail.enums.RecipientType;
import com.samsung.knox.mail.vo.MailStatus;
import com.samsung.knox.mail.vo.Recipient;
import com.samsung.knox.mail.vo.SendMail;
import com.samsung.knox.user.KnoxUserService;
import com.samsung.knox.user.entity.Employee;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/knox/mail")
public class KnoxMailController {

	private static final Logger log = LogManager.getLogger(KnoxMailController.class);

	private final KnoxMailService knoxMailService;
	private final KnoxUserService knoxUserService;

	public KnoxMailController(KnoxMailService knoxMailService, KnoxUserService knoxUserService) {
		this.knoxMailService = knoxMailService;
		this.knoxUserService = knoxUserService;
	}

	@Operation(summary = "Knox 메일 발신 테스트")
	@PostMapping("/send")
	public String sendMail(
			@Parameter(description = "수신 메일 주소", required = true) @RequestParam String to,
			@Parameter(description = "참조 메일 주소") @RequestParam(required = false) String cc,
			@Parameter(description = "비밀참조 메일 주소") @RequestParam(required = false) String bcc,
			@Parameter(description = "발신자 Knox ID", required = true) @RequestParam String senderId,
			@Parameter(description = "메일 제목", required = true) @RequestParam String subject,
			@Parameter(description = "메일 본문") @RequestParam(required = false) String content,
			@Parameter(description = "문서 타입") @RequestParam(required = false) DocSecuType docSecuType,
			@Parameter(description = "메일 본문 타입") @RequestParam(required = false) ContentType contentType,
			@Parameter(description = "첨부 파일") @RequestParam(required = false) MultipartFile[] files
	) {

		// The To address is always the first entry, and CC and BCC are each added as a single
		// entry only when non-blank, so empty or whitespace-only values are dropped.
		List<RecipientDto> recipients = new ArrayList<>();
		recipients.add(new RecipientDto(to, RecipientType.TO.name()));
		if (StringUtils.isNotBlank(cc)) recipients.add(new RecipientDto(cc, RecipientType.CC.name()));
		if (StringUtils.isNotBlank(bcc)) recipients.add(new RecipientDto(bcc, RecipientType.BCC.name()));

		// Only the first employee returned is used as the sender, and an empty array throws
		// ArrayIndexOutOfBoundsException at employees[0] before any mail is built.
		Employee[] employees = knoxUserService.getKnoxEmployeesByKnoxId(senderId);
		SenderDto sender = new SenderDto(employees[0].getEmailAddress());

		MailDto mailDto = new MailDto(subject, sender, recipients);
		// An omitted content arrives as null and replaces MailDto's empty-string default.
		mailDto.setContents(content);

		// Enums travel as their names, and when a parameter is absent the matching MailDto field
		// stays null.
		if (ObjectUtils.isNotEmpty(docSecuType)) mailDto.setDocSecuType(docSecuType.name());
		if (ObjectUtils.isNotEmpty(contentType)) mailDto.setContentType(contentType.name());

		// SendMail gets the raw sender ID, not the resolved address, and carries the MailDto to
		// the service.
		SendMail sendMail = new SendMail(senderId);
		sendMail.setMailDto(mailDto);
		// With no files the list stays empty rather than null, so the call always goes through the
		// two-argument sendMail.
		List<Resource> attachResources = new ArrayList<>();
		// files is optional
		if (files != null) {
			// Each MultipartFile contributes its Resource view, in upload order.
			Arrays.asList(files).stream().forEach(file -> attachResources.add(file.getResource()));
		}

		return knoxMailService.sendMail(sendMail, attachResources);
	}
	
	@Operation(summary = "Knox 메일별 수신상태 조회")
	@PostMapping("/deliverystatus/count")
	public MailStatus[] getDeliveryStatusCount(
			@Parameter(description = "발신자 Knox ID", required = true) @RequestParam String senderId,
			@Parameter(description = "메일 아이디 리스트", required = true) @RequestParam List<String> mailIds
	) {

		// Only the sender ID is set here, and no MailDto is attached for a status query.
		SendMail sendMail = new SendMail(senderId);

		return knoxMailService.getDeliveryStatusCount(mailIds, sendMail);
	}

	@Operation(summary = "Knox 메일 수신인별 수신상태 조회")
	@GetMapping("/{mailId}/deliverystatus")
	public Recipient[] getDeliveryStatus(
			@Parameter(description = "발신자 Knox ID", required = true) @RequestParam String senderId,
			@Parameter(description = "메일 아이디", required = true) @PathVariable String mailId
	) {

		// The mail ID comes from the URL path, while the sender ID is a query or form parameter,
		// as in the count endpoint.
		SendMail sendMail = new SendMail(senderId);

		return knoxMailService.getDeliveryStatus(mailId, sendMail);
	}
}
