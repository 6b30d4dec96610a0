package standin;

import com.bralevo.casino.common.types.game.common.notification.PlayerDialogInfo;
import com.bralevo.casino.gateway.game.messages.common.PlayerDialogNotification;
import com.bralevo.casino.gateway.game.messages.common.PlayerToasterDialogNotification;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.core.messages.api.ResponseMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in server for tests (not part of the app): the one program that plays every server the app
 * talks to, on 127.0.0.1 — the gateway "OGW" (OgwServer), and over HTTP the PAS login scripts, the
 * front-end domain server, the pages that url ids lead to and the config CDN (HttpStandIn). Ports
 * and initial players come from stubs/standin/standin.properties; a system property
 * "standin.<key>" overrides a key (port 0 takes a free port).
 * Start (from the project folder):
 *   mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
 * Tests: StandInServer server = StandInServer.start(); ... server.stop();
 */
public class StandInServer {

    public static final String DEFAULT_SETTINGS = "stubs/standin/standin.properties";

    private final Properties settings;
    private final StandInState state;
    private final boolean logLines;
    private OgwServer ogw;
    private HttpStandIn http;

    private StandInServer(Properties settings) {
        this.settings = settings;
        this.state = new StandInState(settings);
        this.logLines = Boolean.parseBoolean(settings.getProperty("log", "true"));
    }

    public static void main(String[] args) throws Exception {
        final StandInServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[standin] OGW      tcp://127.0.0.1:" + server.ogwPort());
        System.out.println("[standin] HTTP     " + server.baseUrl() + "  (PAS scripts, " + server.frontEndPath()
                + ", /pages/<url id>)");
        System.out.println("[standin] PAS      http://127.0.0.1:" + server.pasPort() + "/Login.php");
        System.out.println("[standin] CDN      " + server.cdnUrl() + "  (" + server.http.cdnDir() + ")");
        System.out.println("[standin] players  " + server.state.players().size() + "; running until killed");
        Thread.currentThread().join();
    }

    /**
     * Starts on the ports of the settings file (standin.settings names another file).
     */
    public static StandInServer start() throws IOException {
        return start(new Properties());
    }

