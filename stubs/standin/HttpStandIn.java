package standin;

import com.bralevo.middle.userservice.pas.messages.LoginResponseMessage;
import com.bralevo.middle.userservice.pas.messages.PassResponseMessage;
import com.bralevo.middle.userservice.pas.messages.SessionTokenResponseMessage;
import com.bralevo.middle.userservice.pas.messages.SessionValidationByTCVersionData;
import com.bralevo.middle.userservice.pas.messages.SessionValidationDataVer1;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in server for tests (not part of the app): everything the app asks over HTTP, on
 * 127.0.0.1 —
 * - the PAS scripts Login.php, GetTemporaryAuthenticationToken.php, ValidateLoginSession.php and
 *   ForgotPassword.php at the root of http.port and of pas.port (the app keeps only the scheme and
 *   host of pass_address, so PAS must also answer on port 80 for http);
 * - the front-end domain server (POST fe.path) with the super domains;
 * - a small page per url id under /pages/;
 * - the config CDN: the files of cdn.dir on cdn.port, which tests can take down and bring back.
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
 */
public class HttpStandIn {

    private static final String SESSION_COOKIE = "PAS_SESSION";

    private final StandInServer server;
    private final StandInState state;
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool(OgwServer.daemon("standin-http"));
    private final HttpServer main;
    private HttpServer pas;
    private final File cdnDir;
    private int cdnPort;
    private HttpServer cdn;
    private final GamesCdn games;

