/*
 * Each code from /auth is stored with its redirect URI and removed at /token, so a code can be
 * exchanged once and only with the same redirect URI.
 */
package standin;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in service (the issuer): discovery, an authorization endpoint that redirects with a
 * code, and a token endpoint that mints an unsigned id token from the claims, if any. It serves HTTPS for the
 * issuer's host, with a certificate made by the JDK's keytool, behind a tunnelling proxy on a loopback port
 * that the system properties https.proxyHost and https.proxyPort point at.
 */
public final class SignInService {
    private static final String PASSWORD = "standin";
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final String issuer;
    private final String claims;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Trusts the service's certificate, as a device that trusts the issuer does. */
    public final SSLContext tls;

    public SignInService(String host, String claims) throws Exception {
        this.claims = claims;
        issuer = "https://" + host;
        File keyFile = new File(System.getProperty("java.io.tmpdir"), "standin-" + UUID.randomUUID() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-keystore", keyFile.getPath(), "-storepass", PASSWORD)
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(keyFile, PASSWORD.toCharArray());
        keyFile.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /** Reads the CONNECT request up to its blank line, then joins the client to the HTTPS server. */
    private void tunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head += (char) c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    target.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException closed) {
                    // either side hung up
                }
            });
            in.transferTo(target.getOutputStream());
        } catch (IOException closed) {
            // either side hung up
        }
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
            body.put("issuer", issuer);
            body.put("authorization_endpoint", issuer + "/auth");
            body.put("token_endpoint", issuer + "/token");
            // Requests for /keys fall to the 404 branch, while the real issuer serves its signing
            // keys at its jwks_uri.
            body.put("jwks_uri", issuer + "/keys");
            body.put("response_types_supported", Arrays.asList("code"));
            body.put("subject_types_supported", Arrays.asList("public"));
            body.put("id_token_signing_alg_values_supported", Arrays.asList("none"));
        } else if (path.equals("/auth")) {
            // Redirects at once with a code, with no sign-in page, unlike the real issuer, which
            // asks the user to sign in first.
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
                long now = System.currentTimeMillis() / 1000;
                JSONObject idToken;
                try {
                    idToken = new JSONObject(claims).put("iss", issuer).put("aud", request.getQueryParameter("client_id"))
                            .put("iat", now);
                    if (!idToken.has("exp")) {
                        idToken.put("exp", now + 3600);
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                // The id token here has alg none and no signature, unlike the real issuer, which
                // signs its id tokens with RS256.
                body.put("id_token", base64Url("{\"alg\":\"none\"}") + "." + base64Url(idToken.toString()) + ".unsigned");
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
