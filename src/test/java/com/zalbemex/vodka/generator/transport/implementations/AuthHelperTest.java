/*
 * Starts the sign-in server script from stubs/ once for all tests as a separate java process,
 * takes its base URL from the first line it prints, and runs AuthHelper against it. A subclass of
 * HTTPClient records each URL before posting, so the tests check which endpoints AuthHelper calls
 * and in what order. Both a refused secret and an unreachable host must leave the access token
 * null, and so must a 2xx answer that carries an error.
 */
package com.zalbemex.vodka.generator.transport.implementations;

import com.zalbemex.vodka.generator.transport.implementations.http.HTTPClient;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Runs AuthHelper against the stand-in sign-in server of stubs/, started as the README starts it.
 */
class AuthHelperTest {

    private static Process stub;
    private static String url;

    /**
     * JUnit Jupiter makes a new instance for each test by default, so each test starts with an
     * empty list.
     */
    private final List<String> postedUrls = new ArrayList<>();
    private final HTTPClient recordingClient = new HTTPClient() {
        @Override
        public Optional<String> postBytes(String url, String[] headers, byte[] body) {
            postedUrls.add(url);
            return super.postBytes(url, headers, body);
        }
    };

    @BeforeAll
    static void startStub() throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // java.home gives the running JVM, which runs the .java file directly as a single source.
        // Error output is merged into standard output, so the first line read may come from either
        // stream.
        stub = new ProcessBuilder(java, "stubs/AuthServerStub.java", "0").redirectErrorStream(true).start();
        String firstLine = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        url = firstLine.substring(firstLine.indexOf("http://"));
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    @Test
    void getsClientThenToken() {
        // Given only a URL and a tenant, AuthHelper must first register a client and then ask for
        // a token, in that order.
        AuthHelper authHelper = new AuthHelper(url, "tenant-1", recordingClient);
        authHelper.setToken();
        assertNotNull(authHelper.getAccessToken());
        assertEquals(List.of(url + "/administration/v1/clients/agents", url + "/auth/tenant-1/default/oauth2/token"), postedUrls);
    }

    @Test
    void usesGivenClientAndToken() throws IOException {
        // The client is registered with a plain, non-recording HTTPClient, so postedUrls holds
        // only AuthHelper's own posts. get() fails the test if the post failed.
        JsonNode client = new ObjectMapper().readTree(new HTTPClient().postBytes(url + "/administration/v1/clients/agents",
            new String[]{"Content-Type", "application/json"}, "{}".getBytes()).get());
        AuthHelper authHelper = new AuthHelper(url, "tenant-1", client.get("id").asText(), client.get("clientSecret").asText(), recordingClient);
        authHelper.setToken();
        assertNotNull(authHelper.getAccessToken());
        assertEquals(List.of(url + "/auth/tenant-1/default/oauth2/token"), postedUrls);

        // With a token given, setToken must post nothing: the list still holds only the token post
        // made above.
        AuthHelper withToken = new AuthHelper(url, "tenant-1", "token-1", recordingClient);
        withToken.setToken();
        assertEquals("token-1", withToken.getAccessToken());
        assertEquals(1, postedUrls.size());
    }

    @Test
    void leavesNoTokenWhenRefusedOrUnreachable() throws IOException {
        AuthHelper wrongSecret = new AuthHelper(url, "tenant-1", "client-1", "wrong", new HTTPClient());
        wrongSecret.setToken();
        assertNull(wrongSecret.getAccessToken());

        // The OS picks a free port and the socket is closed at once, so nothing listens on that
        // port and the post fails with an IOException, which HTTPClient turns into an empty
        // answer.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AuthHelper unreachable = new AuthHelper("http://127.0.0.1:" + closedPort, "tenant-1", new HTTPClient());
        unreachable.setToken();
        assertNull(unreachable.getAccessToken());

        // This client answers every post with an error body as if it succeeded.
        AuthHelper errorAnswer = new AuthHelper(url, "tenant-1", new HTTPClient() {
            @Override
            public Optional<String> postBytes(String url, String[] headers, byte[] body) {
                return Optional.of("{\"error\": \"invalid_client\"}");
            }
        });
        errorAnswer.setToken();
        assertNull(errorAnswer.getAccessToken());
    }
}
