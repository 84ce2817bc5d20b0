/*
 * Declares the Knox approval operations: submitting with stored file resources, cancelling,
 * completing, and looking up status, detail, content, linkage IDs, submissions and linkage
 * history. Every operation takes a locale as its last argument, which the controller fills from
 * the current user's server location.
 */
package com.samsung.knox.approval;

import com.samsung.knox.approval.dto.KnoxApproval;
import com.samsung.knox.approval.dto.KnoxApprovalStatus;

import java.util.List;

import org.springframework.core.io.Resource;

public interface KnoxApprovalService {
	/**
	 * Attachments arrive as already stored Resources, not as raw uploads.
	 */
	KnoxApproval submit(KnoxApproval knoxApproval, List<Resource> attachments, String locale);
	KnoxApproval cancel(String apInfId, String opinion, String locale);
	KnoxApproval autoProgress(String apInfId, String flag, String timeZone, String locale);
	List<KnoxApprovalStatus> getStatus(List<KnoxApprovalStatus> knoxApprovalStatusList, String locale);
	KnoxApproval getDetail(String apInfId, String locale);
	KnoxApproval getContent(String apInfId, String locale);
	KnoxApproval getApInfIds(String apId, String locale);
	List<KnoxApproval> getSubmission(String epId, String locale);
	List<KnoxApproval> getApInfIdInfos(String endDate, String page, String duration, String locale);

}