    /**
     * Starts with the settings file, then the given keys, then "standin.<key>" system properties.
     */
    public static StandInServer start(Properties overrides) throws IOException {
        Properties settings = loadSettings();
        settings.putAll(overrides);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.") && !name.equals("standin.settings")) {
                settings.setProperty(name.substring("standin.".length()), System.getProperty(name));
            }
        }
        StandInServer server = new StandInServer(settings);
        try {
            server.http = new HttpStandIn(server, server.state, settings);
            server.ogw = new OgwServer(server, server.state, port(settings, "ogw.port", 8082),
                    Integer.parseInt(settings.getProperty("ping.seconds", "30")));
        } catch (IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public void stop() {
        if (ogw != null) {
            ogw.stop();
        }
        if (http != null) {
            http.stop();
        }
    }

    // ---- where it listens ----

    public int ogwPort() {
        return ogw.port();
    }

    public int httpPort() {
        return http.port();
    }

    public int pasPort() {
        return http.pasPort();
    }

    public int cdnPort() {
        return http.cdnPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1" + (httpPort() == 80 ? "" : ":" + httpPort());
    }

    public String cdnUrl() {
        return "http://127.0.0.1:" + cdnPort();
    }

    public String frontEndUrl() {
        return baseUrl() + frontEndPath();
    }

    String frontEndPath() {
        return settings.getProperty("fe.path", "/fe");
    }

    String setting(String key, String defaultValue) {
        return settings.getProperty(key, defaultValue);
    }

    /**
     * The page of a url id on this server, e.g. http://127.0.0.1/pages/terms?lang=en.
     */
    public String pageUrl(String urlId, String query) {
        return baseUrl() + "/pages/" + encode(urlId) + (query == null || query.isEmpty() ? "" : "?" + query);
    }

    // ---- state for tests ----

    public StandInState state() {
        return state;
    }

    public OgwServer ogw() {
        return ogw;
    }

    public StandInState.Player addPlayer(String username, String password, String currency, String balance) {
        return state.addPlayer(username, password, currency, new BigDecimal(balance));
    }

    /**
     * Changes a balance and sends it to the player's connections.
     */
    public void setBalance(String username, String balanceType, String amount) {
        state.setBalance(username, balanceType, new BigDecimal(amount));
        ogw.pushBalances(username);
    }

    /**
     * Sends a message to each connection of the player (every connection for null); gives how
     * many were reached.
     */
    public int push(String username, ResponseMessage message) {
        return ogw.push(username, message);
    }

    /**
     * Ends the player's sessions and notifies the player's connections.
     */
    public void logoutPlayer(String username) {
        state.expireTokens(username);
        ogw.logout(username);
    }

    /**
     * A waiting message (type login, bonus, alert, logout, beforeLogout or toaster) for the next
     * WaitingMessagesRequest of its type; a bonus message is also a bonus dialog the player can
     * answer.
     */
    public void addWaitingMessage(String username, String type, String id, String text) {
        state.addWaitingMessage(username, new StandInState.WaitingMessage(type, id, text, type));
        if ("bonus".equals(type)) {
            synchronized (state) {
                state.require(username).bonusDialogs.put(id, new StandInState.BonusDialog(id, text, true, new ArrayList<String>()));
            }
        }
    }

    /**
     * Opens a bonus dialog and pushes it (AcceptDialogNotification) to the player.
     */
    public void pushBonusDialog(String username, String dialogId, String message, boolean needsConfirmation, List<String> gameCodes) {
        StandInState.BonusDialog dialog = new StandInState.BonusDialog(dialogId, message, needsConfirmation, new ArrayList<>(gameCodes));
        synchronized (state) {
            state.require(username).bonusDialogs.put(dialogId, dialog);
        }
        ogw.pushBonusDialog(username, dialog);
    }

    /**
     * Pushes a player dialog (PlayerDialogNotification); its "dialogId" waits for a
     * DialogSubmitRequest.
     */
    public void pushPlayerDialog(String username, String dialogInfoJson) {
        JsonObject info = JsonParser.parseString(dialogInfoJson).getAsJsonObject();
        synchronized (state) {
            state.require(username).playerDialogs.put(OgwServer.str(info, "dialogId"), dialogInfoJson);
        }
        PlayerDialogInfo data = new PlayerDialogInfo();
        data.setDialigInfoJson(dialogInfoJson);
        ogw.push(username, data(new PlayerDialogNotification(), data));
    }

    /**
     * Pushes a toaster (PlayerToasterDialogNotification) with the dialog info JSON.
     */
    public void pushToaster(String username, String dialogInfoJson) {
        PlayerDialogInfo data = new PlayerDialogInfo();
        data.setDialogInfoJson(dialogInfoJson);
        ogw.push(username, data(new PlayerToasterDialogNotification(), data));
    }

    /**
     * A player dialog's JSON: the message with a Play button for the game (when given) and a Close
     * button; as a toaster a tap on it opens the game.
     */
    public String playerDialogJson(String message, String gameCode, boolean toaster) {
        JsonObject data = new JsonObject();
        JsonArray buttons = new JsonArray();
        JsonObject action = null;
        if (gameCode != null) {
            action = new JsonObject();
            action.addProperty("_type", "com.pt.casino.platform.playermessage.DialogButtonActionOpenGame");
            action.addProperty("gameCode", gameCode);
            JsonObject play = new JsonObject();
            play.addProperty("buttonType", "actionable");
            play.addProperty("buttonText", "Play");
            play.addProperty("buttonInput", "play");
            play.add("action", action);
            buttons.add(play);
        }
        JsonObject close = closeButton();
        buttons.add(close);
        if (toaster) {
            data.addProperty("displayBehavior", "Immediate");
            data.addProperty("closeButtonInput", "close");
            data.addProperty("dialogAsButtonInput", "play");
            data.add("dialogAsButtonAction", action);
        } else {
            data.add("buttons", buttons);
        }
        JsonObject info = new JsonObject();
        info.addProperty("dialogId", (toaster ? "toaster-" : "popup-") + state.nextSequence());
        info.addProperty("messageId", "standin");
        info.addProperty("message", message);
        info.add("dialogData", data);
        return info.toString();
    }

    private static JsonObject closeButton() {
        JsonObject close = new JsonObject();
        close.addProperty("buttonType", "close");
        close.addProperty("buttonText", "Close");
        close.addProperty("buttonInput", "close");
        return close;
    }

    /**
     * An engagement pop-up whose button opens the game suite's page ("map" its map, "shop" its
     * feature shop), with a Close button.
     */
    public String gameSuiteDialogJson(String message, String page) {
        JsonObject action = new JsonObject();
        action.addProperty("_type", "com.pt.casino.platform.playermessage." + (page.equals("shop") ? "DialogButtonActionOpenGameFeatureShop" : "DialogButtonActionOpenGameSuiteMap"));
        JsonObject open = new JsonObject();
        open.addProperty("buttonType", "actionable");
        open.addProperty("buttonText", page.equals("shop") ? "Open shop" : "Open map");
        open.addProperty("buttonInput", "open");
        open.add("action", action);
        JsonObject close = closeButton();
        JsonArray buttons = new JsonArray();
        buttons.add(open);
        buttons.add(close);
        JsonObject data = new JsonObject();
        data.add("buttons", buttons);
        JsonObject info = new JsonObject();
        info.addProperty("dialogId", "popup-" + state.nextSequence());
        info.addProperty("messageId", "standin");
        info.addProperty("message", message);
        info.add("dialogData", data);
        return info.toString();
    }

    /**
     * What the player's settings send once, when the lobby's window session starts: a bonus
     * dialog, a pop-up and a toaster.
     */
    void sendLoginMessages(String username) {
        StandInState.Player player = state.player(username);
        String bonus;
        String popup;
        String toaster;
        synchronized (state) {
            bonus = player.bonusDialogOnLogin;
            popup = player.popupOnLogin;
            toaster = player.toasterOnLogin;
            player.bonusDialogOnLogin = null;
            player.popupOnLogin = null;
            player.toasterOnLogin = null;
        }
        if (bonus != null) {
            pushBonusDialog(username, "bonus-" + state.nextSequence(), bonus, true, new ArrayList<String>());
        }
        if (popup != null) {
            pushPlayerDialog(username, player.popupGameSuite != null ? gameSuiteDialogJson(popup, player.popupGameSuite)
                    : playerDialogJson(popup, player.popupGame, false));
        }
        if (toaster != null) {
            pushToaster(username, playerDialogJson(toaster, player.popupGame, true));
        }
    }

    public void setJackpot(String gameCode, long coinSize, long cents) {
        state.setJackpot(gameCode, coinSize, cents);
        ogw.pushJackpots();
    }

    public void triggerRealityCheck(String username) {
        ogw.triggerRealityCheck(username);
    }

    /**
     * Takes the CDN down (connections refused) or brings it back on the same port.
     */
    GamesCdn games() {
        return http.games();
    }

    /**
     * Publishes another version of an engine's games in Game_Versions_Config.json.
     */
    public void setGameVersion(int engine, String version) {
        http.games().setEngineVersion(engine, version);
    }

    public void setCdnUp(boolean up) throws IOException {
        http.setCdnUp(up);
    }

    public boolean isCdnUp() {
        return http.isCdnUp();
    }

    // ---- building the project's message classes ----

    /**
     * Makes an instance through the no-argument constructor and sets the named fields
     * ("name", value, ...); a name the class does not declare is an error, so field names always
     * match the classes the client reads.
     */
    static <T> T make(Class<T> type, Object... namesAndValues) {
        return fill(newInstance(type), namesAndValues);
    }

    static <T> T fill(T target, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Field field = field(target.getClass(), name);
            try {
                field.setAccessible(true);
                field.set(target, namesAndValues[i + 1]);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    static <M extends DataResponseMessage> M data(M message, Object data) {
        message.setData(data);
        return message;
    }

    static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + type.getName(), e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + name);
    }

    // ---- settings ----

    private static Properties loadSettings() throws IOException {
        Properties settings = new Properties();
        String path = System.getProperty("standin.settings", DEFAULT_SETTINGS);
        File file = new File(path);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
            settings.setProperty("settings.dir", file.getAbsoluteFile().getParent());
        } else {
            try (InputStream in = StandInServer.class.getResourceAsStream("standin.properties")) {
                if (in != null) {
                    settings.load(in);
                } else {
                    System.err.println("[standin] no settings file " + file.getAbsolutePath() + ": built-in ports, no players");
                }
            }
            settings.setProperty("settings.dir", new File("stubs/standin").getAbsolutePath());
        }
        return settings;
    }

    static int port(Properties settings, String key, int fallback) {
        return Integer.parseInt(settings.getProperty(key, String.valueOf(fallback)).trim());
    }

    void log(String line) {
        if (logLines) {
            System.out.println("[standin] " + line);
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
