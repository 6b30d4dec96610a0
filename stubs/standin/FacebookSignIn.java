package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for tests (not part of the app): Facebook's sign-in service and the part of its Graph API
 * that the Facebook SDK and the app call, on the stand-in's HTTPS port (m.facebook.com and
 * graph.facebook.com lead there). It only plays Facebook's side: the Facebook user signed in on the
 * device (setting facebook.user=&lt;id&gt; with facebook.user.&lt;field&gt;) gets an access token
 * from the sign-in page (/v&lt;n&gt;/dialog/oauth answers with the redirect to the app's
 * redirect_uri), and the Graph API answers /me for that token. Whether that Facebook user may play
 * is decided by fbAuth.php from the casino's players (HttpStandIn), which asks here whose token it is.
 */
public class FacebookSignIn {

    private static final Pattern DIALOG = Pattern.compile("(/v[0-9.]+)?/dialog/oauth");
    private static final Pattern ME = Pattern.compile("(/v[0-9.]+)?/me(/permissions)?");
    private static final String[] FIELDS = {"first_name", "last_name", "email", "birthday", "gender"};

    private final StandInServer server;
    private final Map<String, String> user = new LinkedHashMap<>();
    /** Access token to Facebook user id, for the tokens the sign-in page handed out. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    FacebookSignIn(StandInServer server, Properties settings) {
        this.server = server;
        String id = settings.getProperty("facebook.user", "").trim();
        if (!id.isEmpty()) {
            user.put("id", id);
            for (String field : FIELDS) {
                String value = settings.getProperty("facebook.user." + field, "").trim();
                if (!value.isEmpty()) {
                    user.put(field, value);
                }
            }
        }
    }

    void serve(HttpServer https) {
        https.createContext("/", exchange -> {
            try {
                server.log("HTTPS " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    /**
     * The Facebook user id ("SU" + id, as the app names it) whose sign-in handed out this token, or
     * null for a token the sign-in never gave.
     */
    String facebookUserOfToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : "SU" + id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        params.putAll(decode(new String(body.toByteArray(), StandardCharsets.UTF_8)));
        Matcher me = ME.matcher(path);
        if (DIALOG.matcher(path).matches()) {
            signIn(exchange, params);
        } else if (me.matches()) {
            String id = tokens.get(String.valueOf(params.get("access_token")));
            if (id == null || !id.equals(user.get("id"))) {
                graphError(exchange, 190, "OAuthException", "Invalid OAuth access token.");
            } else if (me.group(2) != null) {
                boolean delete = "DELETE".equalsIgnoreCase(exchange.getRequestMethod()) || "delete".equalsIgnoreCase(params.get("method"));
                if (delete) {
                    tokens.remove(params.get("access_token"));
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("success", delete);
                respond(exchange, 200, "application/json", answer.toString());
            } else {
                JsonObject answer = new JsonObject();
                String fields = params.containsKey("fields") ? params.get("fields") : "id,name";
                for (String field : fields.split(",")) {
                    if ("name".equals(field) && user.containsKey("first_name")) {
                        answer.addProperty("name", (user.get("first_name") + " " + user.getOrDefault("last_name", "")).trim());
                    } else if (user.containsKey(field)) {
                        answer.addProperty(field, user.get(field));
                    }
                }
                respond(exchange, 200, "application/json", answer.toString());
            }
        } else {
            graphError(exchange, 100, "GraphMethodException", "Unsupported " + exchange.getRequestMethod().toLowerCase() + " request.");
        }
    }

    /**
     * The sign-in page of the web login: the user signed in on the device is sent back to the
     * app's redirect_uri with a new access token and the requested scopes; with nobody signed in,
     * with an error.
     */
    private void signIn(HttpExchange exchange, Map<String, String> params) throws IOException {
        String redirect = params.get("redirect_uri");
        if (redirect == null || params.get("client_id") == null) {
            graphError(exchange, 100, "OAuthException", "Missing client_id or redirect_uri.");
            return;
        }
        StringBuilder answer = new StringBuilder(redirect).append('#');
        if (user.isEmpty()) {
            answer.append("error=access_denied&error_code=200&error_description=").append(encode("Nobody is signed in to Facebook."));
        } else {
            String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user.get("id"));
            JsonObject signed = new JsonObject();
            signed.addProperty("algorithm", "HMAC-SHA256");
            signed.addProperty("user_id", user.get("id"));
            signed.addProperty("issued_at", System.currentTimeMillis() / 1000);
            Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
            String payload = base64.encodeToString(signed.toString().getBytes(StandardCharsets.UTF_8));
            answer.append("access_token=").append(token)
                    .append("&expires_in=5184000")
                    .append("&granted_scopes=").append(encode(params.getOrDefault("scope", "public_profile")))
                    .append("&denied_scopes=")
                    .append("&signed_request=").append(base64.encodeToString(token.getBytes(StandardCharsets.UTF_8))).append('.').append(payload);
            server.log("Facebook sign-in: user " + user.get("id") + " for app " + params.get("client_id"));
        }
        if (params.containsKey("state")) {
            answer.append("&state=").append(encode(params.get("state")));
        }
        exchange.getResponseHeaders().set("Location", answer.toString());
        exchange.sendResponseHeaders(302, -1);
    }

    private static void graphError(HttpExchange exchange, int code, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        respond(exchange, code == 190 ? 401 : 400, "application/json", answer.toString());
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decode(String form) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
