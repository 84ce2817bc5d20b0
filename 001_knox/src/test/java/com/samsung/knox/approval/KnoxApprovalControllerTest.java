/*
 * Checks that each approval endpoint turns a signed-in call into the expected WebClient request
 * under /approval/api/approvals and passes the remote's data back. The helpers submit and
 * oneApproval each queue one reply, perform the call, and take exactly one request with sent. A
 * missing remote call fails in sent, and an extra one finds no queued reply.
 */
package com.samsung.knox.approval;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.samsung.RemoteMockTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class KnoxApprovalControllerTest extends RemoteMockTest {

    private static final String APPROVALS = "/approval/api/approvals";

    /**
     * Posts one file and the approval as a JSON string in knoxApprovalStr, then returns the body
     * the app sent. The remote URL follows the path: a path ending in secu-submit expects
     * /secu-submit, and any other expects /submit.
     */
    private String submit(String path) throws Exception {
        // The reply wraps the approval under data, and the response is expected to carry apId at
        // its top level.
        reply("{\"data\":{\"apInfId\":\"INF1\",\"apId\":\"AP1\",\"status\":\"1\"}}");
        mockMvc.perform(signedIn(multipart(path)
                        .file(new MockMultipartFile("attachments", "plan.txt", "text/plain", "plan body".getBytes()))
                        .param("knoxApprovalStr", "{\"apInfId\":\"INF1\",\"subject\":\"Budget\"}")))
                .andExpect(jsonPath("$.apId").value("AP1"));
        return body(sent(HttpMethod.POST, APPROVALS + (path.endsWith("secu-submit") ? "/secu-submit" : "/submit")));
    }

    @Test
    void submitSendsTheStoredAttachmentAndTheApproval() throws Exception {
        String parts = submit("/knox/approvals/submit");
        assertTrue(parts.contains("name=\"attachments\"; filename=\"plan.txt\""));
        assertTrue(parts.contains("plan body"));
        assertTrue(parts.contains("name=\"approval\""));
        assertTrue(parts.contains("\"subject\":\"Budget\""));
    }

    @Test
    void secureSubmitGoesToSecuSubmitAsConfidential() throws Exception {
        // The caller sends no security type, so CONFIDENTIAL in the body must come from the secure
        // endpoint itself.
        String parts = submit("/knox/approvals/approvals/secu-submit");
        assertTrue(parts.contains("\"docSecuType\":\"CONFIDENTIAL\""));
    }

    /**
     * Shared by the single-approval endpoints: one reply with status 4, then the app's response
     * and the remote method and URL are checked.
     */
    private void oneApproval(MockHttpServletRequestBuilder request, HttpMethod method, String remoteUrl) throws Exception {
        reply("{\"data\":{\"apInfId\":\"INF1\",\"status\":\"4\",\"contents\":\"Hello\"}}");
        mockMvc.perform(signedIn(request))
                .andExpect(jsonPath("$.apInfId").value("INF1"))
                .andExpect(jsonPath("$.status").value("4"));
        sent(method, APPROVALS + remoteUrl);
    }

    @Test
    void detailReadsTheApproval() throws Exception {
        oneApproval(get("/knox/approvals/INF1/detail"), HttpMethod.GET, "/INF1/detail");
    }

    @Test
    void contentReadsTheApproval() throws Exception {
        oneApproval(get("/knox/approvals/INF1/content"), HttpMethod.GET, "/INF1/content");
    }

    @Test
    void apInfIdsLooksUpByApprovalId() throws Exception {
        // The app receives apId by POST, yet the remote call is a GET with apId in the query.
        oneApproval(post("/knox/approvals/apinfids").param("apId", "AP1"), HttpMethod.GET, "/apinfids?apId=AP1");
    }

    @Test
    void autoProgressSendsFlagAndTimeZone() throws Exception {
        oneApproval(post("/knox/approvals/INF1/autoprogress").param("flag", "1").param("timeZone", "UTC"),
                HttpMethod.POST, "/INF1/autoprogress?flag=1&timeZone=UTC");
        // Empty flag and timeZone are expected to become flag=0 and GMT+9, which the URL carries
        // as GMT%2B9.
        oneApproval(post("/knox/approvals/INF1/autoprogress").param("flag", "").param("timeZone", ""),
                HttpMethod.POST, "/INF1/autoprogress?flag=0&timeZone=GMT%2B9");
    }

    @Test
    void cancelSendsTheOpinion() throws Exception {
        oneApproval(post("/knox/approvals/INF1/cancel").param("opinion", "wrong line"),
                HttpMethod.POST, "/INF1/cancel?opinion=wrong%20line");
        // Reserved characters in the opinion must be percent-encoded: & as %26, + as %2B and a
        // space as %20, so R&D + QA reaches the remote as one value.
        oneApproval(post("/knox/approvals/INF1/cancel").param("opinion", "R&D + QA"),
                HttpMethod.POST, "/INF1/cancel?opinion=R%26D%20%2B%20QA");
    }

    @Test
    void statusSendsTheIdsUnderApinfid() throws Exception {
        reply("{\"data\":[{\"apInfId\":\"INF1\",\"status\":\"1\"},{\"apInfId\":\"INF2\",\"status\":\"4\"}]}");
        mockMvc.perform(signedIn(post("/knox/approvals/status")).contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"apInfId\":\"INF1\"},{\"apInfId\":\"INF2\"}]"))
                .andExpect(jsonPath("$[1].status").value("4"));
        // The body is expected to rename apInfId to lower-case apinfid and keep the array order.
        assertEquals("[{\"apinfid\":\"INF1\"},{\"apinfid\":\"INF2\"}]", body(sent(HttpMethod.POST, APPROVALS + "/status")));
    }

    @Test
    void apInfIdInfosSendsTheFilters() throws Exception {
        reply("{\"data\":[{\"apInfId\":\"INF1\"},{\"apInfId\":\"INF2\"}]}");
        // The URL is compared as a whole string, so the parameters must be forwarded in the order
        // given here.
        mockMvc.perform(signedIn(get("/knox/approvals/apinfidinfos").param("endDate", "20261218").param("page", "1").param("duration", "7")))
                .andExpect(jsonPath("$[1].apInfId").value("INF2"));
        sent(HttpMethod.GET, APPROVALS + "/apinfidinfos?endDate=20261218&page=1&duration=7");
    }

    @Test
    void submissionListsByEpId() throws Exception {
        reply("{\"data\":[{\"apInfId\":\"INF1\",\"subject\":\"Budget\"}]}");
        // epId arrives as a posted form parameter but goes on as a GET query.
        mockMvc.perform(signedIn(post("/knox/approvals/submission").param("epId", "EP001")))
                .andExpect(content().string(containsString("Budget")));
        sent(HttpMethod.GET, APPROVALS + "/submission?epId=EP001");
    }
}
