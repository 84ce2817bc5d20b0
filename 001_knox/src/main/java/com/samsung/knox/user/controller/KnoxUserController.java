/*
 * Exposes GET endpoints under /knox/user that take one lookup key, or two for a department, from
 * the URL path or query string and pass it unchanged to the injected service. Spring serializes
 * the returned array as JSON. Nothing here validates input or changes the results, so empty or
 * null answers come straight from the service implementation.
 */
package com.samsung.knox.user.controller;

import com.samsung.knox.user.KnoxUserService;
import com.samsung.knox.user.entity.Employee;
import com.samsung.knox.user.entity.Organization;
import com.samsung.knox.user.entity.Title;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/knox/user")
public class KnoxUserController {

  private static final Logger log = LogManager.getLogger(KnoxUserController.class);

  private final KnoxUserService knoxUserService;

  /**
   * Spring supplies the service through this constructor, and the controller keeps no other
   * instance state, so requests share nothing but the service.
   */
  public KnoxUserController(KnoxUserService knoxUserService) {
    this.knoxUserService = knoxUserService;
  }

  @Operation(summary = "Knox 임직원 조회(By EpId)")
  @GetMapping("/employees-by-epid/{epId}")
  public Employee[] getKnoxEmployeesByEpId(@Parameter(description = "EP ID") @PathVariable String epId) {
    return knoxUserService.getKnoxEmployeesByEpId(epId);
  }

  @Operation(summary = "Knox 임직원 조회(By UserName)")
  @GetMapping("/employees-by-name/{userName}")
  public Employee[] getKnoxEmployeesByUserName(@Parameter(description = "이름") @PathVariable String userName) {
    return knoxUserService.getKnoxEmployeesByUserName(userName);
  }

  @Operation(summary = "Knox 임직원 조회(By KnoxId)")
  @GetMapping("/employees-by-knoxid/{knoxId:.+}")
  public Employee[] getKnoxEmployeesByKnoxId(@Parameter(description = "Knox ID") @PathVariable String knoxId) {
    return knoxUserService.getKnoxEmployeesByKnoxId(knoxId);
  }

  @Operation(summary = "Knox 임직원 조회(By Email)")
  @GetMapping("/employees-by-email/{email:.+}")
  public Employee[] getKnoxEmployeesByEmail(@Parameter(description = "Email") @PathVariable String email) {
    return knoxUserService.getKnoxEmployeesByEmail(email);
  }

  @Operation(summary = "Knox 조직도 조회(By CompanyCode)")
  @GetMapping("/organizations/{companyCode}")
  public Organization[] getKnoxOrganizationListByCompanyCode(@Parameter(description = "회사 코드") @PathVariable String companyCode) {
    return knoxUserService.getKnoxOrganizationsByCompanyCode(companyCode);
  }

  @Operation(summary = "Knox 조직도 조회(By DepartmentCode)")
  @GetMapping("/organizations/{companyCode}/{departmentCode}")
  public Organization[] getKnoxOrganizationListByDepartmentCode(@Parameter(description = "회사 코드") @PathVariable String companyCode, @Parameter(description = "부서 코드") @PathVariable String departmentCode) {
    return knoxUserService.getKnoxOrganizationsByDepartmentCode(companyCode, departmentCode);
  }

  @Operation(summary = "Knox 직급정보 조회")
  @GetMapping("/titles")
  public Title[] getKnoxTitleList(String companyCode) {
    return knoxUserService.getKnoxTitles(companyCode);
  }

}
