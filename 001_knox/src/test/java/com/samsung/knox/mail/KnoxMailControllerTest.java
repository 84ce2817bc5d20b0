/*
 * Checks the mail endpoints through the WebClient recorder. These requests are not signed in: the
 * sender comes from the senderId parameter, which is also expected as the userId query value sent
 * to the remote.
 */
package com.samsung.knox.mail;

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
import org.springframework.mock.web.MockMultipartFile;

class KnoxMailControllerTest extends RemoteMockTest {

    private static final String MAILS = "/mail/api/mails";

    @Test
    void sendMailsFromTheSendersAddressWithItsAttachments() throws Exception {
        // Replies are queued in call order: first the employee lookup for the sender, then the
        // send. Swapping them would feed the employee reply to the send.
        reply("{\"employees\":[{\"userId\":\"hong\",\"emailAddress\":\"hong@corp.example\"}]}");
        reply("{\"mailId\":\"M1\"}");

        // The upload field is named files, but the remote part is expected under attachments.
        mockMvc.perform(multipart("/knox/mail/send")
                        .file(new MockMultipartFile("files", "report.txt", "text/plain", "quarterly".getBytes()))
                        .param("to", "kim@corp.example").param("cc", "lee@corp.example").param("senderId", "hong")
                        .param("subject", "Report").param("content", "See attached").param("docSecuType", "CONFIDENTIAL")
                        .param("contentType", "TEXT"))
                .andExpect(content().string("M1"));

        sent(HttpMethod.POST, "/employee/api/employees?userIds=hong");
        // The recorder queue is FIFO, so sent is called in the order the requests went out.
        String parts = body(sent(HttpMethod.POST, MAILS + "/send?userId=hong"));
        assertTrue(parts.contains("name=\"mail\""));
        // The sender address is expected to come from the employee lookup, not from senderId.
        assertTrue(parts.contains("\"sender\":{\"emailAddress\":\"hong@corp.example\"}"));
        // to becomes a TO recipient and cc a CC recipient, with TO listed first.
        assertTrue(parts.contains("{\"emailAddress\":\"kim@corp.example\",\"recipientType\":\"TO\"},{\"emailAddress\":\"lee@corp.example\",\"recipientType\":\"CC\"}"));
        assertTrue(parts.contains("\"docSecuType\":\"CONFIDENTIAL\""));
        assertTrue(parts.contains("name=\"attachments\"; filename=\"report.txt\""));
        assertTrue(parts.contains("quarterly"));
    }

    @Test
    void deliveryStatusCountSendsTheMailIds() throws Exception {
        // mailID keeps its upper-case D here, matching the path the assertion below reads.
        reply("[{\"mailID\":\"M1\",\"totalStatusCount\":2,\"openCount\":1},{\"mailID\":\"M2\",\"totalStatusCount\":1}]");

        // mailIds given as one comma-separated value, M1,M2, is expected to reach the remote as a
        // JSON array of two strings.
        mockMvc.perform(post("/knox/mail/deliverystatus/count").param("senderId", "hong").param("mailIds", "M1,M2"))
                .andExpect(jsonPath("$[0].openCount").value(1))
                .andExpect(jsonPath("$[1].mailID").value("M2"));

        assertEquals("[\"M1\",\"M2\"]", body(sent(HttpMethod.POST, MAILS + "/deliverystatus/count?userId=hong")));
    }

    @Test
    void deliveryStatusListsTheRecipients() throws Exception {
        reply("[{\"emailAddress\":\"kim@corp.example\",\"recipientType\":\"TO\",\"status\":\"OPEN\"}]");

        mockMvc.perform(get("/knox/mail/M1/deliverystatus").param("senderId", "hong"))
                .andExpect(jsonPath("$[0].status").value("OPEN"));

        sent(HttpMethod.GET, MAILS + "/M1/deliverystatus?userId=hong");
    }
}
