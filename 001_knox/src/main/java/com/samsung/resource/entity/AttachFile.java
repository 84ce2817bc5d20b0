package com.samsung.resource.entity;

import lombok.Data;

/**
 * 첨부파일 정보: an attachment a SendMail can list.
 *
 */
@Data
public class AttachFile {
}
