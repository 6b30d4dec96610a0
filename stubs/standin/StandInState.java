package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in server for tests (not part of the app): the in-memory state behind the stand-in gateway
 * and PAS scripts — players, their balances and favourites, PAS sessions, temporary tokens and UMS
 * session tokens. Filled from stubs/standin/standin.properties.
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
 */
public class StandInState {

    public static final String TOTAL_BALANCE = "casino_gaming_balance";

    public static final int ERR_WRONG_CREDENTIALS = 2;
    public static final int ERR_TOKEN_INVALID = 3;
    public static final int ERR_TOKEN_EXPIRED = 4;
    public static final int ERR_NOT_LOGGED_IN = 5;
    public static final int ERR_NOT_FOUND = 6;
    public static final int ERR_INVALID_INPUT = 7;
    public static final int ERR_INSUFFICIENT_FUNDS = 8;
    public static final int ERR_SESSION_NOT_VALIDATED = 9;

    /**
     * A request the state refuses: the code and text go into the error reply.
     */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * PAS's player messages in the lobby's other language (German), by the English text's pattern.
     */
    private static final String[][] GERMAN_MESSAGES = {
            {"Invalid username or password\\.", "Benutzername oder Passwort ist falsch."},
            {"The account (.+) is self-excluded through GAMSTOP, the national online self-exclusion scheme\\.",
                    "Das Konto $1 ist über GAMSTOP, das nationale Selbstausschlussprogramm für Online-Glücksspiel, gesperrt."},
            {"The session waits for terms acceptance\\.", "Die Sitzung wartet auf die Annahme der Geschäftsbedingungen."},
            {"The session waits for a password change\\.", "Die Sitzung wartet auf eine Passwortänderung."},
            {"The terms were declined\\.", "Die Geschäftsbedingungen wurden abgelehnt."},
            {"Unknown validation type (.*)", "Unbekannte Prüfungsart $1"},
            {"Unknown terms version (.*)", "Unbekannte Version der Geschäftsbedingungen: $1"},
            {"The new password is too short\\.", "Das neue Passwort ist zu kurz."},
            {"The details do not match our records\\.", "Die Angaben stimmen nicht mit unseren Daten überein."},
            {"Unknown or already used token\\.", "Unbekanntes oder bereits verwendetes Token."},
            {"The token has expired\\.", "Das Token ist abgelaufen."},
            {"The token was issued to another player\\.", "Das Token wurde einem anderen Spieler ausgestellt."},
            {"Unknown or closed session\\.", "Unbekannte oder geschlossene Sitzung."},
            {"Not logged in\\.", "Nicht angemeldet."},
    };

    /**
     * A player message in the request's language (languageCode): German for "de", else English.
     */
    public static String playerMessage(String message, String language) {
        if ("de".equalsIgnoreCase(language) && message != null) {
            for (String[] german : GERMAN_MESSAGES) {
                if (message.matches(german[0])) {
                    return message.replaceAll(german[0], german[1]);
                }
            }
        }
        return message;
    }

    public static class Player {
        public final String username;
        public String password;
        public String currency = "EUR";
        public String nickname = "";
        public String firstName;
        public String lastName;
        public String email;
        public String birthDate;
        public String countryCode;
        public String city;
        public String language = "en";
        public String vipLevel = "1";
        public String signupDate;
        /** Identity token of the player's virtual card (empty: the player has none). */
        public String activeIdToken;
        /** Terms version reference the player accepted last. */
        public String acceptedTerms;
        public boolean mustChangePassword;
        /** Self-excluded through GamStop: PAS refuses the player's logins with a GamStop message. */
        public boolean gamStopExcluded;
        /** Previous successful UMS login, epoch millis; 0 before the first one. */
        public long lastLogin;
        /** Balance type → amount in currency units, e.g. casino_gaming_balance → 1000.00. */
        public final Map<String, BigDecimal> balances = new LinkedHashMap<>();
        public final Set<String> favourites = new LinkedHashSet<>();
        public final List<String> brokenGames = new ArrayList<>();
        public final List<WaitingMessage> waitingMessages = new ArrayList<>();
        /** Bonus dialogs waiting for the player's answer, by dialog id (= remote bonus id). */
        public final Map<String, BonusDialog> bonusDialogs = new LinkedHashMap<>();
        /** Player dialogs (PlayerDialogNotification) waiting for a DialogSubmitRequest, by dialog id. */
        public final Map<String, String> playerDialogs = new LinkedHashMap<>();
        public long tableBalanceCents;
        public int freeSpins;
        /** Golden chips of the stand-in game: chip value in cents → count. */
        public final Map<Long, Integer> goldenChips = new LinkedHashMap<>();
        public final List<String> freeSpinCoinSizes = new ArrayList<>();
        public double funBalance;
        /** Error code the gateway sends to the player's game after its first round (null: none). */
        public String gameError;
        public int gameMode;
        public long kriseTokens;
        public final List<String> kriseGames = new ArrayList<>();
        /** Minutes between reality checks after a casino login; 0 turns them off. */
        public int realityCheckMinutes;
        public Integer sessionDurationLimit;
        public Long sessionLossLimit;
        /** Sent once when the lobby's window session starts: a bonus dialog, a pop-up, a toaster (texts; null for none). */
        public String bonusDialogOnLogin;
        public String popupOnLogin;
        public String popupGame;
        /** The game-suite page (map or shop) that the pop-up's button opens instead of a game. */
        public String popupGameSuite;
        public int deposits;
        public String toasterOnLogin;
        /** Seconds after the player's native game first asks the gateway that those three come instead (null: with the window session). */
        public Long messagesInGameSeconds;
        /** The Facebook user ("SU" + Facebook id) linked to this player, or null. */
        public String facebookUser;

