package com.samsung.knox.approval.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 결재
 *
 */
@Data
public class KnoxApproval {
	private String contents;			// 결재 본문
	private String contentsType;	    // 결재 본문 컨텐츠 타입
	private String docSecuType;			// 보안설정값
	private String notifyOption;		// 알림 옵션
	private String urgYn;          	    // 긴급여부
	private String sbmDt;				// 상신일자
	private String subject;				// 결재 제목
	private String sbmLang;				// 언어정보
	private String apInfId;				// 연계ID
	private String docMngSaveCode;		// 문서관리함
	private String timeZone;			// Timezone
	List<KnoxApprovalStep> aplns = new ArrayList<KnoxApprovalStep>();	// 결재선 정보
	List<KnoxApprovalAttachment> attachements = new ArrayList<KnoxApprovalAttachment>();	//파일정보

	private String status;			 //결재상태
	private String apId;
	private String systemId;
	private int seq;
	private int totalcount;
	private int totalpage;
	private int currentpage;
}
