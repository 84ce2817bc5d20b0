/*
 * Builds each request's URI from the configured mail path plus an endpoint suffix, sends it
 * through the injected WebClient, and blocks for the reply, so callers get plain values rather
 * than reactive types. sendMail packs the mail and any attachments as multipart parts. It writes
 * the returned id back onto the SendMail it was given and also returns it. The status calls return
 * the decoded arrays unchanged.
 */
package com.samsung.knox.mail.impl;

import com.samsung.knox.mail.KnoxMailService;
import com.samsung.knox.mail.vo.MailStatus;
import com.samsung.knox.mail.vo.Recipient;
import com.samsung.knox.mail.vo.SendMail;
import com.samsung.knox.util.KnoxSupport;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Blocking client for the remote mail endpoints. Every call goes to the default locale's host on
 * behalf of the sender, whose login id is sent as userId.
 */
@Service
public class KnoxMailServiceImpl implements KnoxMailService {

    private static final Logger log = LogManager.getLogger(KnoxMailServiceImpl.class);

    /**
     * Base path of the mail endpoints; each method appends its own suffix, such as /send.
     */
    @Value("${knox.mail-service}")
    private String functionUrl;

    private final WebClient webClient;

    public KnoxMailServiceImpl(WebClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public String sendMail(final SendMail sendMail) {
        // With an empty list the multipart body carries only the mail part.
        return sendMail(sendMail, Collections.emptyList());
    }

    @Override
    public String sendMail(final SendMail sendMail, List<Resource> attachFiles) {
        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
        multiValueMap.add("mail", sendMail.getMailDto());
        // Every attachment goes under the same attachments key, so LinkedMultiValueMap sends one
        // part per file in list order; with no files that part is left out.
        for (Resource resource : attachFiles) {
            multiValueMap.add("attachments", resource);
        }

        // The reply is {"mailId": …}, which fills the mailId of a SendMail.
        SendMail result = webClient.mutate()
                .build()
                .post()
                .uri(getUriBuilder("/send", sendMail).build().toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.MULTIPART_FORM_DATA, KnoxSupport.DEFAULT_LOCALE)))
                .bodyValue(multiValueMap)
                .retrieve()
                .bodyToMono(SendMail.class)
                .block();

        log.debug(result != null ? result.toString() : null);

        // requireNonNull turns an empty reply into a NullPointerException. The passed SendMail is
        // changed in place, so the caller's object holds the id afterwards.
        sendMail.setMailId(Objects.requireNonNull(result).getMailId());
        return sendMail.getMailId();
    }

    @Override
    public MailStatus[] getDeliveryStatusCount(List<String> mailIds, final SendMail sendMail) {
        // mailIds go out as a JSON array, for example ["M1","M2"]; a reply with no body makes
        // block return null.
        return webClient.mutate()
                .build()
                .post()
                .uri(getUriBuilder("/deliverystatus/count", sendMail).build().toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, KnoxSupport.DEFAULT_LOCALE)))
                .bodyValue(mailIds)
                .retrieve()
                .bodyToMono(MailStatus[].class)
                .block();
    }

    @Override
    public Recipient[] getDeliveryStatus(final String mailId, final SendMail sendMail) {
        return webClient.mutate()
                .build()
                .get()
                .uri(getUriBuilder("/{mailId}/deliverystatus", sendMail).build().expand(mailId).encode().toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, KnoxSupport.DEFAULT_LOCALE)))
                .retrieve()
                .bodyToMono(Recipient[].class)
                .block();
    }

    /**
     * Shared base for every call: the DEFAULT_PROTOCOL scheme, the host looked up by
     * DEFAULT_LOCALE in the host map, functionUrl plus methodName, and userId from getSenderId.
     * For example, /send with a base path of /mail/api/mails gives
     * /mail/api/mails/send?userId=<sender>.
     */
    private UriComponentsBuilder getUriBuilder(String methodName, SendMail sendMail) {
        return UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(KnoxSupport.DEFAULT_LOCALE))
                .path(functionUrl + methodName)
                .queryParam("userId", sendMail.getSenderId());
    }
}
