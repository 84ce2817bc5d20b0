package com.samsung.knox.mail.vo;

import lombok.Data;

/**
 * A recipient of a sent mail and the state of its delivery.
 */
@Data
public class Recipient {
    private String emailAddress;
    private String recipientType;
    private String status;
}
