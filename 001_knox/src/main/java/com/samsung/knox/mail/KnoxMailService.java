/*
 * Declares the mail operations the controller delegates to: sending a SendMail with or without
 * attached resources, and reading delivery status either as counts per mail or per recipient of
 * one mail.
 */
package com.samsung.knox.mail;

import com.samsung.knox.mail.vo.MailStatus;
import com.samsung.knox.mail.vo.Recipient;
import com.samsung.knox.mail.vo.SendMail;

import java.util.List;

import org.springframework.core.io.Resource;

public interface KnoxMailService {

	public String sendMail(final SendMail sendMail);

	public String sendMail(final SendMail sendMail, List<Resource> attachFiles);

	public MailStatus[] getDeliveryStatusCount(List<String> mailIds, final SendMail sendMail);

	public Recipient[] getDeliveryStatus(final String mailId, final SendMail sendMail);
}
