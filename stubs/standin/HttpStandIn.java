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

import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

/**
 * Stand-in server for tests (not part of the app): everything the app asks over HTTP, on
 * 127.0.0.1 —
 * - the PAS scripts Login.php, GetTemporaryAuthenticationToken.php, ValidateLoginSession.php and
 *   ForgotPassword.php at the root of http.port and of pas.port (the app keeps only the scheme and
 *   host of pass_address, so PAS must also answer on port 80 for http);
 *   Login.php refuses a player of the setting player.<name>.gamstop with a GamStop message;
 * - the front-end domain server (POST fe.path) with the super domains;
 * - a small page per url id under /pages/;
 * - jackpot tickers of its jackpot state (/jackpots/tickers.xml, /jackpots/skywind), the
 *   virtual card code of a player's identity token (/qr), the chat's files (cdn.dir/chat) and
 *   the chat widget's messages (POST /chat/messages with the player's chat token, logged);
 * - the EzPush push server (POST /ezpush/<request>): device registrations with their tags and
 *   location, and opened messages, each recorded in the state's journal;
 * - the Elastic Search analytics collector (POST /elastic): each document logged and recorded;
 * - the operator's JSON of url id ims_url_json (/operator.json) with the error code of the
 *   settings, and the app's update packages (/downloads/<name>.apk);
 * - the config CDN: the files of cdn.dir on cdn.port, which tests can take down and bring back;
 *   a layout's Licensee_Regulation.json gets the keys of regulations/<regulation>.json and, with
 *   location.check, the country lists of the settings; layouts.json lists the layout of the
 *   setting layout first (the one the app starts in).
 *   Games_Autoremoval_Config.json turns automatic game removal on with the period of the setting
 *   autoremoval.weeks, when it is set. Lobby_Layout_Content.json's game tour section offers the
 *   tour of the setting tour, when it is set.
 *   Feature.json takes the settings web.login and leave.downloaded.games; Game_UI_Config.json's
 *   game menus offer BringMoney only under the regulation it.
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
 */
public class HttpStandIn {

    private static final String SESSION_COOKIE = "PAS_SESSION";
    /** PAS error code of a login refused for a GamStop self-exclusion (player setting gamstop). */
    private static final int ERR_GAMSTOP_EXCLUDED = 10;

    private final StandInServer server;
    private final StandInState state;
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool(OgwServer.daemon("standin-http"));
    private final HttpServer main;
    private HttpServer pas;
    private final File cdnDir;
    /** The layout that layouts.json lists first (the app's default), or null for the file's order. */
    private final String firstLayout;
    private final Properties settings;
    private final Map<String, String> ezPushDevices = new LinkedHashMap<>();
    private int cdnPort;
    private HttpServer cdn;
    private final GamesCdn games;
    /** The same pages over HTTPS (https.port), with Facebook's sign-in and Graph API. */
    private com.sun.net.httpserver.HttpsServer https;
    private final FacebookSignIn facebook;

