/*
 * Checks the contact endpoints against RestTemplate expectations. Every group and card call must
 * reach /pims/api with the signed-in login id as userId and carry the caller's JSON body where one
 * is sent. Each lifecycle test scripts all five remote calls first, then performs create, update,
 * read, list and delete in that order, because the mock server by default matches expectations in
 * the order they were declared. The base class then verifies that each expectation was used.
 */
package com.samsung.knox.contact;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.samsung.RemoteMockTest;
import com.samsung.core.exception.SdlException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;

class KnoxContactControllerTest extends RemoteMockTest {

    private static final String PIMS = "/pims/api";

    /**
     * Called directly, bypassing the controller, to check the service's argument checks.
     */
    @Autowired
    private KnoxContactService knoxContactService;

    @Test
    void groupsAreCreatedUpdatedReadListedAndDeletedForTheSignedInUser() throws Exception {
        String group = "{\"groupId\":\"G1\",\"groupName\":\"Team\",\"pubType\":\"1\"}";
        // content().json compares leniently, so the body must hold groupName Team and any extra
        // fields still pass.
        expect(HttpMethod.POST, PIMS + "/groups/create?userId=hong").andExpect(content().json("{\"groupName\":\"Team\"}"))
                .andRespond(withSuccess(group, MediaType.APPLICATION_JSON));
        // The remote update is a POST to /update, although the app receives a PUT.
        expect(HttpMethod.POST, PIMS + "/groups/G1/update?userId=hong").andExpect(content().json("{\"groupName\":\"Crew\"}"))
                .andRespond(withSuccess(group.replace("Team", "Crew"), MediaType.APPLICATION_JSON));
        // Reads carry userId only in the query, with no body.
        expect(HttpMethod.GET, PIMS + "/groups/G1?userId=hong").andRespond(withSuccess(group, MediaType.APPLICATION_JSON));
        // The app's pubType parameter is expected after userId in the remote query.
        expect(HttpMethod.GET, PIMS + "/groups?userId=hong&pubType=1").andRespond(withSuccess("[" + group + "]", MediaType.APPLICATION_JSON));
        // Delete is a POST to /delete, and the app is expected to return its plain-text reply
        // unchanged.
        expect(HttpMethod.POST, PIMS + "/groups/G1/delete?userId=hong").andRespond(withSuccess("deleted G1", MediaType.TEXT_PLAIN));

        mockMvc.perform(signedIn(post("/knox/contacts/groups")).contentType(MediaType.APPLICATION_JSON).content("{\"groupName\":\"Team\"}"))
                .andExpect(jsonPath("$.groupId").value("G1"));
        mockMvc.perform(signedIn(put("/knox/contacts/groups/G1")).contentType(MediaType.APPLICATION_JSON).content("{\"groupName\":\"Crew\"}"))
                .andExpect(jsonPath("$.groupName").value("Crew"));
        mockMvc.perform(signedIn(get("/knox/contacts/groups/G1"))).andExpect(jsonPath("$.groupName").value("Team"));
        mockMvc.perform(signedIn(get("/knox/contacts/groups").param("pubType", "1"))).andExpect(jsonPath("$[0].groupId").value("G1"));
        mockMvc.perform(signedIn(delete("/knox/contacts/groups/G1"))).andExpect(MockMvcResultMatchers.content().string("deleted G1"));
    }

    @Test
    void cardsAreCreatedUpdatedReadListedAndDeletedForTheSignedInUser() throws Exception {
        // One card fixture is reused for every reply; the update reply adds mobile by replacing
        // the closing brace.
        String card = "{\"contactId\":\"C1\",\"groupId\":\"G1\",\"name\":\"Kim\",\"emailAddress\":\"kim@corp.example\",\"pubType\":\"1\"}";
        expect(HttpMethod.POST, PIMS + "/cards/create?userId=hong").andExpect(content().json("{\"name\":\"Kim\",\"groupId\":\"G1\"}"))
                .andRespond(withSuccess(card, MediaType.APPLICATION_JSON));
        expect(HttpMethod.POST, PIMS + "/cards/C1/update?userId=hong").andExpect(content().json("{\"mobile\":\"010\"}"))
                .andRespond(withSuccess(card.replace("}", ",\"mobile\":\"010\"}"), MediaType.APPLICATION_JSON));
        expect(HttpMethod.GET, PIMS + "/cards/C1?userId=hong").andRespond(withSuccess(card, MediaType.APPLICATION_JSON));
        expect(HttpMethod.GET, PIMS + "/cards?userId=hong&pubType=1").andRespond(withSuccess("[" + card + "]", MediaType.APPLICATION_JSON));
        expect(HttpMethod.POST, PIMS + "/cards/C1/delete?userId=hong").andRespond(withSuccess("deleted C1", MediaType.TEXT_PLAIN));

        mockMvc.perform(signedIn(post("/knox/contacts/cards")).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Kim\",\"groupId\":\"G1\"}"))
                .andExpect(jsonPath("$.contactId").value("C1"));
        // Only mobile is sent on update, and lenient matching checks just that field.
        mockMvc.perform(signedIn(put("/knox/contacts/cards/C1")).contentType(MediaType.APPLICATION_JSON).content("{\"mobile\":\"010\"}"))
                .andExpect(jsonPath("$.mobile").value("010"));
        mockMvc.perform(signedIn(get("/knox/contacts/cards/C1"))).andExpect(jsonPath("$.name").value("Kim"));
        mockMvc.perform(signedIn(get("/knox/contacts/cards").param("pubType", "1"))).andExpect(jsonPath("$[0].emailAddress").value("kim@corp.example"));
        mockMvc.perform(signedIn(delete("/knox/contacts/cards/C1"))).andExpect(MockMvcResultMatchers.content().string("deleted C1"));
    }

    /**
     * No expectations are set, so any remote request would fail as unexpected; the SdlException
     * must be thrown before such a call.
     */
    @Test
    void aNullUserIdIsRefusedBeforeAnyRemoteCall() {
        assertThrows(SdlException.class, () -> knoxContactService.getGroups(null, null));
        assertThrows(SdlException.class, () -> knoxContactService.deleteCard("C1", null));
    }
}
