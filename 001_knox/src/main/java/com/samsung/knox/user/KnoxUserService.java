/*
 * Declares lookups of employees by a single identifier, of organizations by company code alone or
 * together with a department code, and of titles by company code, each answering with an array.
 */
package com.samsung.knox.user;

import com.samsung.knox.user.entity.Employee;
import com.samsung.knox.user.entity.Organization;
import com.samsung.knox.user.entity.Title;

public interface KnoxUserService {
    Employee[] getKnoxEmployeesByEpId(String epId);

    Employee[] getKnoxEmployeesByUserName(String userName);

    Employee[] getKnoxEmployeesByFullName(String userName);

    Employee[] getKnoxEmployeesByKnoxId(String knoxId);

    Employee[] getKnoxEmployeesByEmail(String email);

    Organization[] getKnoxOrganizationsByCompanyCode(String companyCode);

    Organization[] getKnoxOrganizationsByDepartmentCode(String companyCode, String departmentCode);

    Title[] getKnoxTitles(String companyCode);
}
