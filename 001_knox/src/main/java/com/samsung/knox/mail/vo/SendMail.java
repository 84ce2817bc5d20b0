/*
 * Holds one outgoing mail: the sender's identity and profile, the body as a MailDto, rendered
 * content, attachments and recipients; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.samsung.knox.mail.vo;

import com.samsung.knox.mail.dto.MailDto;
import com.samsung.resource.entity.AttachFile;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@NoArgsConstructor
@Schema(description = "발신 메일 정보")
public class SendMail {
    private String mailId;

    /**
     * Lombok adds a null check that throws NullPointerException to the generated setter and to the
     * one-argument constructor, but the no-argument constructor leaves this field null.
     */
    @NonNull
    @Schema(description = "발신자 knox id", required = true)
    private String senderId;

    @Schema(description= "발신 메일 Body", required = true)
    private MailDto mailDto;

    private String senderName;
    private String senderPosition;
    private String senderDepartment;
    private String senderCompany;
    private Date sendDateTime;
    private String contentMhtml;
    private String contentHtml;
    private boolean notStoredInDB;
    private List<AttachFile> attachments;
    private String recipientStr;

    public SendMail(@NonNull String senderId) {
        this.senderId = senderId;
    }

}
