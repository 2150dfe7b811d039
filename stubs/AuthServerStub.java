/*
 * Stand-in for a tenant's sign-in service, for trying and testing AuthHelper on this machine only. It is not the
 * real service: it keeps its clients in memory and signs nothing.
 *
 * POST /administration/v1/clients/agents            hands out a new client id and secret
 * POST /auth/<tenant id>/default/oauth2/token       hands out a new access token, when the Basic authorization names
 *                                                   a client handed out here
 * Anything else gets 401.
 *
 * Run: java stubs/AuthServerStub.java [port]   (port 0, the default, takes a free one; the first line printed names it)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServerStub {

    private static final Map<String, String> clientSecrets = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AuthServerStub::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        boolean isPost = exchange.getRequestMethod().equals("POST");
        if (isPost && path.equals("/administration/v1/clients/agents")) {
            String id = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            clientSecrets.put(id, secret);
            answer(exchange, 200, "{\"id\": \"" + id + "\", \"clientSecret\": \"" + secret + "\"}");
        } else if (isPost && path.matches("/auth/[^/]+/default/oauth2/token") && isKnownClient(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 200, "{\"access_token\": \"" + UUID.randomUUID() + "\", \"token_type\": \"bearer\", \"expires_in\": 3600}");
        } else {
            answer(exchange, 401, "{\"error\": \"unauthorized\"}");
        }
    }

    private static boolean isKnownClient(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String[] idSecret = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return idSecret.length == 2 && idSecret[1].equals(clientSecrets.get(idSecret[0]));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
