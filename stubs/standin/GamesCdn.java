package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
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
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for tests (not part of the app): the games CDN ("games_CDN" and "games_assets_CDN",
 * /games/ on the config CDN's port). Everything is made from the request and the catalogue of the
 * CDN folder (configs/<layout>/Game_Content.json and Game_Versions_Config.json):
 * - /games/<version>/<game>/<game>.zip: a native (engine 2) game package of a published version:
 *   assets/config.json (game code, version, orientation), assets/config.jmm ({"config": orientation, server type}),
 *   assets/loading_icon.png and assets/data.bin (games.size.kb of filler, so that a download takes
 *   time); /games/<version>/<game>/<game>_<language>.zip: assets/translations/<language>.json;
 *   /games/<version>/<game>/assets.json: the files the game cannot run without and its core class
 *   (standin.game.StandInGameCore, the stand-in game module; coreclass.<game>=<class> names
 *   another); the game zip also holds classes.jar, the module's code file: the stand-in game's
 *   classes. Settings game.<game>.<key>=<value> set keys of that game's config.json (fsbActive,
 *   spinSeconds, logoutConfirm, menuButtonsConfig, orientation, addMenuButtons=<ids> for the
 *   game's own menu buttons with placeholder images …), and such a game is published
 *   under a version of its own ("<engine version>.1"). Packages are sent at
 *   games.speed.kb kilobytes a second and answer byte ranges, so that a paused download resumes.
 * - /games/<game>/<type>.png: a placeholder tile image of any game of the catalogue: one solid
 *   colour per game with its code, sized by the tile type ("15x10" is 300x200).
 * - Game_Versions_Config.json as the CDN folder has it, with the engine versions that tests or
 *   "gameversion.<engine>=<version>" settings publish instead.
 * It also tells the gateway a game's similar games (the other games of its categories), and
 * serves the pages of the url ids "html5" and "live" (/game/<url id> on the HTTP port, see
 * url.html5 and url.live): a page of the catalogue's web (engine 3) or live (engine 4) game that the
 * url's placeholders name, in fun mode (real=0/2) or, for a player logged in at the gateway's
 * casino, for real.
 */
public class GamesCdn {

    private static final Pattern PACKAGE = Pattern.compile("/games/([^/]+)/([^/]+)/([^/]+)");
    private static final Pattern IMAGE = Pattern.compile("/games/([^/]+)/([^/]+)\\.png");
    private static final Pattern TILE_SIZE = Pattern.compile("(\\d+)x(\\d+)");
    private static final int NATIVE_ENGINE = 2;
    private static final String CORE_CLASS = "standin.game.StandInGameCore";

    private final File cdnDir;
    private final int sizeKb;
    private final int speedKb;
    private final long published = System.currentTimeMillis() / 1000 * 1000;
    private final Map<Integer, String> engineVersions = new ConcurrentHashMap<>();
    /** Settings game.<game>.<key>=<value>: keys of a game's config.json, by game. */
    private final Map<String, JsonObject> gameConfigs = new ConcurrentHashMap<>();
    /** Settings coreclass.<game>=<class>: the core class a game's assets.json names instead. */
    private final Map<String, String> coreClasses = new ConcurrentHashMap<>();

    GamesCdn(File cdnDir, Properties settings) {
        this.cdnDir = cdnDir;
        this.sizeKb = Integer.parseInt(settings.getProperty("games.size.kb", "256").trim());
        this.speedKb = Integer.parseInt(settings.getProperty("games.speed.kb", "1024").trim());
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("gameversion.")) {
                engineVersions.put(Integer.parseInt(key.substring("gameversion.".length())), settings.getProperty(key).trim());
            } else if (key.startsWith("game.") && key.indexOf('.', "game.".length()) > 0) {
                String game = key.substring("game.".length(), key.indexOf('.', "game.".length()));
                gameConfigs.computeIfAbsent(game, id -> new JsonObject()).add(key.substring(key.indexOf('.', "game.".length()) + 1),
                        configValue(settings.getProperty(key).trim()));
            } else if (key.startsWith("coreclass.")) {
                coreClasses.put(key.substring("coreclass.".length()), settings.getProperty(key).trim());
            }
        }
    }

    /**
     * A setting's value in config.json: JSON where it is JSON (true, 4, {...}), else a string.
     */
    private static JsonElement configValue(String value) {
        try {
            JsonElement json = JsonParser.parseString(value);
            if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
                return json;
            }
        } catch (RuntimeException notJson) {
            // a plain word such as portrait
        }
        return new com.google.gson.JsonPrimitive(value);
    }

    /**
     * Publishes another version of an engine's games in Game_Versions_Config.json.
     */
    public void setEngineVersion(int engine, String version) {
        engineVersions.put(engine, version);
    }

    /**
     * The served Game_Versions_Config.json: the file with the published engine versions.
     */
    byte[] versionsConfig(byte[] file) {
        JsonObject config = JsonParser.parseString(new String(file, StandardCharsets.UTF_8)).getAsJsonObject();
        String nativeVersion = null;
        for (JsonElement entry : config.getAsJsonArray("game_versions")) {
            String version = engineVersions.get(entry.getAsJsonObject().get("engine").getAsInt());
            if (version != null) {
                entry.getAsJsonObject().addProperty("version", version);
            }
            if (entry.getAsJsonObject().get("engine").getAsInt() == NATIVE_ENGINE) {
                nativeVersion = entry.getAsJsonObject().get("version").getAsString();
            }
        }
        // a game whose package a game.<game>.* or coreclass.<game> setting changes has a version of
        // its own, so that an installed copy (the built-in game) is updated to it
        java.util.Set<String> changed = new java.util.TreeSet<>(gameConfigs.keySet());
        changed.addAll(coreClasses.keySet());
        if (nativeVersion != null && !changed.isEmpty()) {
            JsonObject unique = new JsonObject();
            unique.addProperty("version", nativeVersion + ".1");
            JsonArray codes = new JsonArray();
            changed.forEach(codes::add);
            unique.add("game_codes", codes);
            if (!config.has("games_with_unique_version")) {
                config.add("games_with_unique_version", new JsonArray());
            }
            config.getAsJsonArray("games_with_unique_version").add(unique);
        }
        return config.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The game page of /game/html5 and /game/live: 404 for a game of another kind, 403 for real
     * play of a player who is not logged in at the casino.
     */
    void gamePage(HttpExchange exchange, StandInServer server) throws IOException {
        String urlId = exchange.getRequestURI().getPath().substring("/game/".length());
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw != null ? raw.split("&") : new String[0]) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String game = query.get("game");
        int engine = game == null ? 0 : engineOf(game);
        if (!(urlId.equals("html5") && engine == 3 || urlId.equals("live") && engine == 4)) {
            send(exchange, 404, "No " + urlId + " game " + game);
            return;
        }
        String real = query.containsKey("real") ? query.get("real") : "0";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(game)).append("</title></head><body onload=\"").append(escape(postMessage("gameReady"))).append("\"><h1>").append(escape(game)).append("</h1>");
        if (real.equals("1")) {
            String user = query.get("user");
            StandInState.Player player = user == null || user.isEmpty() ? null : server.state().player(user);
            boolean casinoLogin = false;
            for (OgwServer.Conn conn : server.ogw().connections()) {
                casinoLogin |= player != null && player.username.equalsIgnoreCase(conn.username()) && conn.isCasinoLoggedIn();
            }
            if (!casinoLogin) {
                send(exchange, 403, "Real play needs a player logged in at the casino: " + user);
                return;
            }
            html.append("<p>Playing for real: ").append(escape(player.username)).append(", ")
                    .append(java.math.BigDecimal.valueOf(player.totalCents(), 2)).append(' ').append(escape(player.currency)).append("</p>");
        } else {
            html.append("<p>Playing for fun</p>");
        }
        if (urlId.equals("live")) {
            html.append("<p>Live table ").append(escape(String.valueOf(query.get("table")))).append("</p>");
        }
        for (Map.Entry<String, String> param : query.entrySet()) {
            html.append("<li>").append(escape(param.getKey())).append(" = ").append(escape(param.getValue())).append("</li>");
        }
        // the game's own controls: autoplay, and the links that the layouts' Custom_Html_Cmd_Config maps
        html.append("<button onclick=\"").append(escape(postMessage("autoplayStarted"))).append("\">Autoplay</button>")
                .append("<button onclick=\"").append(escape(postMessage("autoplayStopped"))).append("\">Stop autoplay</button>")
                .append("<a href=\"/game/lobby\">Lobby</a><a href=\"/game/cashier\">Cashier</a><a href=\"/game/help\">Help</a>");
        // Play opens the game's window session at its server, whose id the page hands the app
        String windowId = (real.equals("1") ? query.get("user") : "guest") + "-" + game + "-" + server.state().nextSequence();
        html.append("<button onclick=\"").append(escape("androidJsInterface.updateWindowID('" + windowId + "')")).append("\">Play</button>");
        // a spin keeps the game busy until its reels stop
        html.append("<button onclick=\"").append(escape(postMessage("gameBusy", "busy", true))).append("\">Spin</button>")
                .append("<button onclick=\"").append(escape(postMessage("gameBusy", "busy", false))).append("\">Stop reels</button>");
        // the bonus round loads its assets (as many percent as its share of the game's), then the game is ready again
        html.append("<button onclick=\"").append(escape(postMessage("loadingProgress", "progress", 100 * bonusAssets(game) / (bonusAssets(game) + sizeKb)))).append("\">Load bonus round</button>")
                .append("<button onclick=\"").append(escape(postMessage("gameReady"))).append("\">Start bonus round</button>");
        // the game's settings live in the app's local storage for it, under keys of the game
        html.append("<button onclick=\"").append(escape(postMessage("setLocalStorageValue", "key", game + ".sound", "value", "off"))).append("\">Sound off</button>")
                .append("<button onclick=\"").append(escape(postMessage("getAllLocalStorageValues", "protocol", windowId))).append("\">Restore settings</button>");
        // the app answers through the page's own window.nw.sendToCP: the game shows the settings it restored
        html.append("<p id=\"settings\"></p><script>window.nw = window.nw || {};"
                + "window.nw.sendToCP = function (text) { var message = typeof text === 'string' ? JSON.parse(text) : text;"
                + " if (message.event !== 'allLocalStorageValues' || message.protocol !== " + new com.google.gson.JsonPrimitive(windowId) + ") { return; }"
                + " var restored = []; for (var key in message.values) { if (key.indexOf('" + game + ".') === 0) { restored.push(key.substring(" + (game.length() + 1) + ") + ' ' + message.values[key]); } }"
                + " document.getElementById('settings').textContent = 'Restored settings: ' + (restored.length ? restored.join(', ') : 'none'); };</script>");
        if (!real.equals("1")) {
            html.append("<button onclick=\"").append(escape(postMessage("playForReal"))).append("\">Play for real</button>");
        }
        // the first similar game of the same kind, as the game's own "more games" link
        for (String other : similarGames(game)) {
            if (engineOf(other) == engine) {
                html.append("<button onclick=\"").append(escape(postMessage("launchGame", "gameId", other))).append("\">Try ").append(escape(other)).append("</button>");
                break;
            }
        }
        // after a lost connection to its server the game asks to be loaded again
        html.append("<button onclick=\"").append(escape(postMessage("promptReload"))).append("\">Reload game</button>");
        if (urlId.equals("live")) {
            // the table's rules open in the app (Custom_Html_Cmd_Config: /game/live?open=page → liveOpenUrl)
            String rules = server.pageUrl("help", "game=" + java.net.URLEncoder.encode(game, "UTF-8") + "&table=" + java.net.URLEncoder.encode(String.valueOf(query.get("table")), "UTF-8"));
            html.append("<a href=\"").append(escape("/game/live?open=page&link=" + java.net.URLEncoder.encode(rules, "UTF-8") + "&name=" + java.net.URLEncoder.encode("Table rules", "UTF-8")))
                    .append("\">Table rules</a>");
        }
        html.append("</body></html>");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        byte[] body = html.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The page's call of the app's post message interface (UnifiedWebViewClient) with an event.
     */
    private static String postMessage(String event, Object... keysAndValues) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                message.addProperty((String) keysAndValues[i], (Number) value);
            } else if (value instanceof Boolean) {
                message.addProperty((String) keysAndValues[i], (Boolean) value);
            } else {
                message.addProperty((String) keysAndValues[i], String.valueOf(value));
            }
        }
        return "AndroidPostMessage.postMessage('" + message.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
    }

    /**
     * Kilobytes of a web game's bonus round assets: one size per game, from its code.
     */
    private static int bonusAssets(String game) {
        return 64 + Math.floorMod(game.hashCode(), 192);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Answers a request under /games/; false when it names nothing this CDN has.
     */
    boolean serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        if (image.matches() && engineOf(image.group(1)) > 0) {
            send(exchange, "image/png", tileImage(image.group(1), image.group(2)), false);
            return true;
        }
        Matcher pack = PACKAGE.matcher(path);
        if (!pack.matches() || engineOf(pack.group(2)) != NATIVE_ENGINE || !isPublished(pack.group(2), pack.group(1))) {
            return false;
        }
        String game = pack.group(2);
        String version = pack.group(1);
        String file = pack.group(3);
        if (file.equals("assets.json")) {
            JsonObject assets = new JsonObject();
            JsonArray files = new JsonArray();
            files.add(game + ".zip");
            files.add("assets.json");
            assets.add("files", files);
            // the game module's core class: the stand-in game of the native-game stand-ins, or the one of a coreclass.<game> setting
            assets.addProperty("coreClass", coreClasses.getOrDefault(game, CORE_CLASS));
            send(exchange, "application/json", assets.toString().getBytes(StandardCharsets.UTF_8), true);
        } else if (file.equals(game + ".zip")) {
            send(exchange, "application/zip", gamePackage(game, version), true);
        } else if (file.startsWith(game + "_") && file.endsWith(".zip") && isLanguage(file.substring(game.length() + 1, file.length() - 4))) {
            send(exchange, "application/zip", languagePackage(game, version, file.substring(game.length() + 1, file.length() - 4)), true);
        } else {
            return false;
        }
        return true;
    }

    private byte[] gamePackage(String game, String version) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonObject config = new JsonObject();
        config.addProperty("game_code", game);
        config.addProperty("version", version);
        config.addProperty("orientation", "landscape");
        config.addProperty("jackpotEnable", false);
        // the game's settings (game.<game>.<key>) replace or add keys
        for (Map.Entry<String, JsonElement> key : gameConfigs.getOrDefault(game, new JsonObject()).entrySet()) {
            config.add(key.getKey(), key.getValue());
        }
        if (config.has("addMenuButtons") && config.get("addMenuButtons").isJsonPrimitive()) {
            // addMenuButtons=statistic,tutorial: the game's own menu buttons of those ids, each with
            // its caption and an image for each state (plain placeholders in the package)
            JsonArray buttons = new JsonArray();
            for (String id : config.get("addMenuButtons").getAsString().split(",")) {
                JsonObject button = new JsonObject();
                button.addProperty("id", id.trim());
                JsonObject captions = new JsonObject();
                captions.addProperty("en", Character.toUpperCase(id.trim().charAt(0)) + id.trim().substring(1));
                button.add("captions", captions);
                JsonObject images = new JsonObject();
                for (String state : new String[] {"enabled", "pressed", "disabled"}) {
                    String image = "menu/" + id.trim() + "_" + state + ".png";
                    images.addProperty(state, "../" + game + "/resources/" + image);
                    entries.put("assets/" + image, tileImage(id.trim(), "loading"));
                }
                button.add("images", images);
                button.add("availableInMode", JsonParser.parseString("[\"REAL\", \"FUN\"]"));
                buttons.add(button);
            }
            config.add("addMenuButtons", buttons);
        }
        entries.put("assets/config.json", config.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject full = new JsonObject();
        JsonObject settings = new JsonObject();
        settings.addProperty("supported_orientation", config.get("orientation").getAsString());
        settings.addProperty("server_type", "casino");
        full.add("config", settings);
        entries.put("assets/config.jmm", full.toString().getBytes(StandardCharsets.UTF_8));
        entries.put("assets/loading_icon.png", tileImage(game, "loading"));
        byte[] filler = new byte[sizeKb * 1024];
        new Random((game + "/" + version).hashCode()).nextBytes(filler);
        entries.put("assets/data.bin", filler);
        // the module's code file (ModuleResource's classes.jar), unpacked beside assets/: the stand-in game's classes
        entries.put("classes.jar", gameClasses());
        return zip(entries);
    }

    /**
     * A jar of the stand-in game's classes (the package of CORE_CLASS, as this server's class path
     * has them), which the device's dex runtime stand-in reads as the module's code.
     */
    private static byte[] gameClasses() throws IOException {
        String folder = CORE_CLASS.substring(0, CORE_CLASS.lastIndexOf('.')).replace('.', '/') + "/";
        Map<String, byte[]> entries = new LinkedHashMap<>();
        java.net.URL url = GamesCdn.class.getClassLoader().getResource(folder);
        File[] files = url != null && "file".equals(url.getProtocol()) ? new File(java.net.URI.create(url.toString())).listFiles() : null;
        for (File file : files != null ? files : new File[0]) {
            if (file.getName().endsWith(".class")) {
                entries.put(folder + file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        return zip(entries);
    }

    private byte[] languagePackage(String game, String version, String language) throws IOException {
        JsonObject texts = new JsonObject();
        texts.addProperty("language", language);
        texts.addProperty("game_code", game);
        texts.addProperty("version", version);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("assets/translations/" + language + ".json", texts.toString().getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                // the same bytes for the same request, so that a resumed download fits its first part
                zipEntry.setTime(0);
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] tileImage(String game, String type) throws IOException {
        int width = 200;
        int height = 200;
        Matcher size = TILE_SIZE.matcher(type);
        if (size.matches()) {
            width = 20 * Integer.parseInt(size.group(1));
            height = 20 * Integer.parseInt(size.group(2));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((game.hashCode() & 0xff) / 255f, 0.6f, 0.55f));
        graphics.fillRect(0, 0, width, height);
        try {
            graphics.setColor(Color.WHITE);
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, Math.min(width / Math.max(6, game.length()), height / 4))));
            FontMetrics metrics = graphics.getFontMetrics();
            graphics.drawString(game, (width - metrics.stringWidth(game)) / 2, (height + metrics.getAscent()) / 2);
        } catch (RuntimeException | Error e) {
            // a machine without fonts gets the plain colour
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The other games of the categories that list the game in a layout's catalogue (the game
     * advisor's similar games), in catalogue order.
     */
    List<String> similarGames(String game) throws IOException {
        List<String> similar = new ArrayList<>();
        for (JsonObject config : configs("Game_Content.json")) {
            for (JsonElement category : config.getAsJsonArray("categories")) {
                List<String> ids = new ArrayList<>();
                for (JsonElement id : category.getAsJsonObject().getAsJsonArray("games")) {
                    ids.add(id.getAsString());
                }
                if (ids.contains(game)) {
                    for (String id : ids) {
                        if (!id.equals(game) && !similar.contains(id)) {
                            similar.add(id);
                        }
                    }
                }
            }
        }
        return similar;
    }

    /**
     * The engine type of a game in any layout's catalogue; 0 for a game none has.
     */
    private int engineOf(String game) throws IOException {
        for (JsonObject config : configs("Game_Content.json")) {
            for (JsonElement entry : config.getAsJsonArray("games")) {
                if (game.equals(entry.getAsJsonObject().get("game_id").getAsString())) {
                    return entry.getAsJsonObject().get("engine_type").getAsInt();
                }
            }
        }
        return 0;
    }

    /**
     * A version is published when a layout's Game_Versions_Config gives it to native games or to
     * this game.
     */
    private boolean isPublished(String game, String version) throws IOException {
        for (JsonObject config : configs("Game_Versions_Config.json")) {
            config = JsonParser.parseString(new String(versionsConfig(config.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : config.getAsJsonArray("game_versions")) {
                if (entry.getAsJsonObject().get("engine").getAsInt() == NATIVE_ENGINE
                        && version.equals(entry.getAsJsonObject().get("version").getAsString())) {
                    return true;
                }
            }
            JsonArray unique = config.getAsJsonArray("games_with_unique_version");
            for (JsonElement entry : unique != null ? unique : new JsonArray()) {
                if (version.equals(entry.getAsJsonObject().get("version").getAsString())) {
                    for (JsonElement code : entry.getAsJsonObject().getAsJsonArray("game_codes")) {
                        if (game.equalsIgnoreCase(code.getAsString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isLanguage(String language) throws IOException {
        for (JsonObject config : configs("LanguagesConfig.json")) {
            if (config.toString().contains("\"" + language + "\"")) {
                return true;
            }
        }
        return false;
    }

    private Iterable<JsonObject> configs(String name) throws IOException {
        List<JsonObject> configs = new ArrayList<>();
        File[] layouts = new File(cdnDir, "configs").listFiles();
        for (File layout : layouts != null ? layouts : new File[0]) {
            File file = new File(layout, name);
            if (file.isFile()) {
                configs.add(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        return configs;
    }

    /**
     * Sends the body, or the part a "Range: bytes=<from>-" asks for; packages at the set speed.
     */
    private void send(HttpExchange exchange, String contentType, byte[] body, boolean slow) throws IOException {
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(published)));
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher bytes = range != null ? Pattern.compile("bytes=(\\d+)-\\d*").matcher(range.trim()) : null;
        if (bytes != null && bytes.matches() && Integer.parseInt(bytes.group(1)) < body.length) {
            from = Integer.parseInt(bytes.group(1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        int length = body.length - from;
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = 16 * 1024;
            for (int offset = from; offset < body.length; offset += chunk) {
                out.write(body, offset, Math.min(chunk, body.length - offset));
                out.flush();
                if (slow && speedKb > 0) {
                    try {
                        Thread.sleep(1000L * chunk / (speedKb * 1024L));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // the app paused or cancelled the download
        }
    }
}