        Player(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public BigDecimal balance(String type) {
            BigDecimal amount = balances.get(type);
            return amount != null ? amount : BigDecimal.ZERO;
        }

        public long totalCents() {
            return balance(TOTAL_BALANCE).movePointRight(2).setScale(0, RoundingMode.DOWN).longValue();
        }
    }

    /**
     * A waiting message of one type: login, bonus, alert, logout, beforeLogout or toaster. It is
     * handed out once, with the first WaitingMessagesRequest that asks for its type.
     */
    public static class WaitingMessage {
        public final String type;
        public final String id;
        public final String text;
        public final String displayType;

        public WaitingMessage(String type, String id, String text, String displayType) {
            this.type = type;
            this.id = id;
            this.text = text;
            this.displayType = displayType;
        }
    }

    public static class BonusDialog {
        public final String id;
        public final String message;
        public final boolean needsConfirmation;
        public final List<String> gameCodes;

        public BonusDialog(String id, String message, boolean needsConfirmation, List<String> gameCodes) {
            this.id = id;
            this.message = message;
            this.needsConfirmation = needsConfirmation;
            this.gameCodes = gameCodes;
        }
    }

    public static class TempToken {
        public final String token;
        public final String username;
        public final String serviceType;
        public final String systemId;
        public final long expiresAt;

