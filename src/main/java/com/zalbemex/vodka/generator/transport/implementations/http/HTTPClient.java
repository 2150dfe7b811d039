package com.zalbemex.vodka.generator.transport.implementations.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

/**
 * Posts to a tenant over HTTP.
 */
@Slf4j
public class HTTPClient {

    /**
     * One client per HTTPClient instance, reused by every post made through it.
     */
    private final HttpClient httpClient = HttpClient.newHttpClient();

    /**
     * Posts the body to the url.
     *
     * @param headers name, value, name, value...
     * @return the body of the answer when its status is 2xx, else empty
     */
    public Optional<String> postBytes(String url, String[] headers, byte[] body) {
        // URI.create runs outside the try, so a malformed url throws IllegalArgumentException to
        // the caller. An odd number of header strings also throws there.
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
            .headers(headers)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body))
            .build();
        try {
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division keeps only the hundreds digit, so 200 and 204 pass while 301 and
            // 404 return empty.
            if (response.statusCode() / 100 != 2) {
                log.error("Post to " + url + " failed with status " + response.statusCode());
                return Optional.empty();
            }
            return Optional.of(response.body());
        } catch (IOException e) {
            log.error("Post to " + url + " failed: " + e);
            return Optional.empty();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            log.error("Post to " + url + " was interrupted");
            return Optional.empty();
        }
    }
}
