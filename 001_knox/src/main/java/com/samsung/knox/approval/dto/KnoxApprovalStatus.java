/*
 * Holds three string fields describing an approval's status, with Lombok generating accessors,
 * equals and toString.
 */
package com.samsung.knox.approval.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

/**
 * Jackson omits null fields, so any unset value is left out of the JSON.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class KnoxApprovalStatus {

  private String apInfId;
  private String docChgNum;
  private String status;

  public KnoxApprovalStatus() {

  }

  public KnoxApprovalStatus(String apInfId) {
    this.apInfId = apInfId;
  }

}
