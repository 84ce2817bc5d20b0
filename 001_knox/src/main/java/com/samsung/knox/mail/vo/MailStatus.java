/*
 * Holds per-mail delivery status counts keyed by a mail ID, split into categories such as sending,
 * opened, cancelled, blocked, failed, DRM and reservation; Lombok @Data generates accessors,
 * equals, hashCode and toString.
 */
package com.samsung.knox.mail.vo;

import lombok.Data;

@Data
public class MailStatus {
    private String mailID;
    private int totalStatusCount;
    private int sendingCount;
    private int openCount;
    private int unopenCount;
    private int etcCount;
    private int sendCancelCount;
    private int sendCancelReqCount;
    private int sendBlockCount;
    private int sendFailCount;
    private int drmProcessCount;
    private int drmFailCount;
    private int reserveCount;
    private int reserveCancelCount;
    private int unknownCount;
    private String statusInfo; //호출한 서비스 명 및 상태 변경 내용
}
