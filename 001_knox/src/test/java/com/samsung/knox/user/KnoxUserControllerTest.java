/*
 * Checks that the user endpoints call the employee API with the right method, path and query, and
 * return its answer as a list. Each test gives the remote answer with reply, performs the request,
 * then checks the outgoing call with sent.
 */
package com.samsung.knox.user;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.samsung.RemoteMockTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class KnoxUserControllerTest extends RemoteMockTest {

    private static final String EMPLOYEE = "/employee/api";

    @Test
    void employeesAreLookedUpByEachCriterion() throws Exception {
        // Each row pairs a controller path with the query the employee search must receive: the
        // epid, name, knoxid and email lookups become epIds, name, userIds and emailAddresses.
        String[][] lookups = {
                {"/employees-by-epid/EP001", "epIds=EP001"},
                {"/employees-by-name/Hong", "name=Hong"},
                {"/employees-by-knoxid/gd.hong", "userIds=gd.hong"},
                {"/employees-by-email/gd.hong@corp.example", "emailAddresses=gd.hong@corp.example"}};
        for (String[] lookup : lookups) {
            // Given again on each pass, one reply per lookup.
            reply("{\"employees\":[{\"epId\":\"EP001\",\"userId\":\"gd.hong\",\"fullName\":\"Hong\"}]}");
            mockMvc.perform(get("/knox/user" + lookup[0])).andExpect(jsonPath("$[0].userId").value("gd.hong"));
            // All four criteria go to the same POST endpoint and only the query changes. The body
            // asks for optional results and an attribute list that starts with company code and
            // company name.
            String body = body(sent(HttpMethod.POST, EMPLOYEE + "/employees?" + lookup[1]));
            assertTrue(body.contains("\"resultType\":\"optional\""), body);
            assertTrue(body.contains("\"attributes\":[\"companyCode\",\"companyName\""), body);
        }
    }

    @Test
    void organizationsAreLookedUpByCompanyAndByDepartment() throws Exception {
        reply("{\"organizations\":[{\"companyCode\":\"C10\",\"departmentCode\":\"D1\"},{\"companyCode\":\"C10\",\"departmentCode\":\"D2\"}]}");
        mockMvc.perform(get("/knox/user/organizations/C10")).andExpect(jsonPath("$[1].departmentCode").value("D2"));
        // A company alone gives a GET with only companyCode; naming a department adds
        // departmentCode to the same query.
        sent(HttpMethod.GET, EMPLOYEE + "/organizations?companyCode=C10");

        reply("{\"organizations\":[{\"companyCode\":\"C10\",\"departmentCode\":\"D2\",\"departmentName\":\"Sales\"}]}");
        mockMvc.perform(get("/knox/user/organizations/C10/D2")).andExpect(jsonPath("$[0].departmentName").value("Sales"));
        sent(HttpMethod.GET, EMPLOYEE + "/organizations?companyCode=C10&departmentCode=D2");
    }

    @Test
    void titlesOfACompany() throws Exception {
        reply("{\"titles\":[{\"companyCode\":\"C10\",\"titleCode\":\"T1\",\"titleName\":\"Manager\"}]}");
        mockMvc.perform(get("/knox/user/titles").param("companyCode", "C10")).andExpect(jsonPath("$[0].titleName").value("Manager"));
        // The companyCode request parameter passes straight into the titles query.
        sent(HttpMethod.GET, EMPLOYEE + "/titles?companyCode=C10");
    }
}