    HttpStandIn(StandInServer server, StandInState state, Properties settings) throws IOException {
        this.server = server;
        this.state = state;
        int httpPort = StandInServer.port(settings, "http.port", 80);
        int pasPort = StandInServer.port(settings, "pas.port", 80);
        File dir = new File(settings.getProperty("cdn.dir", "cdn"));
        this.cdnDir = dir.isAbsolute() ? dir : new File(settings.getProperty("settings.dir", "."), dir.getPath());
        this.games = new GamesCdn(cdnDir, settings);
        main = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        serveApp(main, settings.getProperty("fe.path", "/fe"));
        main.setExecutor(executor);
        main.start();
        try {
            if (pasPort != main.getAddress().getPort()) {
                pas = HttpServer.create(new InetSocketAddress("127.0.0.1", pasPort), 0);
                serveApp(pas, settings.getProperty("fe.path", "/fe"));
                pas.setExecutor(executor);
                pas.start();
            } else {
                pas = main;
            }
            cdnPort = StandInServer.port(settings, "cdn.port", 8081);
            setCdnUp(true);
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    int port() {
        return main.getAddress().getPort();
    }

    int pasPort() {
        return pas.getAddress().getPort();
    }

    int cdnPort() {
        return cdnPort;
    }

    File cdnDir() {
        return cdnDir;
    }

    GamesCdn games() {
        return games;
    }

    synchronized boolean isCdnUp() {
        return cdn != null;
    }

    synchronized void setCdnUp(boolean up) throws IOException {
        if (up && cdn == null) {
            cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", cdnPort), 0);
            cdn.createContext("/", this::cdnFile);
            cdn.setExecutor(executor);
            cdn.start();
            cdnPort = cdn.getAddress().getPort();
        } else if (!up && cdn != null) {
            cdn.stop(0);
            cdn = null;
        }
    }

    void stop() {
        main.stop(0);
        if (pas != null && pas != main) {
            pas.stop(0);
        }
        try {
            setCdnUp(false);
        } catch (IOException ignored) {
            // stopping only
        }
        executor.shutdownNow();
    }

    private void serveApp(HttpServer http, String frontEndPath) {
        http.createContext("/Login.php", guarded(this::login));
        http.createContext("/GetTemporaryAuthenticationToken.php", guarded(this::temporaryToken));
        http.createContext("/ValidateLoginSession.php", guarded(this::validateSession));
        http.createContext("/ForgotPassword.php", guarded(this::forgotPassword));
        http.createContext(frontEndPath, guarded(this::frontEnd));
        http.createContext("/pages/", guarded(this::page));
        http.createContext("/game/", guarded(exchange -> games.gamePage(exchange, server)));
    }

    // ---- PAS ----

    /**
     * Password, or a token this server issued (temporary or UMS session token). The reply sets the
     * PAS session cookie; session validation data lists what is still to do (terms, password).
     */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String username = params.get("username");
        StandInState.Player player;
        try {
            if (notEmpty(params.get("password"))) {
                player = state.checkPassword(username, params.get("password"));
            } else if (notEmpty(params.get("sessionToken"))) {
                player = playerOfToken(params.get("sessionToken"), username);
            } else {
                throw new StandInState.Failure(StandInState.ERR_TOKEN_INVALID, "External tokens are not accepted.");
            }
        } catch (StandInState.Failure failure) {
            json(exchange, failure(LoginResponseMessage.class, failure));
            return;
        }
        StandInState.PasSession session = state.openPasSession(player);
        SessionValidationDataVer1 validation = null;
        if (!session.validated()) {
            validation = StandInServer.make(SessionValidationDataVer1.class);
            if (session.pendingTerms != null) {
                StandInServer.fill(validation, "sessionValidationByTCVersionData", new SessionValidationByTCVersionData[]{
                        StandInServer.make(SessionValidationByTCVersionData.class,
                                "tcVersionUrl", server.pageUrl("terms", "version=" + StandInServer.encode(session.pendingTerms)),
                                "termVersionReference", session.pendingTerms)});
            }
            if (session.pendingPasswordChange) {
                StandInServer.fill(validation, "sessionValidationByPasswordChangeData", new Object[]{new JsonObject()});
            }
        }
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/");
        json(exchange, StandInServer.make(LoginResponseMessage.class, "errorCode", 0, "sessionValidationData", validation));
    }

    private StandInState.Player playerOfToken(String token, String username) throws StandInState.Failure {
        try {
            return state.redeemTempToken(token, username);
        } catch (StandInState.Failure notTemporary) {
            StandInState.Player player = state.umsSessionPlayer(token);
            if (username != null && !username.equalsIgnoreCase(player.username)) {
                throw notTemporary;
            }
            return player;
        }
    }

    private void temporaryToken(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        try {
            StandInState.PasSession session = state.pasSession(cookie(exchange, SESSION_COOKIE));
            if (!session.validated()) {
                throw new StandInState.Failure(StandInState.ERR_SESSION_NOT_VALIDATED,
                        "The session waits for " + (session.pendingTerms != null ? "terms acceptance." : "a password change."));
            }
            String token = state.issueTempToken(session.username, params.get("serviceType"), params.get("systemId"));
            json(exchange, StandInServer.make(SessionTokenResponseMessage.class, "errorCode", 0,
                    "userName", session.username,
                    "sessionTokenData", StandInServer.make(SessionTokenResponseMessage.SessionTokenData.class, "sessionToken", token)));
        } catch (StandInState.Failure failure) {
            json(exchange, failure(SessionTokenResponseMessage.class, failure));
        }
    }

    /**
     * validationType TCVersion (accept, termVersionReference) or PasswordChange (oldPassword,
     * newPassword).
     */
    private void validateSession(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        try {
            StandInState.PasSession session = state.pasSession(cookie(exchange, SESSION_COOKIE));
            String type = params.get("validationType");
            if ("TCVersion".equals(type)) {
                if (!"1".equals(params.get("accept"))) {
                    throw new StandInState.Failure(StandInState.ERR_INVALID_INPUT, "The terms were declined.");
                }
                state.acceptTerms(session.username, params.get("termVersionReference"));
                synchronized (state) {
                    session.pendingTerms = null;
                }
            } else if ("PasswordChange".equals(type)) {
                state.changePassword(session.username, params.get("oldPassword"), params.get("newPassword"));
                synchronized (state) {
                    session.pendingPasswordChange = false;
                }
            } else {
                throw new StandInState.Failure(StandInState.ERR_INVALID_INPUT, "Unknown validation type " + type);
            }
            json(exchange, StandInServer.make(PassResponseMessage.class, "errorCode", 0));
        } catch (StandInState.Failure failure) {
            json(exchange, failure(PassResponseMessage.class, failure));
        }
    }

    private void forgotPassword(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        StandInState.Player player = state.player(params.get("username"));
        if (player == null || player.email == null || !player.email.equalsIgnoreCase(params.get("email"))
                || player.birthDate == null || !player.birthDate.equals(params.get("birthDate"))) {
            json(exchange, failure(PassResponseMessage.class, new StandInState.Failure(StandInState.ERR_NOT_FOUND,
                    "The details do not match our records.")));
            return;
        }
        state.record("forgotPassword " + player.username + " " + player.email);
        json(exchange, StandInServer.make(PassResponseMessage.class, "errorCode", 0));
    }

    private static <T extends PassResponseMessage> T failure(Class<T> type, StandInState.Failure failure) {
        return StandInServer.make(type, "errorCode", failure.code, "playerMessage", failure.getMessage());
    }

    // ---- front end, pages ----

    /**
     * The bootstrap request of the multi-domain list: answered with the super domains, echoing a
     * correlation id when the request carries one.
     */
    private void frontEnd(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            respond(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject response = new JsonObject();
        try {
            JsonElement request = JsonParser.parseString(body);
            if (request.isJsonObject() && request.getAsJsonObject().has("correlationId")) {
                response.add("correlationId", request.getAsJsonObject().get("correlationId"));
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, "text/plain", "JSON body expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray domains = new JsonArray();
        for (String domain : state.superDomains()) {
            domains.add(domain);
        }
        JsonObject data = new JsonObject();
        data.add("superDomains", domains);
        response.add("data", data);
        respond(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange exchange) throws IOException {
        String urlId = exchange.getRequestURI().getPath().substring("/pages/".length());
        StringBuilder html = new StringBuilder()
                .append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(urlId))
                .append("</title></head><body><h1>").append(escape(urlId)).append("</h1><ul>");
        for (Map.Entry<String, String> param : query(exchange).entrySet()) {
            html.append("<li>").append(escape(param.getKey())).append(" = ").append(escape(param.getValue())).append("</li>");
        }
        html.append("</ul></body></html>");
        respond(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- CDN ----

    private void cdnFile(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
            respond(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/games/") && games.serve(exchange)) {
            return;
        }
        File root = cdnDir.getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            respond(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("Last-Modified", httpDate.format(new Date(file.lastModified())));
        byte[] body = Files.readAllBytes(file.toPath());
        respond(exchange, 200, contentType(file.getName()), file.getName().equals("Game_Versions_Config.json") ? games.versionsConfig(body) : body);
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".json") ? "application/json"
                : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".html") ? "text/html; charset=utf-8"
                : lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".zip") ? "application/zip"
                : "application/octet-stream";
    }

    // ---- plumbing ----

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private HttpHandler guarded(Handler handler) {
        return exchange -> {
            try {
                server.log("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                handler.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
    }

    private void json(HttpExchange exchange, Object body) throws IOException {
        String json = gson.toJson(body);
        server.log("HTTP <- " + json);
        respond(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Query parameters, then the form body (which wins on a clash).
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        params.putAll(decodeForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        return params;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return decodeForm(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> decodeForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            // the app does not encode its form bodies: a stray '%' stays as sent
            return value;
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        String found = null;
        for (String header : headers != null ? headers : new ArrayList<String>()) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    found = pair[1];
                }
            }
        }
        return found;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