        TempToken(String token, String username, String serviceType, String systemId, long expiresAt) {
            this.token = token;
            this.username = username;
            this.serviceType = serviceType;
            this.systemId = systemId;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * A PAS login; it only yields tokens once nothing is left to validate (terms, password change).
     */
    public static class PasSession {
        public final String id;
        public final String username;
        public String pendingTerms;
        public boolean pendingPasswordChange;

        PasSession(String id, String username) {
            this.id = id;
            this.username = username;
        }

        public boolean validated() {
            return pendingTerms == null && !pendingPasswordChange;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, TempToken> tempTokens = new LinkedHashMap<>();
    private final Map<String, String> umsSessions = new LinkedHashMap<>();
    private final Map<String, PasSession> pasSessions = new LinkedHashMap<>();
    private final Map<String, String> countryByIp = new LinkedHashMap<>();
    /** Game group → coin sizes in cents, sent as GameLimitsResponse after a casino login. */
    private final Map<String, List<Long>> gameLimits = new LinkedHashMap<>();
    /** Game code → coin size → jackpot in cents. */
    private final Map<String, Map<Long, Long>> jackpots = new LinkedHashMap<>();
    /** Url type → url, where a url id should not lead to this server's own page. */
    private final Map<String, String> urlOverrides = new LinkedHashMap<>();
    /** Url types answered with this server's own page /pages/<id>. */
    private final List<String> pages = new ArrayList<>();
    private final List<String> superDomains = new ArrayList<>();
    private final List<String> journal = new ArrayList<>();
    private String casinoName;
    private String defaultCountry = "GB";
    private String termsVersion;
    private long tokenTtlMillis = 300_000L;
    private int sequence;

    public StandInState(Properties settings) {
        casinoName = settings.getProperty("casino.name", "");
        defaultCountry = settings.getProperty("country", defaultCountry);
        termsVersion = emptyToNull(settings.getProperty("terms.version"));
        tokenTtlMillis = Long.parseLong(settings.getProperty("token.ttl.seconds", "300")) * 1000L;
        superDomains.addAll(split(settings.getProperty("super.domains", "127.0.0.1")));
        pages.addAll(split(settings.getProperty("pages", "")));
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key).trim();
            if (key.startsWith("gamelimits.")) {
                List<Long> sizes = new ArrayList<>();
                for (String size : split(value)) {
                    sizes.add(Long.parseLong(size));
                }
                gameLimits.put(key.substring("gamelimits.".length()), sizes);
            } else if (key.startsWith("jackpot.")) {
                Map<Long, Long> levels = new LinkedHashMap<>();
                for (String level : split(value)) {
                    String[] pair = level.split(":");
                    levels.put(Long.parseLong(pair[0].trim()), Long.parseLong(pair[1].trim()));
                }
                jackpots.put(key.substring("jackpot.".length()), levels);
            } else if (key.startsWith("url.")) {
                urlOverrides.put(key.substring("url.".length()), value);
            } else if (key.startsWith("ipcountry.")) {
                countryByIp.put(key.substring("ipcountry.".length()), value);
            }
        }
        for (String name : split(settings.getProperty("players", ""))) {
            String prefix = "player." + name + ".";
            Player player = addPlayer(name, settings.getProperty(prefix + "password", ""),
                    settings.getProperty(prefix + "currency", "EUR"),
                    new BigDecimal(settings.getProperty(prefix + "balance", "0")));
            player.nickname = settings.getProperty(prefix + "nickname", "");
            player.email = emptyToNull(settings.getProperty(prefix + "email"));
            player.birthDate = emptyToNull(settings.getProperty(prefix + "birthdate"));
            player.firstName = emptyToNull(settings.getProperty(prefix + "firstname"));
            player.lastName = emptyToNull(settings.getProperty(prefix + "lastname"));
            player.activeIdToken = emptyToNull(settings.getProperty(prefix + "idtoken"));
            player.countryCode = settings.getProperty(prefix + "country", defaultCountry);
            player.favourites.addAll(split(settings.getProperty(prefix + "favourites", "")));
            player.brokenGames.addAll(split(settings.getProperty(prefix + "brokengames", "")));
            player.realityCheckMinutes = Integer.parseInt(settings.getProperty(prefix + "realitycheck.minutes", "0"));
            player.freeSpins = Integer.parseInt(settings.getProperty(prefix + "freespins", "0"));
            if (player.freeSpins > 0) {
                // a free spin's coin size, lines and coins: the stand-in game's round of 1.00 (100 cents)
                player.freeSpinCoinSizes.addAll(java.util.Arrays.asList("100", "1", "1"));
            }
            player.funBalance = Double.parseDouble(settings.getProperty(prefix + "funbalance", "0"));
            player.gameError = emptyToNull(settings.getProperty(prefix + "gameerror"));
            for (String chips : split(settings.getProperty(prefix + "goldenchips", ""))) {
                player.goldenChips.put(Long.parseLong(chips.split(":")[0].trim()), Integer.parseInt(chips.split(":")[1].trim()));
            }
            for (String key : settings.stringPropertyNames()) {
                if (key.startsWith(prefix + "balance.")) {
                    player.balances.put(key.substring((prefix + "balance.").length()),
                            new BigDecimal(settings.getProperty(key).trim()).setScale(2, RoundingMode.HALF_UP));
                }
            }
            for (String message : settings.getProperty(prefix + "waiting", "").split("\\|")) {
                int colon = message.indexOf(':');
                if (colon > 0) {
                    String type = message.substring(0, colon).trim();
                    player.waitingMessages.add(new WaitingMessage(type, type + "-" + nextSequence(), message.substring(colon + 1).trim(), type));
                }
            }
            player.bonusDialogOnLogin = emptyToNull(settings.getProperty(prefix + "bonusdialog"));
            player.popupOnLogin = emptyToNull(settings.getProperty(prefix + "popup"));
            player.popupGame = emptyToNull(settings.getProperty(prefix + "popup.game"));
            player.popupGameSuite = emptyToNull(settings.getProperty(prefix + "popup.gamesuite"));
            player.toasterOnLogin = emptyToNull(settings.getProperty(prefix + "toaster"));
            String inGame = emptyToNull(settings.getProperty(prefix + "messages.ingame.seconds"));
            player.messagesInGameSeconds = inGame == null ? null : Long.valueOf(inGame.trim());
            player.facebookUser = emptyToNull(settings.getProperty(prefix + "facebook"));
            player.mustChangePassword = Boolean.parseBoolean(settings.getProperty(prefix + "changepassword", "false").trim());
            player.gamStopExcluded = Boolean.parseBoolean(settings.getProperty(prefix + "gamstop", "false").trim());
            String lastLogin = emptyToNull(settings.getProperty(prefix + "lastlogin"));
            if (lastLogin != null) {
                try {
                    player.lastLogin = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK).parse(lastLogin).getTime();
                } catch (java.text.ParseException e) {
                    throw new IllegalArgumentException(prefix + "lastlogin is not yyyy-MM-dd HH:mm: " + lastLogin, e);
                }
            }
        }
    }

