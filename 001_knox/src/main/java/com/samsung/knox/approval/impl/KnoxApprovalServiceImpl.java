/*
 * Forwards approval operations to a remote HTTP service and waits for each reply. Every method
 * builds its URI from KnoxSupport.DEFAULT_PROTOCOL, the host that KnoxSupport.getHost() maps the
 * locale to, and functionUrl plus an operation suffix. It then sends a blocking request with the
 * headers KnoxSupport.getHeader gives for that media type and locale. Replies arrive in a result
 * wrapper whose getData() value is returned, and array data is wrapped as a list. The only state
 * is the injected WebClient and the configured path prefix, so calls do not depend on one another
 * and need no order.
 */
package com.samsung.knox.approval.impl;

import com.samsung.knox.approval.KnoxApprovalService;
import com.samsung.knox.approval.dto.KnoxApproval;
import com.samsung.knox.approval.dto.KnoxApprovalListResult;
import com.samsung.knox.approval.dto.KnoxApprovalResult;
import com.samsung.knox.approval.dto.KnoxApprovalStatus;
import com.samsung.knox.approval.dto.KnoxApprovalStatusResult;
import com.samsung.knox.util.KnoxSupport;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class KnoxApprovalServiceImpl implements KnoxApprovalService {
    
    private static final Logger log = LogManager.getLogger(KnoxApprovalServiceImpl.class);
    
    /**
     * A path prefix, not a full URL, because the host comes from the locale: a value of
     * "/approval" turns submit into a request to "/approval/submit" on that host.
     */
    @Value("${knox.approval-service}")
    private String functionUrl;
    
    /**
     * Compared case-sensitively with the approval's docSecuType; only an exact match routes submit
     * to the secu-submit endpoint.
     */
    static final String DOC_SECU_TYPE = "CONFIDENTIAL";
    
    /**
     * Each call derives its own client through mutate().build(), so a request never alters the
     * settings of this injected instance.
     */
    private final WebClient webClient;

    public KnoxApprovalServiceImpl(WebClient webClient) {
        this.webClient = webClient;
    }

    /**
     * Sends a multipart form with one "attachments" part per resource in list order, then a single
     * "approval" part. An empty list sends only the approval, and a null list fails in the loop
     * with a NullPointerException. Returns the approval data the service sends back.
     */
    @Override
    public KnoxApproval submit(KnoxApproval approval, List<Resource> attachments, String locale) {
        
        String methodName = functionUrl + "/submit";
        // Calling equals on the constant lets a null docSecuType fall through to the normal submit
        // path instead of throwing.
        if (DOC_SECU_TYPE.equals(approval.getDocSecuType())) {
            // 기밀 제출 api 호출
            methodName = functionUrl + "/secu-submit";
        }

        UriComponents uriComponents = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(locale))
                .path(methodName)
                .build();

        // LinkedMultiValueMap keeps insertion order, which is the order the parts are written into
        // the body.
        MultiValueMap<String,Object> multiValueMap = new LinkedMultiValueMap<>();
        for (Resource resource : attachments) {
            multiValueMap.add("attachments", resource);
        }
        multiValueMap.add("approval", approval);

        // retrieve() turns a 4xx or 5xx status into a WebClientResponseException, and block()
        // holds the calling thread until the reply or that error arrives.
        ResponseEntity<KnoxApprovalResult> responseEntity = webClient.mutate()
                .build()
                .post()
                .uri(uriComponents.toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.MULTIPART_FORM_DATA, locale)))
                .bodyValue(multiValueMap)
                .retrieve()
                .toEntity(KnoxApprovalResult.class)
                .block();

        KnoxApprovalResult result = responseEntity.getBody();

        log.debug(result != null ? result.toString() : null);

        // A missing body ends here in a NullPointerException rather than a null return.
        return Objects.requireNonNull(result).getData();
    }

    /**
     * Asks the service to cancel one approval, with an optional opinion sent as a query parameter.
     */
    @Override
    public KnoxApproval cancel(String apInfId, String opinion, String locale) {
        String methodName = functionUrl + "/{apInfId}/cancel";
        
        // Null and empty opinions both become "", so the query still carries the parameter:
        // apInfId "A1" with a null opinion yields a path ending in "/A1/cancel?opinion=".
        if (StringUtils.isEmpty(opinion)) {
            opinion = "";
        }

        UriComponentsBuilder builder = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(locale))
                .path(methodName)
                .queryParam("opinion", "{opinion}");

        // expand fills the {apInfId} path variable and the opinion after build(). encode() makes
        // expand encode both whole, so an opinion's '&' or '+' reaches the remote as text.
        UriComponents uriComponents = builder.encode().build().expand(apInfId, opinion);

        ResponseEntity<KnoxApprovalResult> responseEntity = webClient.mutate()
                .build()
                .post()
                .uri(uriComponents.toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .retrieve()
                .toEntity(KnoxApprovalResult.class)
                .block();

        KnoxApprovalResult result = responseEntity.getBody();

        log.debug(result != null ? result.toString() : null);

        return Objects.requireNonNull(result).getData();
    }

    /**
     * Sets the auto-progress flag for one approval, passing a time zone alongside it.
     */
    @Override
    public KnoxApproval autoProgress(String apInfId, String flag, String timeZone, String locale) {
        String methodName = functionUrl + "/{apInfId}/autoprogress";

        // Blank arguments get defaults: a null flag and an empty timeZone give
        // "?flag=0&timeZone=GMT%2B9", with the '+' encoded by the template expansion below.
        if (StringUtils.isEmpty(flag)) {
            flag = "0";
        }
        if (StringUtils.isEmpty(timeZone)) {
            timeZone = "GMT+9";
        }

        UriComponentsBuilder builder = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(locale))
                .path(methodName)
                .queryParam("flag", "{flag}")
                .queryParam("timeZone", "{timeZone}");

        // Encoded whole like the cancel opinion, so the '+' of "GMT+9" is not read as a space.
        UriComponents uriComponents = builder.encode().build().expand(apInfId, flag, timeZone);

        ResponseEntity<KnoxApprovalResult> responseEntity = webClient.mutate()
                .build()
                .post()
                .uri(uriComponents.toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .retrieve()
                .toEntity(KnoxApprovalResult.class)
                .block();

        KnoxApprovalResult result = responseEntity.getBody();

        log.debug(result != null ? result.toString() : null);

        return Objects.requireNonNull(result).getData();
    }

    /**
     * Asks for the status of several approvals in one request. Only each entry's apInfId is sent,
     * under the key "apinfid", so the other fields of the input never reach the service.
     */
    @Override
    public List<KnoxApprovalStatus> getStatus(List<KnoxApprovalStatus> approvalStatusList, String locale) {
        String methodName = functionUrl + "/status";

        // Two entries with ids "X" and "Y" produce the body [{"apinfid":"X"},{"apinfid":"Y"}]; an
        // empty input list sends "[]".
        JSONArray jsonArray = new JSONArray();

        for (KnoxApprovalStatus approval : approvalStatusList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("apinfid", approval.getApInfId());
            jsonArray.put(jsonObject);
        }

        log.debug(jsonArray.toString());

        // The array is sent as an already rendered JSON string under the APPLICATION_JSON header,
        // not as an object for the client to serialize.
        ResponseEntity<KnoxApprovalStatusResult> responseEntity = webClient.mutate()
                .build()
                .post()
                .uri(getUriComponents(locale,methodName).toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .bodyValue(jsonArray.toString())
                .retrieve()
                .toEntity(KnoxApprovalStatusResult.class)
                .block();

        KnoxApprovalStatusResult result = responseEntity.getBody();

        log.debug(result != null ? result.toString() : null);

        // Arrays.asList gives a fixed-size list backed by the reply array, so add or remove on it
        // throws UnsupportedOperationException.
        return Arrays.asList(Objects.requireNonNull(result).getData());
    }


    /**
     * Fetches one approval's detail. getUriComponents leaves "{apInfId}" as a template in the
     * path, and expand fills it with the single id before toUri().
     */
    @Override
    public KnoxApproval getDetail(String apInfId, String locale) {
        String methodName = functionUrl + "/{apInfId}/detail";

        ResponseEntity<KnoxApprovalResult> responseEntity = webClient.mutate()
                .build()
                .get()
                .uri(getUriComponents(locale,methodName).expand(apInfId).toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .retrieve()
                .toEntity(KnoxApprovalResult.class)
                .block();

        KnoxApprovalResult result = responseEntity.getBody();

        return Objects.requireNonNull(result).getData();
    }

    /**
     * Same request shape as getDetail but with the "/content" suffix; neither method logs the
     * reply.
     */
    @Override
    public KnoxApproval getContent(String apInfId, String locale) {
        String methodName = functionUrl + "/{apInfId}/content";

        ResponseEntity<KnoxApprovalResult> responseEntity = webClient.mutate()
                .build()
                .get()
                .uri(getUriComponents(locale,methodName).expand(apInfId).toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .retrieve()
                .toEntity(KnoxApprovalResult.class)
                .block();

        KnoxApprovalResult result = responseEntity.getBody();

        return Objects.requireNonNull(result).getData();
    }

    /**
     * Looks up by apId, which is placed in the query as given rather than through a template, and
     * returns the single approval held in the reply's data.
     */
    @Override
    public KnoxApproval getApInfIds(String apId, String locale) {
        String methodName = functionUrl + "/apinfids";

        UriComponentsBuilder builder = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(locale))
                .path(methodName)
                .queryParam("apId", apId);

        UriComponents uriComponents = builder.build();

        ResponseEntity<KnoxApprovalResult> responseEntity = webClient.mutate()
                .build()
                .get()
                .uri(uriComponents.toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .retrieve()
                .toEntity(KnoxApprovalResult.class)
                .block();

        KnoxApprovalResult result = responseEntity.getBody();

        log.debug(result.toString());

        return Objects.requireNonNull(result.getData());
    }

    /**
     * Lists the approvals the service returns for one epId, as a fixed-size list over the reply
     * array.
     */
    @Override
    public List<KnoxApproval> getSubmission(String epId, String locale) {
        String methodName = functionUrl + "/submission";

        UriComponentsBuilder builder = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(locale))
                .path(methodName)
                .queryParam("epId", epId);

        UriComponents uriComponents = builder.build();

        ResponseEntity<KnoxApprovalListResult> responseEntity = webClient.mutate()
                .build()
                .get()
                .uri(uriComponents.toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .retrieve()
                .toEntity(KnoxApprovalListResult.class)
                .block();

        KnoxApprovalListResult result = responseEntity.getBody();

        return Arrays.asList(Objects.requireNonNull(result).getData());
    }

    /**
     * Lists approvals, filtered by up to three optional query parameters.
     */
    @Override
    public List<KnoxApproval> getApInfIdInfos(String endDate, String page, String duration, String locale) {
        String methodName = functionUrl + "/apinfidinfos";

        UriComponentsBuilder builder = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(locale))
                .path(methodName);
        // Each parameter is added only when non-empty, in the order endDate, page, duration. Page
        // "2" with the others null gives a path ending in "/apinfidinfos?page=2", and all three
        // empty give the bare path.
        if(StringUtils.isNotEmpty(endDate)) {
            builder.queryParam("endDate",endDate);
        }
        if(StringUtils.isNotEmpty(page)) {
            builder.queryParam("page",page);
        }
        if(StringUtils.isNotEmpty(duration)) {
            builder.queryParam("duration", duration);
        }

        ResponseEntity<KnoxApprovalListResult> responseEntity = webClient.mutate()
                .build()
                .get()
                .uri(builder.build().toUri())
                .headers(headers -> headers.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, locale)))
                .retrieve()
                .toEntity(KnoxApprovalListResult.class)
                .block();

        KnoxApprovalListResult result = responseEntity.getBody();

        return Arrays.asList(Objects.requireNonNull(result).getData());
    }
    
    /**
     * Builds the unencoded URI for methods that add no query parameters. Any "{...}" in methodName
     * stays a template for the caller to expand, as getDetail and getContent do.
     */
    private UriComponents getUriComponents(String locale, String methodName) {
        return UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(locale))
                .path(methodName)
                .build();
    }
}
