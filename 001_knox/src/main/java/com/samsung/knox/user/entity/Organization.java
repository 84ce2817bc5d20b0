/*
 * Lombok data holder for a department record, keyed by company and department code.
 */
package com.samsung.knox.user.entity;

import lombok.Data;

@Data
public class Organization {
    private String companyCode;
    private String departmentCode;
    private String departmentName;
    private String uprDepartmentCode;
}