    // ---- players ----

    public synchronized Player addPlayer(String username, String password, String currency, BigDecimal balance) {
        Player player = new Player(username, password);
        player.currency = currency;
        player.balances.put(TOTAL_BALANCE, balance.setScale(2, RoundingMode.HALF_UP));
        player.countryCode = defaultCountry;
        player.signupDate = format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault());
        players.put(key(username), player);
        return player;
    }

    /**
     * Usernames are matched ignoring case; the stored spelling is the one returned to the client.
     */
    public synchronized Player player(String username) {
        return username == null ? null : players.get(key(username));
    }

    public synchronized List<Player> players() {
        return new ArrayList<>(players.values());
    }

    public synchronized Player checkPassword(String username, String password) throws Failure {
        Player player = player(username);
        if (player == null || password == null || !password.equals(player.password)) {
            throw new Failure(ERR_WRONG_CREDENTIALS, "Invalid username or password.");
        }
        return player;
    }

    public synchronized Player findByEmailAndBirthDate(String email, String birthDate) {
        for (Player player : players.values()) {
            if (player.email != null && player.email.equalsIgnoreCase(email)
                    && player.birthDate != null && player.birthDate.equals(birthDate)) {
                return player;
            }
        }
        return null;
    }

    public synchronized Player findByFacebookUser(String facebookUser) {
        for (Player player : players.values()) {
            if (player.facebookUser != null && player.facebookUser.equals(facebookUser)) {
                return player;
            }
        }
        return null;
    }

