/*
 * Holds one employee record as plain, mutable string fields: organization, grade and title,
 * contact, status and location details, most of them also present in en-prefixed and send-prefixed
 * forms. It has no logic of its own. Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString that callers use to fill and read it.
 */
package com.samsung.knox.user.entity;

import lombok.Data;

@Data
public class Employee {
    /**
     * Every field is a String with no checks, so codes, flags and numbers are stored and compared
     * exactly as given text.
     */
    private String accountStatus;
    private String busiCode;
    private String busiName;
    private String companyCode;
    private String companyName;
    private String country;
    private String defaultCompanyCode;
    private String departmentCode;
    private String departmentName;
    private String description;
    private String emailAddress;
    private String employeeNumber;
    private String employeeStatus;
    private String employeeType;
    private String enBusiName;
    private String enCompanyName;
    private String enDepartmentName;
    private String enDiscription;
    private String enFullName;
    private String enGivenName;
    private String enGrade;
    private String enGradeName;
    private String enOfficeAddress;
    private String enRegionName;
    private String enSendBusiName;
    private String enSendCompanyName;
    private String enSendDepartmentName;
    private String enSendGrade;
    private String enSendRegionName;
    private String enSendSubOrgName;
    private String enSendTitle;
    private String enSirName;
    private String enSubOrgName;
    private String enTitleName;
    private String epId;
    private String executiveYn;
    private String externalEmailAddress;
    private String fullName;
    private String givenName;
    private String gradeName;
    private String gradeTitleIndiCode;
    private String inDepartmentCode;
    private String inDepartmentName;
    private String jobCode;
    private String jobName;
    private String localStaffYn;
    private String mobile;
    private String nickName;
    private String officeAddress;
    private String officeDetailAddress;
    private String officeFaxNumber;
    private String officePostalCode;
    private String officeTelNumber;
    private String preferredLanguage;
    private String realNameYn;
    private String regionCode;
    private String regionName;
    private String securityLevel;
    private String sendBusiCode;
    private String sendCompanyCode;
    private String sendCompanyName;
    private String sendDepartmentCode;
    private String sendDepartmentName;
    private String sendGrade;
    private String sendGradeTitleIndiCode;
    private String sendRegionCode;
    private String sendSecurityLevel;
    private String sendSubOrgCode;
    private String sendSubOrgName;
    private String sendTitle;
    private String sendTitleCode;
    private String sendTitleSortOrder;
    private String serverLocation;
    private String sirName;
    private String subOrgCode;
    private String subOrgName;
    private String titleName;
    private String titleCode;
    private String titleSortOrder;
    private String openCode;
    private String userId;
    private String voipNumber;
    /**
     * These date and time-zone values stay unparsed text. Callers must parse them before comparing
     * or calculating with them as times.
     */
    private String withdrawDate;
    private String epidExpiryDate;
    private String timeZone;
}
