/*
 * Looks up employees, organizations and titles over HTTP from one remote service whose path prefix
 * comes from the property named by KNOX_EMP_SERVICE. Each public lookup fills a request DTO with
 * its criteria and passes it to a private helper, except the title lookup, which builds its own
 * request. The helpers turn the DTO into query parameters with Jackson, take protocol, host and
 * headers from KnoxSupport, send the request through a per-call copy of the injected WebClient and
 * block until the reply arrives. Employees are fetched with a POST whose JSON body lists the
 * attributes wanted; organizations and titles use GET.
 */
package com.samsung.knox.user.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samsung.knox.user.KnoxUserService;
import com.samsung.knox.user.dto.EmployeeRequestDto;
import com.samsung.knox.user.dto.OrganizationRequestDto;
import com.samsung.knox.user.entity.Employee;
import com.samsung.knox.user.entity.Organization;
import com.samsung.knox.user.entity.Title;
import com.samsung.knox.user.vo.EmployeeVO;
import com.samsung.knox.user.vo.OrganizationVO;
import com.samsung.knox.user.vo.TitleVO;
import com.samsung.knox.util.KnoxSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

/**
 * knoxUserService Implements
 * 
 */

@Service
public class KnoxUserServiceImpl implements KnoxUserService {

    private static final Logger log = LogManager.getLogger(KnoxUserServiceImpl.class);
    /**
     * Property key whose value is put in front of every request path, e.g. a value of /api gives
     * /api/employees.
     */
    private static final String KNOX_EMP_SERVICE = "knox.emp-service";
    /**
     * Attribute names sent as the attributes list in the body of every employee POST, together
     * with resultType optional, so the reply carries these fields for each employee.
     */
    private static final String[] KNOX_EMP_INFO = new String[]{"companyCode", "companyName", "departmentCode",
            "departmentName", "description", "emailAddress", "employeeNumber", "employeeStatus", "enCompanyName",
            "enDepartmentName", "enDiscription", "enFullName", "enGivenName", "enGrade", "enGradeName", "enSirName",
            "enTitleName", "epId", "fullName", "givenName", "gradeName", "gradeTitleIndiCode", "jobName",
            "realNameYn", "securityLevel", "serverLocation", "sirName", "titleName", "titleCode", "titleSortOrder",
            "userId", "accountStatus", "employeeType", "mobile", "nickName", "officeAddress", "officeDetailAddress",
            "officeTelNumber", "preferredLanguage", "timeZone"};

    /**
     * Supplies the path prefix; the WebClient is never used directly but copied with
     * mutate().build() for each request, so the injected instance is left unchanged.
     */
    final Environment environment;
    final WebClient webClient;

    public KnoxUserServiceImpl(Environment environment, WebClient webClient) {
        this.environment = environment;
        this.webClient = webClient;
    }

    /**
     * getKnoxEmployees by epId
     * 
     * @param epId
     * @return
     */
    @Override
    public Employee[] getKnoxEmployeesByEpId(String epId) {
        // Each employee lookup below sets one criterion on a fresh EmployeeRequestDto and
        // delegates to getKnoxEmployees, where that criterion becomes a query parameter named
        // after the DTO property as Jackson maps it.
        EmployeeRequestDto employeeRequestDto = new EmployeeRequestDto();
        employeeRequestDto.setEpIds(epId);
        return this.getKnoxEmployees(employeeRequestDto);
    }

    /**
     * getKnoxEmployee by userName
     * 
     * @param userName
     * @return
     */
    @Override
    public Employee[] getKnoxEmployeesByUserName(String userName) {
        EmployeeRequestDto employeeRequestDto = new EmployeeRequestDto();
        employeeRequestDto.setName(userName);
        return this.getKnoxEmployees(employeeRequestDto);
    }

    /**
     * getKnoxEmployee by fullName
     * 
     * @param userName
     * @return
     */
    @Override
    public Employee[] getKnoxEmployeesByFullName(String userName) {
        // Despite the parameter name, the value is set as the full-name criterion, not the name
        // criterion used by getKnoxEmployeesByUserName.
        EmployeeRequestDto employeeRequestDto = new EmployeeRequestDto();
        employeeRequestDto.setFullName(userName);
        return this.getKnoxEmployees(employeeRequestDto);
    }

    /**
     * getKnoxEmployee by knoxId
     * 
     * @param knoxId
     * @return
     */
    @Override
    public Employee[] getKnoxEmployeesByKnoxId(String knoxId) {
        EmployeeRequestDto employeeRequestDto = new EmployeeRequestDto();
        employeeRequestDto.setUserIds(knoxId);
        return this.getKnoxEmployees(employeeRequestDto);
    }

    /**
     * getKnoxEmployee by email
     * 
     * @param email
     * @return
     */
    @Override
    public Employee[] getKnoxEmployeesByEmail(String email) {
        EmployeeRequestDto employeeRequestDto = new EmployeeRequestDto();
        employeeRequestDto.setEmailAddresses(email);
        return this.getKnoxEmployees(employeeRequestDto);
    }