    public synchronized void setBalance(String username, String balanceType, BigDecimal amount) {
        require(username).balances.put(balanceType, amount.setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * Moves cents from the total balance to the table balance (the Italian table transfer).
     */
    public synchronized long transferToTable(String username, long cents) throws Failure {
        Player player = require(username);
        if (cents <= 0 || cents > player.totalCents()) {
            throw new Failure(ERR_INSUFFICIENT_FUNDS, "Insufficient funds for a transfer of " + cents + " cents.");
        }
        player.balances.put(TOTAL_BALANCE, player.balance(TOTAL_BALANCE).subtract(BigDecimal.valueOf(cents, 2)));
        player.tableBalanceCents += cents;
        return player.tableBalanceCents;
    }

    public synchronized String changeNickname(String username, String nickname) throws Failure {
        if (nickname == null || !nickname.matches("[A-Za-z0-9_]{3,16}")) {
            throw new Failure(ERR_INVALID_INPUT, "A nickname has 3 to 16 letters, digits or underscores.");
        }
        for (Player other : players.values()) {
            if (!other.username.equalsIgnoreCase(username) && nickname.equalsIgnoreCase(other.nickname)) {
                throw new Failure(ERR_INVALID_INPUT, "The nickname " + nickname + " is taken.");
            }
        }
        require(username).nickname = nickname;
        return nickname;
    }

    public synchronized List<String> changeFavourites(String username, String action, List<String> games) throws Failure {
        Player player = require(username);
        if ("add".equals(action)) {
            player.favourites.addAll(games);
        } else if ("remove".equals(action)) {
            player.favourites.removeAll(games);
        } else {
            throw new Failure(ERR_INVALID_INPUT, "Unknown favourites action " + action);
        }
        return new ArrayList<>(player.favourites);
    }

    /**
     * Takes out the waiting messages of the given types: each is delivered once.
     */
    public synchronized List<WaitingMessage> takeWaitingMessages(String username, List<String> types) {
        List<WaitingMessage> taken = new ArrayList<>();
        Player player = player(username);
        if (player != null) {
            for (Iterator<WaitingMessage> i = player.waitingMessages.iterator(); i.hasNext(); ) {
                WaitingMessage message = i.next();
                boolean toasterWithLogin = "toaster".equals(message.type) && types.contains("login");
                if (types.contains(message.type) || toasterWithLogin) {
                    taken.add(message);
                    i.remove();
                }
            }
        }
        return taken;
    }

    public synchronized void addWaitingMessage(String username, WaitingMessage message) {
        require(username).waitingMessages.add(message);
    }

    public synchronized BonusDialog takeBonusDialog(String username, String dialogId) {
        Player player = player(username);
        return player == null ? null : player.bonusDialogs.remove(dialogId);
    }

    public synchronized BonusDialog bonusDialog(String username, String dialogId) {
        Player player = player(username);
        return player == null ? null : player.bonusDialogs.get(dialogId);
    }

    // ---- tokens and sessions ----

    public synchronized String issueTempToken(String username, String serviceType, String systemId) {
        String token = newToken("tt");
        tempTokens.put(token, new TempToken(token, require(username).username, serviceType, systemId,
                System.currentTimeMillis() + tokenTtlMillis));
        return token;
    }

    /**
     * A temporary token is good for one login, before it expires, by the player it was issued to
     * (a null user name takes the token's player).
     */
    public synchronized Player redeemTempToken(String token, String username) throws Failure {
        TempToken tempToken = token == null ? null : tempTokens.remove(token);
        if (tempToken == null) {
            throw new Failure(ERR_TOKEN_INVALID, "Unknown or already used token.");
        }
        if (tempToken.expiresAt < System.currentTimeMillis()) {
            throw new Failure(ERR_TOKEN_EXPIRED, "The token has expired.");
        }
        if (username != null && !username.isEmpty() && !username.equalsIgnoreCase(tempToken.username)) {
            throw new Failure(ERR_TOKEN_INVALID, "The token was issued to another player.");
        }
        return require(tempToken.username);
    }

    /**
     * The player of a temporary token of this service type that has not expired (it stays usable,
     * as the chat's token is for each message), or null.
     */
    public synchronized String tokenHolder(String token, String serviceType) {
        TempToken tempToken = token == null ? null : tempTokens.get(token);
        return tempToken == null || tempToken.expiresAt < System.currentTimeMillis()
                || !serviceType.equalsIgnoreCase(tempToken.serviceType) ? null : tempToken.username;
    }

    /**
     * A token this server issued, as an external token: a temporary token (used up) or a UMS
     * session token, of the named player when a name is given.
     */
    public synchronized Player playerOfIssuedToken(String token, String username) throws Failure {
        try {
            return redeemTempToken(token, username);
        } catch (Failure notTemporary) {
            Player player = umsSessionPlayer(token);
            if (username != null && !username.isEmpty() && !username.equalsIgnoreCase(player.username)) {
                throw notTemporary;
            }
            return player;
        }
    }

    /**
     * Makes every token of the player unusable: temporary tokens, UMS session tokens, PAS sessions.
     */
    public synchronized void expireTokens(String username) {
        tempTokens.values().removeIf(t -> t.username.equalsIgnoreCase(username));
        umsSessions.values().removeIf(u -> u.equalsIgnoreCase(username));
        pasSessions.values().removeIf(s -> s.username.equalsIgnoreCase(username));
    }

    public synchronized String openUmsSession(String username) {
        String token = newToken("ums");
        umsSessions.put(token, require(username).username);
        return token;
    }

    public synchronized Player umsSessionPlayer(String token) throws Failure {
        String username = token == null ? null : umsSessions.get(token);
        if (username == null) {
            throw new Failure(ERR_TOKEN_INVALID, "Unknown or closed session.");
        }
        return require(username);
    }

    public synchronized void closeUmsSession(String token) {
        umsSessions.remove(token);
    }

    /**
     * Records a UMS login and gives the time of the one before (epoch millis, 0 for none).
     */
    public synchronized long recordLogin(String username) {
        Player player = require(username);
        long previous = player.lastLogin;
        player.lastLogin = System.currentTimeMillis();
        return previous;
    }

    public synchronized PasSession openPasSession(Player player) {
        PasSession session = new PasSession(newToken("pas"), player.username);
        if (termsVersion != null && !termsVersion.equals(player.acceptedTerms)) {
            session.pendingTerms = termsVersion;
        }
        session.pendingPasswordChange = player.mustChangePassword;
        pasSessions.put(session.id, session);
        return session;
    }

    public synchronized PasSession pasSession(String id) throws Failure {
        PasSession session = id == null ? null : pasSessions.get(id);
        if (session == null) {
            throw new Failure(ERR_NOT_LOGGED_IN, "Not logged in.");
        }
        return session;
    }

    public synchronized void closePasSession(String id) {
        pasSessions.remove(id);
    }

    /**
     * The terms version reference the player still has to accept, or null.
     */
    public synchronized String termsToAccept(String username) {
        return termsVersion != null && !termsVersion.equals(require(username).acceptedTerms) ? termsVersion : null;
    }

    public synchronized void acceptTerms(String username, String reference) throws Failure {
        if (termsVersion == null || !termsVersion.equals(reference)) {
            throw new Failure(ERR_INVALID_INPUT, "Unknown terms version " + reference);
        }
        require(username).acceptedTerms = reference;
    }

    public synchronized void changePassword(String username, String oldPassword, String newPassword) throws Failure {
        checkPassword(username, oldPassword);
        if (newPassword == null || newPassword.length() < 4) {
            throw new Failure(ERR_INVALID_INPUT, "The new password is too short.");
        }
        Player player = require(username);
        player.password = newPassword;
        player.mustChangePassword = false;
    }

    // ---- settings that tests may change ----

    public synchronized String casinoName() {
        return casinoName;
    }

    public synchronized void setTermsVersion(String termsVersion) {
        this.termsVersion = emptyToNull(termsVersion);
    }

    public synchronized String termsVersion() {
        return termsVersion;
    }

    public synchronized void setTokenTtlSeconds(long seconds) {
        tokenTtlMillis = seconds * 1000L;
    }

    public synchronized String countryForIp(String ip) {
        String country = countryByIp.get(ip);
        return country != null ? country : defaultCountry;
    }

    public synchronized void setCountry(String ip, String country) {
        if (ip == null) {
            defaultCountry = country;
        } else {
            countryByIp.put(ip, country);
        }
    }

    public synchronized List<String> superDomains() {
        return new ArrayList<>(superDomains);
    }

    public synchronized Map<String, List<Long>> gameLimits() {
        return new LinkedHashMap<>(gameLimits);
    }

    public synchronized void setGameLimits(String gameGroup, List<Long> coinSizes) {
        gameLimits.put(gameGroup, new ArrayList<>(coinSizes));
    }

    public synchronized Map<String, Map<Long, Long>> jackpots() {
        Map<String, Map<Long, Long>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Long, Long>> entry : jackpots.entrySet()) {
            copy.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        }
        return copy;
    }

    public synchronized void setJackpot(String gameCode, long coinSize, long cents) {
        Map<Long, Long> levels = jackpots.get(gameCode);
        if (levels == null) {
            levels = new LinkedHashMap<>();
            jackpots.put(gameCode, levels);
        }
        levels.put(coinSize, cents);
    }

    public synchronized String urlOverride(String urlType) {
        return urlOverrides.get(urlType);
    }

    public synchronized boolean hasPage(String urlType) {
        return pages.contains(urlType);
    }

    public synchronized void setUrl(String urlType, String url) {
        urlOverrides.put(urlType, url);
    }

    // ---- what clients told the server ----

    public synchronized void record(String entry) {
        journal.add(entry);
    }

    /**
     * Requests that only report something (statistics, dialog answers, limits …), one line each.
     */
    public synchronized List<String> journal() {
        return Collections.unmodifiableList(new ArrayList<>(journal));
    }

    public synchronized int nextSequence() {
        return ++sequence;
    }

    // ---- helpers ----

    public Player require(String username) {
        Player player = player(username);
        if (player == null) {
            throw new IllegalArgumentException("No player " + username);
        }
        return player;
    }

    public static String format(long millis, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    /** Server time as the client parses it: "yyyy-MM-dd HH:mm:ss" in the local zone. */
    public static String serverTime() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
    }

    static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    private String newToken(String prefix) {
        return prefix + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private static String key(String username) {
        return username.toLowerCase(Locale.ROOT);
    }

    private static String emptyToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
