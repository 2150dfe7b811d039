/*
 * Obtains and caches an OAuth access token used when posting data. setToken refreshes it when it
 * is missing or older than an hour. It takes client credentials either from the constructor or,
 * when no client id was given, by registering an agent client at the administration endpoint. It
 * then trades those credentials at the tenant's token endpoint using the client_credentials grant.
 * Both JSON responses are read through extractFields. getAccessToken only returns the cached
 * value, so callers should call setToken before each use to keep it current.
 */
package com.zalbemex.vodka.generator.transport.implementations;

import com.zalbemex.vodka.generator.transport.implementations.http.HTTPClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthHelper {

    private static final Logger log = LoggerFactory.getLogger(AuthHelper.class);

    private final String vanityUrl;
    private final String tenantId;
    private final HTTPClient httpClient;
    private String clientId;
    private String clientSecret;
    /**
     * After a fetched refresh this is backdated by 30 seconds, so the one-hour check in setToken
     * fires slightly early.
     */
    private long tokenStartTimeMillis;
    /**
     * Null until it is supplied to a constructor or a refresh succeeds; getAccessToken returns it
     * as is.
     */
    private String accessToken;

    public AuthHelper(String vanityUrl, String tenantId, HTTPClient httpClient) {
        this.vanityUrl = vanityUrl;
        this.tenantId = tenantId;
        this.httpClient = httpClient;
    }

    /**
     * The supplied token counts as fresh from now; with no client id, its later refresh goes
     * through agent-client registration.
     */
    public AuthHelper(String vanityUrl, String tenantId, String accessToken, HTTPClient httpClient) {
        this(vanityUrl, tenantId, httpClient);
        this.accessToken = accessToken;
        tokenStartTimeMillis = System.currentTimeMillis();
    }

    /**
     * With credentials supplied, each refresh skips registration and goes straight to the token
     * endpoint.
     */
    public AuthHelper(String vanityUrl, String tenantId, String clientId, String clientSecret, HTTPClient httpClient) {
        this(vanityUrl, tenantId, httpClient);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void setToken() {
        //token life is 1hr. If older than 1hr, refresh it
        if (accessToken == null || (System.currentTimeMillis() - tokenStartTimeMillis) > (3600 * 1000)) {
            Optional<String[]> clientIdSecret = clientId == null ? getClientIdAndSecret() : Optional.of(new String[]{clientId, clientSecret});
            // Fewer than two values means id or clientSecret was absent or the JSON was
            // unreadable; returning early keeps any previous token.
            if (clientIdSecret.isEmpty() || clientIdSecret.get().length < 2) {
                log.error("Failed to parse client id & client secret for refreshing token. Post data requests may fail.");
                return;
            }
            Optional<String[]> token = getToken(clientIdSecret.get()[0], clientIdSecret.get()[1]);
            // extractFields yields an empty array, not an empty Optional, when access_token is
            // absent or the body is not JSON, so the length check catches both.
            if (token.isEmpty() || token.get().length == 0 || token.get()[0].isBlank()) {
                log.error("Failed to parse token from response. Post data requests may fail.");
                return;
            }
            accessToken = token.get()[0];
            // Backdating the stored start time is what makes the refresh happen early.
            tokenStartTimeMillis = System.currentTimeMillis() - 30_000;
            log.info("Refreshed token successfully");
        }
    }

    private Optional<String[]> getClientIdAndSecret() {
        String getTokenSecretURL = vanityUrl + "/administration/v1/clients/agents";
        String getTokenSecretBody = "{\"authType\": \"client_secret_basic\", \"displayName\": \"Vodka\", \"description\": \"Auth from Vodka\"}";
        // A null or non-JSON body from this call yields an empty Optional or an empty array, and
        // setToken rejects both.
        Optional<String> responseBody = httpClient.postBytes(getTokenSecretURL, getHeadersTokenSecret(), getTokenSecretBody.getBytes());
        if (responseBody.isEmpty()) {
            log.error("Failed to get client id & client secret for refreshing token. Post data requests may fail.");
            return Optional.empty();
        }
        return extractFields(responseBody.get(), "id", "clientSecret");
    }

    private Optional<String[]> getToken(String clientId, String clientSecret) {
        String getTokenURL = vanityUrl + "/auth/" + tenantId + "/default/oauth2/token";
        String getTokenBody = "grant_type=client_credentials";
        Optional<String> responseBody = httpClient.postBytes(getTokenURL, getHeadersToken(clientId, clientSecret), getTokenBody.getBytes());
        if (responseBody.isEmpty()) {
            log.error("Failed to get fresh token. Post data requests may fail.");
            return Optional.empty();
        }
        return extractFields(responseBody.get(), "access_token");
    }

    /**
     * Returns values only for the fields that are present, in the order requested, so a missing
     * field shortens the array rather than leaving a gap.
     */
    private Optional<String[]> extractFields(String response, String... fields) {
        if (fields == null || fields.length == 0) {
            return Optional.empty();
        }
        ObjectMapper responseMapper = new ObjectMapper();
        List<String> values = new ArrayList<>();
        try {
            JsonNode responseBody = responseMapper.readTree(response);
            for (String eachField : fields) {
                JsonNode value = responseBody.get(eachField);
                if (value != null) {
                    values.add(value.asText());
                }
            }
        } catch (JsonProcessingException e) {
            // the response may carry credentials, so it is not logged
            log.error("Failed to parse json out of token secret response");
        }
        return Optional.of(values.toArray(new String[0]));
    }

    private String[] getHeadersTokenSecret() {
        // Headers are a flat array of alternating names and values.
        return new String[]{"appd-pid", "generator@service.example",
                "appd-tid", tenantId,
                "appd-vurl", vanityUrl,
                "appd-pty", "USER",
                "Content-Type", "application/json; charset=utf-8"};
    }

    private String[] getHeadersToken(String id, String secret) {
        return new String[]{"Content-Type", "application/x-www-form-urlencoded; charset=utf-8",
                "Authorization", "Basic " + getEncodedBasicAuth(id, secret)};
    }

    private String getEncodedBasicAuth(String id, String secret) {
        String authStr = id + ":" + secret;
        // This is the HTTP Basic credential form; getBytes uses the platform default charset.
        return Base64.getEncoder().encodeToString(authStr.getBytes());
    }

    public String getAccessToken() {
        return accessToken;
    }
}
