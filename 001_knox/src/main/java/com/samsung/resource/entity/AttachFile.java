package com.samsung.resource.entity;

import lombok.Data;

/**
 * 첨부파일 정보: a mail's stored attachment. Nothing reads its fields yet.
 *
 */
@Data
public class AttachFile {
}
