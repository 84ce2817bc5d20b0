/*
 * Mutable data holder for one step of an approval line: who takes part, their organization
 * details, and the step's codes, flags and times, all kept as plain strings with Lombok-generated
 * accessors.
 */
package com.samsung.knox.approval.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class KnoxApprovalStep {

  private String epId;
  private String userId;
  private String emailAddress;
  private String seq;
  private String role;
  private String aplnStatsCode;
  private String arbPmtYn;
  private String contentsMdfyPmtYn;
  private String aplnMdfyPmtYn;
  private String opinion;
  private String actPrssDt;
  private String docOpenDt;
  private String docArvDt;

  /**
   * Organization and position details of the step's participant.
   */
  private String companyCode;
  private String companyName;
  private String departmentCode;
  private String departmentName;
  private String name;
  private String jobPositionCode;
  private String jobPosition;
  private String subOrgCode;
  private String subOrgName;

  /**
   * Further codes and flags, also plain strings with no validation here.
   */
  private String arbActYn;
  private String dlgAprEpid;
  private String docDelCd;
  private String prxAprYn;
  private String contentsMdfyActYn;
  private String aplnMdfyActYn;
}
