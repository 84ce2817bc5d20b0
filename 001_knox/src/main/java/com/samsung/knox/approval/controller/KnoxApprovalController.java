/*
 * Exposes REST endpoints under /knox/approvals, each of which delegates to KnoxApprovalService.
 * Every handler first resolves a locale from the current user's server location, falling back to
 * "KR" when that is null or empty, and passes it on. The two submit handlers parse a JSON string
 * into KnoxApproval with Jackson. They store the single uploaded file through FileManagerService,
 * read it back as a Resource and submit it as a one-element list. The secure variant also forces
 * the document security type to "CONFIDENTIAL" and, given the class-level prefix, is served at
 * /knox/approvals/approvals/secu-submit.
 */
package com.samsung.knox.approval.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.samsung.authentication.Account;
import com.samsung.knox.approval.KnoxApprovalService;
import com.samsung.knox.approval.dto.KnoxApproval;
import com.samsung.knox.approval.dto.KnoxApprovalStatus;
import com.samsung.resource.FileManagerService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/knox/approvals")
public class KnoxApprovalController {

	/**
	 * Target of every handler; each call passes its arguments through unchanged plus the resolved
	 * locale.
	 */
	private final KnoxApprovalService knoxApprovalService;
	/**
	 * Used only by the two submit handlers, to persist the upload and load it back by its id.
	 */
	private final FileManagerService fileManagerService;

	public KnoxApprovalController(KnoxApprovalService knoxApprovalService, FileManagerService fileManagerService) {
		this.knoxApprovalService = knoxApprovalService;
		this.fileManagerService = fileManagerService;
	}

	/**
	 * Knox 일반 결재 상신
	 * @param attachments
	 * @param knoxApprovalStr
	 * @return KnoxApproval
	 * @throws IOException
	 */
	@PostMapping("/submit")
	@Operation(summary = "Knox 일반 결재 상신")
	public KnoxApproval submitGeneral(@Parameter(description="첨부파일", required = true) MultipartFile attachments,
									  @Parameter(description="상신정보", required = true) String knoxApprovalStr) throws IOException {

		// The approval arrives as a JSON string parameter next to the multipart file; malformed
		// JSON makes readValue throw an IOException, which leaves the handler before any file is
		// stored.
		ObjectMapper objectMapper = new ObjectMapper();
		KnoxApproval knoxApproval = objectMapper.readValue(knoxApprovalStr, KnoxApproval.class);


		// StringUtils.isEmpty is true for both null and "", so either case falls back to "KR".
		String locale = Account.currentUser().getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		// 첨부파일 저장 후, 파일 가져오기
		String fileId = fileManagerService.store(attachments);
		// The list always holds exactly one Resource, because the endpoint accepts a single
		// MultipartFile.
		List<Resource> fileList = new ArrayList<Resource>();
		// getResource depends on the id returned by store, so storing must come first.
		fileList.add(fileManagerService.getResource(fileId));

		return knoxApprovalService.submit(knoxApproval, fileList, locale);
	}


	/**
	 * Knox 보안 결재 상신
	 * @param attachments
	 * @param knoxApprovalStr
	 * @return
	 * @throws IOException
	 */
	@PostMapping("/approvals/secu-submit")
	@Operation(summary = "Knox 보안 결재 상신")
	public KnoxApproval submitSecu(@Parameter(description="첨부파일", required = true) MultipartFile attachments,
								   @Parameter(description="상신정보", required = true) String knoxApprovalStr) throws IOException {

		ObjectMapper objectMapper = new ObjectMapper();
		KnoxApproval knoxApproval = objectMapper.readValue(knoxApprovalStr, KnoxApproval.class);
		// Set after parsing, so any docSecuType sent by the client in the JSON is overwritten.
		knoxApproval.setDocSecuType("CONFIDENTIAL"); // 보안결재이므로 보안 문서 유형으로 설정

		// requireNonNull throws a NullPointerException right away when no current user is
		// available, before getServerLocation is reached.
		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		// 첨부파일 저장 후 파일 가져오기
		String fileId = fileManagerService.store(attachments);
		List<Resource> fileList = new ArrayList<Resource>();
		fileList.add(fileManagerService.getResource(fileId));


		return knoxApprovalService.submit(knoxApproval, fileList, locale);
	}


