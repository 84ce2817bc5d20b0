/*
 * Holds employee search criteria as optional strings. Lombok generates the accessors, equality and
 * toString, and Jackson omits unset fields so that only the chosen criteria are serialized.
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
@Schema(description = "임직원 조회 Request Parameter")
public class EmployeeRequestDto {
  @Schema(description = "2. 회사 코드, 3~10번 속성 중 한가지와 조합하여 사용")
  private String companyCode;
  @Schema(description = "3. 임직원 이름, 검색엔진(검색 키워드 완전 일치 검색)")
  private String fullName;
  @Schema(description = "4. 부서 코드")
  private String departmentCode;
  @Schema(description = "5. 사번")
  private String employeeNumber;
  @Schema(description = "6. 이름, 검색엔진(검색 키워드 부분 일치 검색)")
  private String name;
  @Schema(description = "7. epid")
  private String epIds;
  @Schema(description = "8. Knox ID")
  private String userIds;
  @Schema(description = "9. 메일 주소")
  private String emailAddresses;
  /**
   * The description requires companyCode and page alongside a title code, but nothing in this
   * class enforces that pairing.
   */
  @Schema(description = "10. 직급 코드, companyCode, page 함께 받아야 함")
  private String titleCode;
  @Schema(description = "11. 페이지 번호")
  private String page;
}
