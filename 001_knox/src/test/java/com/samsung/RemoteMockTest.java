/*
 * Base class for controller tests: subclasses drive the application through MockMvc while the
 * remote is faked at the client. WebClient traffic is recorded in one queue and answered from a
 * second queue, which tests fill with reply before acting. The recorded requests are then checked
 * in send order with sent and body. RestTemplate traffic is scripted up front with expect and
 * verified after each test. Both fakes are reset before every test.
 */
package com.samsung;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.codec.HttpMessageWriter;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.mock.http.client.reactive.MockClientHttpRequest;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.reactive.function.BodyInserter;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.ExchangeFunction;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

/**
 * Runs the service with its real controllers and impls; the remote is mocked at the HTTP client:
 * a recording ExchangeFunction behind the WebClient, MockRestServiceServer behind the RestTemplate.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Import(RemoteMockTest.RemoteConfig.class)
public abstract class RemoteMockTest {

    /**
     * Both sent and expect prepend this, so tests pass only when the default locale's remote host
     * resolves to localhost over http.
     */
    protected static final String REMOTE = "http://localhost";

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    private RecordingExchange remote;

    @Autowired
    private RestTemplate restTemplate;

    protected MockRestServiceServer server;

    @BeforeEach
    void bindRemote() {
        // The recorder is a singleton bean shared by every test in the cached context, so
        // leftovers from an earlier or failed test are dropped here.
        remote.requests.clear();
        remote.replies.clear();
        // Rebinding gives the RestTemplate a fresh mock request factory, discarding expectations
        // from earlier tests.
        server = MockRestServiceServer.bindTo(restTemplate).build();
    }

    @AfterEach
    void verifyRemote() {
        // Fails the test if any RestTemplate call scripted with expect was not made.
        server.verify();
    }

    /** Adds the sign-in headers of user "hong". */
    protected static MockHttpServletRequestBuilder signedIn(MockHttpServletRequestBuilder request) {
        // Account.currentUser returns null without EP_LOGINID, so requests built without this
        // helper run with no signed-in user.
        return request.header("EP_LOGINID", "hong").header("EP_USERID", "EP001").header("EP_USERNAME", "Hong");
    }

    /** Queues the next JSON reply of the WebClient remote. */
    protected void reply(String json) {
        // Replies are used in the order added, one per WebClient exchange, so queue them before
        // the call that needs them.
        remote.replies.add(ClientResponse.create(HttpStatus.OK).header("Content-Type", "application/json").body(json).build());
    }

    /** Takes the next request the WebClient sent, checked for method, URL and the remote's auth headers. */
    protected ClientRequest sent(HttpMethod method, String url) {
        // remove throws NoSuchElementException when the WebClient sent nothing more, so a missing
        // remote call fails here.
        ClientRequest request = remote.requests.remove();
        assertEquals(method, request.method());
        assertEquals(REMOTE + url, request.url().toString());
        assertEquals("Bearer local-token", request.headers().getFirst("Authorization"));
        assertEquals("KNOX_LOCAL", request.headers().getFirst("System-ID"));
        return request;
    }

    /** Writes a sent request's body as the wire would carry it. */
    protected static String body(ClientRequest request) {
        // ClientRequest holds its body as a BodyInserter, so the body is replayed into a mock
        // request with the default message writers to get its text. Multipart parts come out with
        // their Content-Disposition lines, which the tests search.
        MockClientHttpRequest written = new MockClientHttpRequest(request.method(), request.url());
        written.getHeaders().putAll(request.headers());
        // The default writers cover the JSON and multipart bodies. A client call has no server
        // request behind it, and no hints are passed.
        request.body().insert(written, new BodyInserter.Context() {
            public List<HttpMessageWriter<?>> messageWriters() {
                return ExchangeStrategies.withDefaults().messageWriters();
            }

            public Optional<ServerHttpRequest> serverRequest() {
                return Optional.empty();
            }

            public Map<String, Object> hints() {
                return Map.of();
            }
        }).block();
        return written.getBodyAsString().block();
    }

    /** Expects a RestTemplate request with the remote's auth headers. */
    protected ResponseActions expect(HttpMethod httpMethod, String url) {
        // requestTo compares the whole URL, including the query, so parameter order and encoding
        // must match exactly.
        return server.expect(requestTo(REMOTE + url)).andExpect(method(httpMethod))
                .andExpect(header("Authorization", "Bearer local-token"))
                .andExpect(header("System-ID", "KNOX_LOCAL"));
    }

    /**
     * Records each outgoing request and answers from replies in FIFO order. An exchange with an
     * empty reply queue throws NoSuchElementException, which fails that request.
     */
    static class RecordingExchange implements ExchangeFunction {
        final Deque<ClientRequest> requests = new ArrayDeque<>();
        final Deque<ClientResponse> replies = new ArrayDeque<>();

        @Override
        public Mono<ClientResponse> exchange(ClientRequest request) {
            requests.add(request);
            return Mono.just(replies.remove());
        }
    }

    @TestConfiguration
    static class RemoteConfig {
        @Bean
        RecordingExchange recordingExchange() {
            return new RecordingExchange();
        }

        @Bean
        @Primary
        WebClient recordingWebClient(RecordingExchange recordingExchange) {
            return WebClient.builder().exchangeFunction(recordingExchange).build();
        }
    }
}