	/**
	 * 결재 상세 상황 조회
	 * @param apInfId
	 * @return KnoxApproval
	 */
	@GetMapping("/{apInfId}/detail")
	@Operation(summary = "결재 상세 상황 조회")
	public KnoxApproval getDetail(@PathVariable String apInfId) {

		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		// The path segment apInfId is forwarded as is; this handler does no lookup or validation
		// of its own.
		return knoxApprovalService.getDetail(apInfId, locale);
	}


	/**
	 * 결재본문 조회
	 * @param apInfId
	 * @return KnoxApproval
	 */
	@GetMapping("/{apInfId}/content")
	@Operation(summary = "결재 본문 조회")
	public KnoxApproval getContent(@PathVariable String apInfId) {

		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		return knoxApprovalService.getContent(apInfId, locale);
	}


	/**
	 * 결재 상황 조회
	 * @param knoxApprovalStatusList
	 * @return List<KnoxApprovalStatus>
	 */
	@PostMapping("/status")
	@Operation(summary = "결재 상황 조회")
	public List<KnoxApprovalStatus> getStatus(@RequestBody List<KnoxApprovalStatus> knoxApprovalStatusList) {

		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		// The request body list is passed to the service unchanged; the handler returns whatever
		// list the service produces.
		return knoxApprovalService.getStatus(knoxApprovalStatusList, locale);
	}


	/**
	 * 결재 연계 ID 조회
	 * @param apId
	 * @return KnoxApproval
	 */
	@PostMapping("/apinfids")
	@Operation(summary = "결재 연계 ID 조회")
	public KnoxApproval getApInfIds(@RequestParam String apId) {

		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		// apId is a required query parameter, because @RequestParam defaults to required.
		return knoxApprovalService.getApInfIds(apId, locale);
	}

	/**
	 * 완결처리
	 * @param flag
	 * @return KnoxApproval
	 */
	@PostMapping("/{apInfId}/autoprogress")
	@Operation(summary = "완결처리")
	public KnoxApproval autoProgress(@Parameter(description = "연계 ID") @PathVariable String apInfId,
									 @Parameter(description = "완결옵션값") @RequestParam String flag,
									 @Parameter(description = "timeZone") @RequestParam String timeZone) {

		// flag and timeZone are both required query parameters and reach the service as unchecked
		// strings. The timeZone here is separate from the locale fallback.
		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		return knoxApprovalService.autoProgress(apInfId, flag, timeZone, locale);
	}


	/**
	 * 상신취소
	 * @param apInfId
	 * @param opinion
	 * @return KnoxApproval
	 */
	@PostMapping("/{apInfId}/cancel")
	@Operation(summary = "상신취소")
	public KnoxApproval cancel(@PathVariable String apInfId,
							  @Parameter(description = "취소 의견")
							  @RequestParam(required = true) String opinion) {

		// opinion is explicitly required, so a request without it is rejected before this line
		// runs.
		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		return knoxApprovalService.cancel(apInfId, opinion, locale);
	}


	/**
	 * 연계이력조회
	 * @param endDate
	 * @param page
	 * @param duration
	 * @return List<KnoxApproval>
	 */
	@GetMapping("/apinfidinfos")
	@Operation(summary = "연계이력조회")
	public List<KnoxApproval> getApInfIdInfos(@RequestParam String endDate,
											  @RequestParam String page,
											  @RequestParam String duration) {

		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		// endDate, page and duration stay strings here; any parsing or range checks are left to
		// the service.
		return knoxApprovalService.getApInfIdInfos(endDate, page, duration, locale);
	}


	/**
	 * 상신함리스트조회
	 * @param epId
	 * @return List<KnoxApproval>
	 */
	@PostMapping("/submission")
	@Operation(summary = "상신함리스트조회")
	public List<KnoxApproval> getSubmission(@RequestParam String epId) {

		String locale = Objects.requireNonNull(Account.currentUser()).getServerLocation();
		if(StringUtils.isEmpty(locale))
			locale = "KR";

		// The submission box is looked up by the epId query parameter; the result list comes
		// straight from the service.
		return knoxApprovalService.getSubmission(epId, locale);
	}
}