    /**
     * getKnoxOrganizations by companyCode
     * 
     * @param companyCode
     * @return
     */
    @Override
    public Organization[] getKnoxOrganizationsByCompanyCode(String companyCode) {
        OrganizationRequestDto organizationRequestDto = new OrganizationRequestDto();
        organizationRequestDto.setCompanyCode(companyCode);
        return this.getKnoxOrganizations(organizationRequestDto);
    }

    /**
     * getKnoxOrganizations by departmentCode
     * 
     * @param companyCode
     * @param departmentCode
     * @return
     */
    @Override
    public Organization[] getKnoxOrganizationsByDepartmentCode(String companyCode, String departmentCode) {
        // Both codes are set, so the request carries companyCode and departmentCode together.
        OrganizationRequestDto organizationRequestDto = new OrganizationRequestDto();
        organizationRequestDto.setCompanyCode(companyCode);
        organizationRequestDto.setDepartmentCode(departmentCode);
        return this.getKnoxOrganizations(organizationRequestDto);
    }

    /**
     * getKnoxTitles by companyCode
     * 
     * @param companyCode
     * @return
     */
    @Override
    public Title[] getKnoxTitles(String companyCode) {
        String functionUrl = this.environment.getProperty(KNOX_EMP_SERVICE) + "/titles";

        // The host is looked up in KnoxSupport's host map under DEFAULT_LOCALE, and companyCode is
        // the only query parameter.
        UriComponents uriComponents = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(KnoxSupport.DEFAULT_LOCALE))
                .path(functionUrl)
                .queryParam("companyCode", companyCode)
                .build();

        // block() makes the call synchronous; retrieve() turns a 4xx or 5xx status into a
        // WebClientResponseException, so only successful replies reach the body.
        ResponseEntity<TitleVO> responseEntity = this.webClient.mutate().build().get()
                .uri(uriComponents.toUri())
                .headers(httpHeaders -> httpHeaders.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, KnoxSupport.DEFAULT_LOCALE)))
                .retrieve().toEntity(TitleVO.class).block();

        // An empty reply or one without a body ends in a NullPointerException here rather than an
        // empty array.
        return Objects.requireNonNull(Objects.requireNonNull(responseEntity).getBody()).getTitles();
    }

    /**
     * Shared by the five employee lookups: converts the DTO to query parameters, posts the
     * attribute list, and returns the employees from the EmployeeVO reply.
     */
    private Employee[] getKnoxEmployees(EmployeeRequestDto employeeRequestDto) {
        ObjectMapper objectMapper = new ObjectMapper();
        MultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<>();
        Map<String, String> parameters = objectMapper.convertValue(employeeRequestDto, new TypeReference<Map<String, String>>() {});
        // setAll stores every entry as a single-value list, so each criterion appears once in the
        // query string.
        multiValueMap.setAll(parameters);

        String functionUrl = this.environment.getProperty(KNOX_EMP_SERVICE) + "/employees";
        // These components are encoded before toUri(), so characters such as spaces in a full name
        // are percent-escaped.
        UriComponents uriComponents = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(KnoxSupport.DEFAULT_LOCALE))
                .path(functionUrl)
                .queryParams(multiValueMap)
                .build()
                .encode();

        Map<String, Object> params = new HashMap<>();
        params.put("resultType", "optional");
        params.put("attributes", Arrays.asList(KNOX_EMP_INFO));

        // The search criteria travel in the query string, while the body only says which
        // attributes to return.
        Mono<EmployeeVO> employeeVO = this.webClient.mutate().build().post()
                .uri(uriComponents.toUri())
                .bodyValue(params)
                .headers(httpHeaders -> httpHeaders.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, KnoxSupport.DEFAULT_LOCALE)))
                .retrieve().bodyToMono(EmployeeVO.class);

        // block() waits for the reply; an empty one throws NullPointerException here.
        return Objects.requireNonNull(employeeVO.block()).getEmployees();
    }

    /**
     * Same DTO-to-query conversion as getKnoxEmployees, but sends a GET with no body and no
     * encode() step, returning the organizations array of the OrganizationVO reply.
     */
    private Organization[] getKnoxOrganizations(OrganizationRequestDto organizationRequestDto) {
        ObjectMapper objectMapper = new ObjectMapper();
        MultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<>();
        Map<String, String> parameters = objectMapper.convertValue(organizationRequestDto, new TypeReference<Map<String, String>>() {});
        multiValueMap.setAll(parameters);

        String functionUrl = this.environment.getProperty(KNOX_EMP_SERVICE) + "/organizations";
        UriComponents uriComponents = UriComponentsBuilder.newInstance()
                .scheme(KnoxSupport.DEFAULT_PROTOCOL)
                .host(KnoxSupport.getHost().get(KnoxSupport.DEFAULT_LOCALE))
                .path(functionUrl)
                .queryParams(multiValueMap)
                .build();

        ResponseEntity<OrganizationVO> responseEntity = this.webClient.mutate().build().get()
                .uri(uriComponents.toUri())
                .headers(httpHeaders -> httpHeaders.addAll(KnoxSupport.getHeader(MediaType.APPLICATION_JSON, KnoxSupport.DEFAULT_LOCALE)))
                .retrieve().toEntity(OrganizationVO.class).block();

        return Objects.requireNonNull(Objects.requireNonNull(responseEntity).getBody()).getOrganizations();
    }
}
