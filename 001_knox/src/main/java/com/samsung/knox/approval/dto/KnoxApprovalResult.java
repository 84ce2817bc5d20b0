package com.samsung.knox.approval.dto;

import lombok.Data;

/**
 * Reply of the remote approval service; the result is under "data".
 */
@Data
public class KnoxApprovalResult {
	private KnoxApproval data;
}