    HttpStandIn(StandInServer server, StandInState state, Properties settings) throws IOException {
        this.server = server;
        this.state = state;
        this.settings = settings;
        int httpPort = StandInServer.port(settings, "http.port", 80);
        int pasPort = StandInServer.port(settings, "pas.port", 80);
        File dir = new File(settings.getProperty("cdn.dir", "cdn"));
        this.cdnDir = dir.isAbsolute() ? dir : new File(settings.getProperty("settings.dir", "."), dir.getPath());
        String layout = settings.getProperty("layout", "").trim();
        this.firstLayout = layout.isEmpty() ? null : layout;
        this.games = new GamesCdn(cdnDir, settings);
        this.facebook = new FacebookSignIn(server, settings);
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
            https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", StandInServer.port(settings, "https.port", 443)), 0);
            https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(StandInTls.serverContext()));
            serveApp(https, settings.getProperty("fe.path", "/fe"));
            facebook.serve(https);
            https.setExecutor(executor);
            https.start();
        } catch (Exception e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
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
        if (https != null) {
            https.stop(0);
        }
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
        http.createContext("/fbAuth.php", guarded(this::facebookAuth));
        http.createContext("/jackpots/tickers.xml", guarded(this::jackpotTickers));
        http.createContext("/jackpots/skywind", guarded(this::skywindJackpots));
        http.createContext("/qr", guarded(this::qrCode));
        http.createContext("/chat/", guarded(this::cdnFile));
        http.createContext("/chat/messages", guarded(this::chatMessage));
        http.createContext("/ezpush/", guarded(this::ezPush));
        http.createContext("/elastic", guarded(this::elastic));
        http.createContext("/operator.json", guarded(this::operatorJson));
        http.createContext("/downloads/", guarded(this::download));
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
                player = state.playerOfIssuedToken(params.get("externalToken"), username);
            }
        } catch (StandInState.Failure failure) {
            json(exchange, failure(LoginResponseMessage.class, failure, params.get("languageCode")));
            return;
        }
        if (player.gamStopExcluded) {
            // the text holds "GAMSTOP", a template of the layouts' gamstop_templates
            json(exchange, failure(LoginResponseMessage.class, new StandInState.Failure(ERR_GAMSTOP_EXCLUDED, "The account "
                    + player.username + " is self-excluded through GAMSTOP, the national online self-exclusion scheme."), params.get("languageCode")));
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
            json(exchange, failure(SessionTokenResponseMessage.class, failure, params.get("languageCode")));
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
            json(exchange, failure(PassResponseMessage.class, failure, params.get("languageCode")));
        }
    }

    private void forgotPassword(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        StandInState.Player player = state.player(params.get("username"));
        if (player == null || player.email == null || !player.email.equalsIgnoreCase(params.get("email"))
                || player.birthDate == null || !player.birthDate.equals(params.get("birthDate"))) {
            json(exchange, failure(PassResponseMessage.class, new StandInState.Failure(StandInState.ERR_NOT_FOUND,
                    "The details do not match our records."), params.get("languageCode")));
            return;
        }
        state.record("forgotPassword " + player.username + " " + player.email);
        json(exchange, StandInServer.make(PassResponseMessage.class, "errorCode", 0));
    }

    // ---- Facebook connect (fbAuth.php) ----

    /**
     * method login (default), register, linking or acceptTerms, for a Facebook user ("SU" + id)
     * with the short-life token of its Facebook sign-in; a success carries the casino user name
     * and a token this server issued, for a login by external token.
     */
    private void facebookAuth(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String method = params.containsKey("method") ? params.get("method") : "login";
        JsonObject answer = new JsonObject();
        try {
            StandInState.Player player;
            if ("acceptTerms".equals(method)) {
                player = state.playerOfIssuedToken(params.get("sessionToken"), params.get("username"));
                state.acceptTerms(player.username, params.get("termsVersion"));
            } else {
                String facebookUser = facebook.facebookUserOfToken(params.get("shortLifeToken"));
                if (facebookUser == null || !facebookUser.equals("register".equals(method) ? params.get("username") : params.get("fbUser"))) {
                    throw new StandInState.Failure(StandInState.ERR_TOKEN_INVALID, "No Facebook token of this user.");
                }
                if ("register".equals(method)) {
                    player = registerFacebookUser(params);
                } else if ("linking".equals(method)) {
                    player = state.checkPassword(params.get("username"), params.get("password"));
                    synchronized (state) {
                        player.facebookUser = params.get("fbUser");
                    }
                } else {
                    player = state.findByFacebookUser(params.get("fbUser"));
                    if (player == null) {
                        throw new StandInState.Failure(StandInState.ERR_NOT_FOUND, "No account is linked to this Facebook user.");
                    }
                }
            }
            state.record("fbAuth " + method + " " + player.username);
            answer.addProperty("errorCode", 0);
            answer.addProperty("username", player.username);
            answer.addProperty("sessionToken", state.issueTempToken(player.username, "Facebook", null));
        } catch (StandInState.Failure failure) {
            answer.addProperty("errorCode", failure.code);
            answer.addProperty("errorMessage", failure.getMessage());
        }
        server.log("HTTP <- " + answer);
        respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private StandInState.Player registerFacebookUser(Map<String, String> params) throws StandInState.Failure {
        String username = params.get("username");
        if (!notEmpty(username) || !notEmpty(params.get("email")) || !notEmpty(params.get("birthDate"))) {
            throw new StandInState.Failure(StandInState.ERR_INVALID_INPUT, "User name, e-mail and date of birth are needed.");
        }
        synchronized (state) {
            if (state.player(username) != null) {
                throw new StandInState.Failure(StandInState.ERR_INVALID_INPUT, "The user " + username + " is registered already.");
            }
            StandInState.Player player = state.addPlayer(username, Long.toHexString(System.nanoTime()), "EUR", java.math.BigDecimal.ZERO);
            player.facebookUser = username;
            player.email = params.get("email");
            player.birthDate = params.get("birthDate");
            player.firstName = params.get("firstName");
            player.lastName = params.get("lastName");
            return player;
        }
    }

    /**
     * A PAS error reply; its player message in the request's language.
     */
    private static <T extends PassResponseMessage> T failure(Class<T> type, StandInState.Failure failure, String language) {
        return StandInServer.make(type, "errorCode", failure.code, "playerMessage", StandInState.playerMessage(failure.getMessage(), language));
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
                .append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title(urlId)))
                .append("</title></head><body><h1>").append(escape(urlId)).append("</h1><ul>");
        Map<String, String> params = query(exchange);
        for (Map.Entry<String, String> param : params.entrySet()) {
            html.append("<li>").append(escape(param.getKey())).append(" = ").append(escape(param.getValue())).append("</li>");
        }
        html.append("</ul>");
        pageCommands(urlId, params, exchange.getRequestURI().getRawQuery(), html);
        html.append("</body></html>");
        respond(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The page's title as an operator's page has one: its settings' page.title.<id>, else the url id
     * as words ("terms_and_conditions": "Terms and conditions").
     */
    private String title(String urlId) {
        String words = urlId.replace('_', ' ');
        return settings.getProperty("page.title." + urlId, words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1));
    }

    /**
     * What the operator's page of a url id offers: its links to the app's htcmd commands and its
     * scripts' calls of the app's interfaces, computed from the player (user) and the request.
     */
    private void pageCommands(String urlId, Map<String, String> params, String rawQuery, StringBuilder html) throws IOException {
        String self = "/pages/" + urlId + "?" + (rawQuery == null ? "" : rawQuery);
        StandInState.Player player = state.player(params.get("user"));
        if (urlId.equals("maintenance")) {
            html.append("<p>The casino is down for maintenance.</p>").append(link("htcmd:launchApp", "Try again"));
        } else if (urlId.equals("registration") && params.containsKey("register")) {
            // the form was sent: a new player, whom the page's commands log in
            StandInState.Player added;
            synchronized (state) {
                int number = state.nextSequence();
                added = state.addPlayer("player" + number, "pw" + number + "x", "EUR", java.math.BigDecimal.ZERO);
            }
            String credentials = "username=" + StandInServer.encode(added.username) + "&password=" + StandInServer.encode(added.password);
            JsonObject message = new JsonObject();
            message.addProperty("classId", 6);
            message.addProperty("customerID", added.username);
            message.addProperty("stayOnPage", true);
            message.addProperty("username", added.username);
            message.addProperty("password", added.password);
            html.append("<p>Welcome, ").append(escape(added.username)).append("!</p>")
                    .append(link("htcmd:registersuccess?" + credentials, "Play now"))
                    .append(link("htcmd:login?" + credentials, "Log in"))
                    .append(link("htcmd:command?message=" + StandInServer.encode(message.toString()), "Continue"))
                    .append(link("htcmd:registrationCompleted", "Done"));
        } else if (urlId.equals("registration")) {
            html.append(link(self + "&register=1", "Register"))
                    .append("<button onclick=\"").append(escape("AndroidInterface.postMessage('checkFbLoginStatus')")).append("\">Register with Facebook</button>");
        } else if ((urlId.equals("deposit") || urlId.equals("cashier")) && player != null && params.containsKey("amount")) {
            java.math.BigDecimal amount = new java.math.BigDecimal(params.get("amount")).setScale(2, java.math.RoundingMode.HALF_UP);
            boolean first;
            synchronized (state) {
                first = player.deposits++ == 0;
                state.setBalance(player.username, StandInState.TOTAL_BALANCE, player.balance(StandInState.TOTAL_BALANCE).add(amount));
            }
            server.ogw().pushBalances(player.username);
            String game = player.favourites.isEmpty() ? "gemheat" : player.favourites.iterator().next();
            html.append("<p>Your deposit of ").append(amount).append(' ').append(escape(player.currency)).append(" is done.</p>")
                    .append(link("htcmd:" + (first ? "madeFirstDeposit" : "madeDeposit") + "?amount=" + amount + "&currency=" + StandInServer.encode(player.currency), "Confirm"))
                    .append(link("htcmd:deeplink?url=" + StandInServer.encode(settings.getProperty("update.package", "") + "://launchgame?gamecode=" + game), "Play " + game))
                    .append(link("htcmd:goToHomePage", "Back to the casino"));
        } else if ((urlId.equals("deposit") || urlId.equals("cashier")) && player != null) {
            html.append("<p>Balance: ").append(player.balance(StandInState.TOTAL_BALANCE)).append(' ').append(escape(player.currency)).append("</p>")
                    .append(link("htcmd:changeTitle?title=" + StandInServer.encode("Deposit by card"), "Pay by card"));
            for (String amount : new String[] {"10.00", "50.00"}) {
                html.append(link(self + "&amount=" + amount, "Deposit " + amount + " " + player.currency));
            }
        } else if ((urlId.equals("account") || urlId.equals("myaccount")) && player != null) {
            html.append("<p>").append(escape(String.valueOf(player.firstName))).append(' ').append(escape(String.valueOf(player.lastName)))
                    .append(", ").append(escape(String.valueOf(player.email))).append("</p>")
                    .append("<form method=\"post\" enctype=\"multipart/form-data\"><label>Proof of identity</label>")
                    .append("<input type=\"file\" name=\"document\" accept=\"image/*,application/pdf\" title=\"Upload document\"></form>");
        } else if (urlId.equals("login")) {
            // the operator's login form sends its fields as htcmd:login?username=…&password=…
            html.append("<form action=\"htcmd:login\"><input type=\"text\" name=\"username\" placeholder=\"User name\">")
                    .append("<input type=\"password\" name=\"password\" placeholder=\"Password\"><button type=\"submit\">Log in</button></form>")
                    .append(link("htcmd:forgotPassword", "Forgot password?"))
                    .append(link("htcmd:registration", "Join now"))
                    .append(link("htcmd:goToHomePage", "Home"));
        } else if (urlId.equals("krise")) {
            // the game suite's client: it asks the app's options when it starts, opens the player's game, closes
            String game = player == null || player.favourites.isEmpty() ? "gemheat" : player.favourites.iterator().next();
            // the app answers through the page's own window.nw.sendToCP: the client shows the options
            html.append("<p id=\"options\"></p><script>window.nw = window.nw || {};"
                    + "window.nw.sendToCP = function (text) { var message = typeof text === 'string' ? JSON.parse(text) : text;"
                    + " if (message._type === 'com.pt.casino.client.integration.gamesuite.options.GetClientOptionsResponse') {"
                    + " document.getElementById('options').textContent = 'Client options: sound ' + (message.sound.muted ? 'muted' : 'on')"
                    + " + ', level ' + message.sound.soundLevel; } };</script>");
            html.append("<p>").append("featureshop".equals(params.get("subpage")) ? "Feature shop" : "Kingdom map").append("</p>")
                    .append("<button onclick=\"").append(escape(kriseMessage("options.GetClientOptionsRequest", null))).append("\">Options</button>")
                    .append("<button onclick=\"").append(escape(kriseMessage("OpenGameNotification", game))).append("\">Play ").append(escape(game)).append("</button>")
                    .append("<button onclick=\"").append(escape(kriseMessage("CloseGameSuiteClientNotification", null))).append("\">Leave</button>");
        }
    }

    private static String link(String href, String text) {
        return "<a href=\"" + escape(href) + "\">" + escape(text) + "</a>";
    }

    /**
     * A message of the game suite's client to the app's post message bridge.
     */
    private static String kriseMessage(String type, String gameCode) {
        JsonObject message = new JsonObject();
        message.addProperty("_type", "com.pt.casino.client.integration.gamesuite." + type);
        if (gameCode != null) {
            message.addProperty("gameCode", gameCode);
        }
        return "AndroidPostMessage.postMessage('" + message + "')";
    }

    // ---- chat ----

    /**
     * A message of the chat widget (POST token, message) from the player of its chat token (PAS's
     * WebChat token): logged and recorded, and answered with the player's name; without a chat
     * token it is refused (403).
     */
    private void chatMessage(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String username = state.tokenHolder(params.get("token"), "WebChat");
        if (username == null || !notEmpty(params.get("message"))) {
            server.log("chat: message refused, " + (username == null ? "no chat token" : "empty"));
            respond(exchange, 403, "text/plain", "A chat message needs the player's chat token and a text.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        state.record("chat " + username + ": " + params.get("message"));
        server.log("chat " + username + ": " + params.get("message"));
        JsonObject answer = new JsonObject();
        answer.addProperty("username", username);
        answer.addProperty("message", params.get("message"));
        respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- jackpot tickers (for players who are not logged in) ----

    /**
     * The jackpots of this server's state as XML: one gamedata per game code, one amount in cents
     * per coin size; another casino gets none.
     */
    private void jackpotTickers(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>");
        if (state.casinoName().equalsIgnoreCase(params.get("casino"))) {
            for (Map.Entry<String, Map<Long, Long>> game : state.jackpots().entrySet()) {
                xml.append("<gamedata game=\"").append(escape(game.getKey())).append("\"><amount-list>");
                for (Long cents : game.getValue().values()) {
                    xml.append("<amount step=\"0\">").append(cents).append("</amount>");
                }
                xml.append("</amount-list></gamedata>");
            }
        }
        xml.append("</request>");
        respond(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The asked jackpot ids that this server's state holds, as JSON: one pool per coin size with
     * its amount in currency units.
     */
    private void skywindJackpots(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        Map<String, Map<Long, Long>> jackpots = state.jackpots();
        JsonArray list = new JsonArray();
        for (String id : params.getOrDefault("jackpots", "").split(",")) {
            Map<Long, Long> levels = jackpots.get(id);
            if (levels == null || !state.casinoName().equalsIgnoreCase(params.get("casino"))) {
                continue;
            }
            JsonObject pools = new JsonObject();
            for (Map.Entry<Long, Long> level : levels.entrySet()) {
                JsonObject amount = new JsonObject();
                amount.addProperty("amount", level.getValue() / 100.0);
                pools.add("coin_" + level.getKey(), amount);
            }
            JsonObject jackpot = new JsonObject();
            jackpot.addProperty("jackpotId", id);
            jackpot.addProperty("jackpotType", "progressive");
            jackpot.add("pools", pools);
            list.add(jackpot);
        }
        respond(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- virtual card ----

    /**
     * The card code of a player's identity token as a PNG: the QR code of the token (ZXing), for a
     * token that a player of this server holds.
     */
    private void qrCode(HttpExchange exchange) throws IOException {
        String token = query(exchange).get("token");
        boolean known = false;
        for (StandInState.Player player : state.players()) {
            known |= token != null && token.equals(player.activeIdToken);
        }
        if (!known) {
            respond(exchange, 404, "text/plain", "Unknown token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        com.google.zxing.common.BitMatrix code;
        try {
            code = new com.google.zxing.qrcode.QRCodeWriter().encode(token, com.google.zxing.BarcodeFormat.QR_CODE, 256, 256);
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalStateException("No QR code of " + token, e);
        }
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        respond(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- push and analytics servers ----

    /**
     * registerDevice keeps the device (hwid within an application) with its user and language;
     * updateUserTags, updateLocation and messageOpened need a registered device.
     */
    private void ezPush(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestURI().getPath().substring("/ezpush/".length());
        JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject id = body.has("deviceRegistrationId") ? body.getAsJsonObject("deviceRegistrationId") : new JsonObject();
        String device = OgwServer.str(id, "applicationId") + "/" + (id.has("hwid") ? OgwServer.str(id, "hwid") : OgwServer.str(body, "hwid"));
        String entry;
        synchronized (ezPushDevices) {
            if ("registerDevice".equals(request)) {
                ezPushDevices.put(device, OgwServer.str(body, "userIdentity"));
                entry = "user=" + OgwServer.str(body, "userIdentity") + " language=" + OgwServer.str(body, "language")
                        + " timezone=" + OgwServer.str(body, "timezone");
            } else if (!ezPushDevices.containsKey(device)) {
                respond(exchange, 404, "application/json", "{\"status\":\"unknown device\"}".getBytes(StandardCharsets.UTF_8));
                return;
            } else if ("updateUserTags".equals(request)) {
                StringBuilder tags = new StringBuilder();
                for (JsonElement tag : body.getAsJsonArray("tags")) {
                    tags.append(tags.length() == 0 ? "" : ",").append(OgwServer.str(tag.getAsJsonObject(), "key"))
                            .append('=').append(OgwServer.str(tag.getAsJsonObject(), "value"));
                }
                entry = "user=" + ezPushDevices.get(device) + " tags=" + tags;
            } else if ("updateLocation".equals(request)) {
                entry = "user=" + ezPushDevices.get(device) + " latitude=" + body.get("latitude") + " longitude=" + body.get("longitude");
            } else if ("messageOpened".equals(request)) {
                entry = "user=" + ezPushDevices.get(device) + " message=" + OgwServer.str(body, "messageId");
            } else {
                respond(exchange, 404, "text/plain", ("No EzPush request " + request).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        server.log("EzPush " + request + " " + device + " " + entry);
        state.record("ezpush " + request + " " + device + " " + entry);
        respond(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void elastic(HttpExchange exchange) throws IOException {
        String document = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        server.log("Elastic Search got " + document);
        state.record("elastic " + document);
        // Replies 201 with only a result field and never parses the body, so any text, JSON or
        // not, is accepted and recorded; Elasticsearch's index API also returns the document's
        // _index, _id, _version and shard counts, and refuses a body that is not valid JSON with a
        // 400.
        respond(exchange, 201, "application/json", "{\"result\":\"created\"}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The operator's JSON that the app's JSON adapter script reads: an "Error" with the code of
     * setting operator.error.code (3 system error, 6 unsupported version: the update link of
     * update.package is added), none for 0.
     */
    private void operatorJson(HttpExchange exchange) throws IOException {
        int code = Integer.parseInt(settings.getProperty("operator.error.code", "0").trim());
        JsonObject operator = new JsonObject();
        if (code != 0) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            if (code == 6) {
                JsonObject links = new JsonObject();
                links.addProperty(settings.getProperty("update.package", ""), server.baseUrl() + "/downloads/"
                        + settings.getProperty("casino.name", "app") + "-" + settings.getProperty("url.version", "") + ".apk");
                error.add("links_for_update", links);
            }
            operator.add("Error", error);
        }
        json(exchange, operator);
    }

    /**
     * An update package: a zip whose one entry names the package and version it stands for.
     */
    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/downloads/".length());
        if (!name.endsWith(".apk")) {
            respond(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("standin.txt"));
            zip.write(("Stand-in update package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        state.record("download " + name);
        respond(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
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
        if (firstLayout != null && file.equals(new File(root, "layouts.json"))) {
            JsonArray layouts = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
            JsonArray ordered = new JsonArray();
            for (JsonElement layout : layouts) {
                if (firstLayout.equals(OgwServer.str(layout.getAsJsonObject(), "id"))) {
                    ordered.add(layout);
                }
            }
            for (JsonElement layout : layouts) {
                if (!firstLayout.equals(OgwServer.str(layout.getAsJsonObject(), "id"))) {
                    ordered.add(layout);
                }
            }
            body = ordered.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (file.getName().equals("Licensee_Regulation.json")) {
            body = regulation(body);
        } else if (file.getName().equals("Feature.json") && (Boolean.parseBoolean(settings.getProperty("external.config", "false"))
                || Boolean.parseBoolean(settings.getProperty("krise", "false")))) {
            JsonObject features = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (Boolean.parseBoolean(settings.getProperty("external.config", "false"))) {
                features.addProperty("external_config_enabled", true);
            }
            if (Boolean.parseBoolean(settings.getProperty("krise", "false"))) {
                features.addProperty("krise_enabled", true);
            }
            body = features.toString().getBytes(StandardCharsets.UTF_8);
        } else if (file.getName().equals("Games_Autoremoval_Config.json") && !settings.getProperty("autoremoval.weeks", "").trim().isEmpty()) {
            JsonObject autoremoval = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            autoremoval.addProperty("default_status", true);
            autoremoval.addProperty("default_value", Integer.parseInt(settings.getProperty("autoremoval.weeks").trim()));
            body = autoremoval.toString().getBytes(StandardCharsets.UTF_8);
        } else if (file.getName().equals("Lobby_Layout_Content.json") && !settings.getProperty("tour", "").trim().isEmpty()) {
            JsonObject content = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> sections : content.entrySet()) {
                if (!sections.getValue().isJsonObject()) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> section : sections.getValue().getAsJsonObject().entrySet()) {
                    if (section.getValue().isJsonObject() && section.getValue().getAsJsonObject().has("string:game_tour_id")) {
                        section.getValue().getAsJsonObject().addProperty("string:game_tour_id", settings.getProperty("tour").trim());
                    }
                }
            }
            body = content.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (file.getName().equals("Feature.json")) {
            body = features(body);
        } else if (file.getName().equals("Game_UI_Config.json")) {
            body = gameUiConfig(body);
        }
        respond(exchange, 200, contentType(file.getName()), file.getName().equals("Game_Versions_Config.json") ? games.versionsConfig(body) : body);
    }

    /**
     * The layout's regulation config with the keys of the selected regulation (setting
     * "regulation": uk, dk, es, pt, it, cz), the language selector of the setting
     * "language.selector" when set and, when "location.check" is on, the country check
     * with the black and white lists of the settings.
     */
    private byte[] regulation(byte[] layoutJson) throws IOException {
        JsonObject config = JsonParser.parseString(new String(layoutJson, StandardCharsets.UTF_8)).getAsJsonObject();
        String regulation = settings.getProperty("regulation", "").trim().toLowerCase(Locale.ROOT);
        if (!regulation.isEmpty() && !regulation.equals("default")) {
            File file = new File(new File(cdnDir, "regulations"), regulation + ".json");
            if (!file.isFile()) {
                throw new IllegalArgumentException("No regulation " + regulation + " in " + file.getParent());
            }
            JsonObject keys = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> key : keys.entrySet()) {
                config.add(key.getKey(), key.getValue());
            }
        }
        if (!settings.getProperty("language.selector", "").trim().isEmpty()) {
            config.addProperty("language_selector_enabled", Boolean.parseBoolean(settings.getProperty("language.selector").trim()));
        }
        if (Boolean.parseBoolean(settings.getProperty("location.check", "false"))) {
            config.addProperty("location_check_enabled", true);
            config.add("country_codes_black_list", countries(settings.getProperty("country.black.list", "")));
            config.add("country_codes_white_list", countries(settings.getProperty("country.white.list", "")));
        }
        server.log("CDN regulation " + (regulation.isEmpty() ? "of the layout" : regulation) + ": " + config);
        return config.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A layout's features with the settings web.login (true turns on web_login_enabled: the login
     * screen is the page of url id login) and leave.downloaded.games (true or false sets
     * leave_downloaded_games; empty: the layout's own value).
     */
    private byte[] features(byte[] layoutJson) {
        JsonObject features = JsonParser.parseString(new String(layoutJson, StandardCharsets.UTF_8)).getAsJsonObject();
        if (Boolean.parseBoolean(settings.getProperty("web.login", "false").trim())) {
            features.addProperty("web_login_enabled", true);
        }
        String leaveDownloaded = settings.getProperty("leave.downloaded.games", "").trim();
        if (!leaveDownloaded.isEmpty()) {
            features.addProperty("leave_downloaded_games", Boolean.parseBoolean(leaveDownloaded));
        }
        return features.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A layout's game UI config; the game menus' BringMoney item (the Italian table transfer)
     * only under the regulation it.
     */
    private byte[] gameUiConfig(byte[] layoutJson) {
        JsonObject config = JsonParser.parseString(new String(layoutJson, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!"it".equalsIgnoreCase(settings.getProperty("regulation", "").trim())) {
            for (Map.Entry<String, JsonElement> menu : config.entrySet()) {
                if (!menu.getKey().startsWith("gamui_menu:")) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> side : menu.getValue().getAsJsonObject().getAsJsonObject("content:content_").entrySet()) {
                    if (!side.getValue().isJsonObject()) {
                        continue;
                    }
                    JsonObject items = side.getValue().getAsJsonObject().getAsJsonObject("content:content_");
                    JsonArray order = new JsonArray();
                    for (JsonElement id : items.getAsJsonArray("order:sort")) {
                        JsonObject item = items.getAsJsonObject(id.getAsString());
                        if (item != null && "BringMoney".equals(OgwServer.str(item, "action:action"))) {
                            items.remove(id.getAsString());
                        } else {
                            order.add(id);
                        }
                    }
                    items.add("order:sort", order);
                }
            }
        }
        return config.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonArray countries(String list) {
        JsonArray countries = new JsonArray();
        for (String country : list.split(",")) {
            if (!country.trim().isEmpty()) {
                countries.add(country.trim().toUpperCase(Locale.ROOT));
            }
        }
        return countries;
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
                server.log("HTTP " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (host " + exchange.getRequestHeaders().getFirst("Host") + ")");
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
