/*
 * Carries organization-chart search criteria as optional strings, built the same way as the
 * employee request, with Jackson leaving out null fields.
 */
package com.samsung.knox.user.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Schema(description = "조직도 조회 Request Parameter")
public class OrganizationRequestDto {
    /**
     * No check here ties the department fields to companyCode; any combination of fields can be
     * set.
     */
    @Schema(description = "2. 회사 코드, 단독 검색 또는 3~5번 항목 중 하나와 결합 검색")
    private String companyCode;
    @Schema(description = "3. 상위 부서 코드, 회사 코드와 함께 사용")
    private String uprDepartmentCode;
    @Schema(description = "4. 부서 코드, 회사 코드와 함께 사용")
    private String departmentCode;
    @Schema(description = "5. 부서명, 회사 코드와 함께 사용")
    private String departmentName;
    @Schema(description = "6. 페이지 번호")
    private String page;
}
