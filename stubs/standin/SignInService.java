package standin;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in service (the issuer) on a loopback port: discovery, an authorization endpoint
 * that redirects with a code, and a token endpoint that mints an unsigned id token from the claims, if any.
 */
public final class SignInService {
    private final HttpServer server;
    private final String claims;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    public final String issuer;

    public SignInService(String claims) throws IOException {
        this.claims = claims;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        issuer = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Uri request = Uri.parse("?" + (path.equals("/token")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery()));
        String redirectUri = request.getQueryParameter("redirect_uri");
        int status = 200;
        Map<String, Object> body = new HashMap<>();
        if (path.equals("/.well-known/openid-configuration")) {
            body.put("authorization_endpoint", issuer + "/auth");
            body.put("token_endpoint", issuer + "/token");
        } else if (path.equals("/auth")) {
            String code = UUID.randomUUID().toString();
            codes.put(code, redirectUri);
            exchange.getResponseHeaders().add("Location", Uri.parse(redirectUri).buildUpon().appendQueryParameter("code", code)
                    .appendQueryParameter("state", request.getQueryParameter("state")).toString());
            status = 302;
        } else if (!path.equals("/token")) {
            status = 404;
        } else if (!String.valueOf(codes.remove(String.valueOf(request.getQueryParameter("code")))).equals(redirectUri)) {
            status = 400;
            body.put("error", "invalid_grant");
        } else {
            body.put("access_token", UUID.randomUUID().toString());
            body.put("token_type", "Bearer");
            body.put("expires_in", 3600);
            body.put("scope", request.getQueryParameter("scope"));
            if (claims != null) {
                body.put("id_token", base64Url("{\"alg\":\"none\"}") + "." + base64Url(claims) + ".unsigned");
            }
            if (request.getQueryParameter("audience") != null) {
                body.put("server_code", UUID.randomUUID().toString());
            }
        }
        byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
