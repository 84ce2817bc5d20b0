/*
 * Lombok data holder for a title record, keyed by company and title code.
 */
package com.samsung.knox.user.entity;

import lombok.Data;

@Data
public class Title {
    private String companyCode;
    private String titleCode;
    private String titleName;
    private String titleSortOrder;
}
