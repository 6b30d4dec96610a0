/*
 * Reads each client line as a JSON object and routes it by its numeric "ID" field through a
 * handler map, which the constructor fills before the accept thread starts. A missing ID counts as
 * -1, and an unknown ID or a line that is not an object is logged and dropped. Handlers answer
 * through Conn.send, which numbers each connection's replies under that connection's lock, and
 * they keep login, subscription and reality-check state in Conn fields alongside the shared
 * StandInState. One scheduler thread pings every connection at a fixed rate, closes any that miss
 * three pongs, and runs the delayed pushes (reality checks, login messages, the
 * no-more-connections notice). The favourites handlers are added by reflection only when their
 * classes load.
 */
package standin;

import com.bralevo.casino.common.types.authentication.notification.AcceptDialogInfo;
import com.bralevo.casino.common.types.game.common.error.GameSuitePendingFeaturesError;
import com.bralevo.casino.common.types.game.common.error.PlayerGameSuitInfoError;
import com.bralevo.casino.common.types.game.common.response.GameSuitePendingFeaturesInfo;
import com.bralevo.casino.common.types.game.common.response.PlayerGameSuitInfo;
import com.bralevo.casino.common.types.game.response.BonusDataFSB;
import com.bralevo.casino.common.types.game.response.BonusDetailsInfo;
import com.bralevo.casino.common.types.game.response.BrokenGamesListInfo;
import com.bralevo.casino.common.types.game.response.ExtendedGameAdvisorInfo;
import com.bralevo.casino.common.types.game.response.FreeSpinsBonusCoinsizeInfo;
import com.bralevo.casino.common.types.game.response.GameLimitsInfo;
import com.bralevo.casino.common.types.game.response.GetBonusesByContextInfo;
import com.bralevo.casino.common.types.game.response.GetUrlsResponseUrlWrapper;
import com.bralevo.casino.common.types.game.response.ItalyFunBonusGameListInfo;
import com.bralevo.casino.common.types.game.response.ItalyGameModeInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdateInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdates;
import com.bralevo.casino.common.types.game.response.TableBalanceInfo;
import com.bralevo.casino.common.types.game.response.TableMoneyTransactionInfo;
import com.bralevo.casino.common.types.game.response.UKRealityCheckResponsibleGamingError;
import com.bralevo.casino.common.types.game.response.UKRealityCheckResponsibleGamingInfo;
import com.bralevo.casino.common.types.game.response.UMSGetUrlsInfo;
import com.bralevo.casino.common.types.game.response.WaitingAlertData;
import com.bralevo.casino.common.types.game.response.WaitingDialogData;
import com.bralevo.casino.common.types.game.response.WaitingDialogMessageData;
import com.bralevo.casino.common.types.game.response.WaitingLoginData;
import com.bralevo.casino.common.types.game.response.WaitingMessagesInfo;
import com.bralevo.casino.common.types.game.response.WaitingToasterData;
import com.bralevo.casino.gateway.authentication.messages.AcceptDialogNotification;
import com.bralevo.casino.gateway.authentication.messages.AcceptDialogRequest;
import com.bralevo.casino.gateway.game.messages.BonusDetailRequest;
import com.bralevo.casino.gateway.game.messages.BonusDetailResponse;
import com.bralevo.casino.gateway.game.messages.BrokenGamesListRequest;
import com.bralevo.casino.gateway.game.messages.BrokenGamesListResponse;
import com.bralevo.casino.gateway.game.messages.ExtendedGameAdvisorRequest;
import com.bralevo.casino.gateway.game.messages.ExtendedGameAdvisorResponse;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeErrorResponse;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeRequest;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeResponse;
import com.bralevo.casino.gateway.game.messages.GameLimitsResponse;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextErrorResponse;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextRequest;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextResponse;
import com.bralevo.casino.gateway.game.messages.GetURLsRequest;
import com.bralevo.casino.gateway.game.messages.GetURLsResponse;
import com.bralevo.casino.gateway.game.messages.ItalyFunBonusGameModeRequest;
import com.bralevo.casino.gateway.game.messages.ItalyGameModeResponse;
import com.bralevo.casino.gateway.game.messages.ItlayFunBonusGameListNotification;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesNotification;
import com.bralevo.casino.gateway.game.messages.KillGameWindowSessionRequest;
import com.bralevo.casino.gateway.game.messages.ResponsibleGamingSessionTimeExtendRequest;
import com.bralevo.casino.gateway.game.messages.SetSessionLimitsRequest;
import com.bralevo.casino.gateway.game.messages.SubscribeJackpotUpdatesRequest;
import com.bralevo.casino.gateway.game.messages.TableBalanceResponse;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionErrorResponse;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionRequest;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionResponse;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingErrorResponse;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingRequest;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingResponse;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesRequest;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesResponse;
import com.bralevo.casino.gateway.game.messages.common.DialogSubmitFailureRequest;
import com.bralevo.casino.gateway.game.messages.common.DialogSubmitRequest;
import com.bralevo.casino.gateway.game.messages.common.GameSuitePendingFeaturesErrorResponse;
import com.bralevo.casino.gateway.game.messages.common.GameSuitePendingFeaturesRequest;
import com.bralevo.casino.gateway.game.messages.common.GameSuitePendingFeaturesResponse;
import com.bralevo.casino.gateway.game.messages.common.PlayerGameSuitInfoErrorResponse;
import com.bralevo.casino.gateway.game.messages.common.PlayerGameSuitInfoRequest;
import com.bralevo.casino.gateway.game.messages.common.PlayerGameSuitInfoResponse;
import com.bralevo.casino.gateway.game.messages.common.ServerTimeRequest;
import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameErrorResponse;
import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameRequest;
import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameResponse;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.ums.info.UMSLoginError;
import com.bralevo.core.client.ums.messages.GetBonusDetailsErrorResponse;
import com.bralevo.core.client.ums.messages.GetBonusDetailsRequest;
import com.bralevo.core.client.ums.messages.GetBonusDetailsResponse;
import com.bralevo.core.client.ums.messages.GetTemporaryAuthenticationTokenRequest;
import com.bralevo.core.client.ums.messages.SubmitDialogErrorResponse;
import com.bralevo.core.client.ums.messages.SubmitDialogRequest;
import com.bralevo.core.client.ums.messages.SubmitDialogResponse;
import com.bralevo.core.client.ums.messages.UMSGW_LoginByTokenRequest;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginErrorResponse;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.core.messages.api.IMessage;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.gateway.api.messages.NoMoreConnectionsNotification;
import com.bralevo.gateway.api.messages.PingMessage;
import com.bralevo.gateway.api.messages.PongMessage;
import com.bralevo.gateway.api.messages.ServerPingMessage;
import com.bralevo.gateway.protocols.json.GsonMessageSerializer;
import com.bralevo.middle.ums.message.GetIpInfoRequest;
import com.bralevo.middle.ums.message.GetIpInfoResponse;
import com.bralevo.middle.ums.message.GetPlayerInfoErrorResponse;
import com.bralevo.middle.ums.message.GetPlayerInfoResponse;
import com.bralevo.middle.ums.message.LiveServerTimeRequestMessage;
import com.bralevo.middle.ums.message.UmsLoginByTokenResponse;
import com.bralevo.middle.ums.message.data.GetIpInfoData;
import com.bralevo.middle.ums.message.data.GetPlayerInfoData;
import com.bralevo.middle.ums.message.data.PlayerInfo;
import com.bralevo.middle.ums.message.data.UmsLoginByTokenData;
import com.bralevo.system.common.types.api.error.BaseError;
import com.bralevo.system.common.types.api.security.authentication.GameDynamicBalanceChangeInfo;
import com.bralevo.system.common.types.api.security.authentication.LoginErrorInfo;
import com.bralevo.system.common.types.api.security.authentication.LoginTokenInfo;
import com.bralevo.system.common.types.api.security.authentication.NicknameInfo;
import com.bralevo.system.common.types.api.time.ServerTimeInfo;
import com.bralevo.system.common.types.galaxy.OGPMoneyInfo;
import com.bralevo.system.common.types.messages.MessagesEnum;
import com.bralevo.system.gateway.security.authentication.messages.GameDynamicBalanceChangeNotification;
import com.bralevo.system.gateway.security.authentication.messages.LoginErrorResponse;
import com.bralevo.system.gateway.security.authentication.messages.LoginRequest;
import com.bralevo.system.gateway.security.authentication.messages.LoginResponse;
import com.bralevo.system.gateway.security.authentication.messages.LogoutNotification;
import com.bralevo.system.gateway.security.authentication.messages.LogoutRequest;
import com.bralevo.system.gateway.security.authentication.messages.NicknameNotification;
import com.bralevo.system.gateway.security.authentication.messages.StatCollectRequest;
import com.bralevo.ums.common.types.DynamicBalanceInfo;
import com.bralevo.ums.common.types.authentication.response.DynamicBalancesInfo;
import com.bralevo.ums.common.types.authentication.response.GetPlayerLoginInfoInfo;
import com.bralevo.ums.common.types.authentication.response.LoginResponseInfo;
import com.bralevo.ums.common.types.authentication.response.TermsAndCondsNotificationInfo;
import com.bralevo.ums.common.types.sso.response.TemporaryAuthenticationTokenInfo;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_AcceptTermsAndCondsRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_DynamicBalancesNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetDynamicBalancesRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LoginByExternalTokenRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLoginRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLogoutNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSTermsAndCondsNotification;
import com.bralevo.ums.gateway.sso.messages.UMSGW_GetTemporaryAuthenticationTokenErrorResponse;
import com.bralevo.ums.gateway.sso.messages.UMSGW_GetTemporaryAuthenticationTokenResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.game.StandInBetRequest;
import standin.game.StandInBonusesRequest;

/**
 * Stand-in server for tests (not part of the app): the gateway "OGW". TCP on 127.0.0.1, one JSON
 * message per CRLF-terminated line both ways. Each request is answered from StandInState with the
 * project's own response classes, written by GsonMessageSerializer; the server also pings every
 * client (ServerPingMessage) and can push any message to a player's connections.
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=compile
 */
public class OgwServer {

    interface Handler {
        void handle(Conn conn, JsonObject request) throws Exception;
    }

    /**
     * One client connection: who is logged in on it and what it subscribed to.
     */
    public class Conn implements Runnable {
        final Socket socket;
        private final OutputStream out;
        private int umid;
        volatile String username;
        volatile String lastUsername;
        volatile String umsToken;
        volatile boolean casino;
        volatile String pendingTermsUser;
        volatile List<String> balanceTypes = Collections.emptyList();
        volatile boolean jackpots;
        volatile int missedPongs;
        volatile int clientPings;
        volatile int pongs;
        volatile String realityCheckDialog;
        volatile ScheduledFuture<?> realityCheck;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public String username() {
            return username;
        }

        public boolean isCasinoLoggedIn() {
            return casino;
        }

        public int missedPongs() {
            return missedPongs;
        }

        public int pongs() {
            return pongs;
        }

        public int clientPings() {
            return clientPings;
        }

        void send(ResponseMessage message) {
            synchronized (this) {
                message.setUmid(++umid);
                sendLine(serializer.serialize(message));
            }
        }

        synchronized void sendLine(String json) {
            try {
                out.write((json + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                server.log("OGW <- " + json);
            } catch (IOException e) {
                close();
            }
        }

        void login(String name) {
            username = name;
            lastUsername = name;
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        dispatch(this, line);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        void close() {
            connections.remove(this);
            if (realityCheck != null) {
                realityCheck.cancel(false);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private static final int MISSED_PONGS_TO_DROP = 3;

    private final StandInServer server;
    private final StandInState state;
    private final GsonMessageSerializer serializer = GsonMessageSerializer.getInstance();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final List<Conn> connections = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, daemon("standin-ogw-timer"));
    private final ServerSocket serverSocket;
    private final Thread acceptor;
    private Class<?> favouritesPackageAnchor;
    private final Set<String> noMoreConnectionsSent = ConcurrentHashMap.newKeySet();

    OgwServer(StandInServer server, StandInState state, int port, int pingSeconds) throws IOException {
        this.server = server;
        this.state = state;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        registerHandlers();
        acceptor = daemon("standin-ogw").newThread(this::acceptLoop);
        acceptor.start();
        if (pingSeconds > 0) {
            scheduler.scheduleAtFixedRate(this::pingAll, pingSeconds, pingSeconds, TimeUnit.SECONDS);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public List<Conn> connections() {
        return new ArrayList<>(connections);
    }

    void stop() {
        scheduler.shutdownNow();
        try {
            serverSocket.close();
            acceptor.join(); // the port is free once its thread has left accept
        } catch (IOException ignored) {
            // already closed
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Conn conn : connections) {
            conn.close();
        }
    }

    /**
     * Sends the message to every connection of the player (all connections for a null username);
     * gives the number of connections reached.
     */
    public int push(String username, ResponseMessage message) {
        int count = 0;
        for (Conn conn : connections) {
            if (username == null || username.equalsIgnoreCase(conn.username)) {
                conn.send(message);
                count++;
            }
        }
        return count;
    }

    /**
     * Sends the player's subscribed balances (window session) and game balance to each of the
     * player's connections.
     */
    public void pushBalances(String username) {
        for (Conn conn : connections) {
            if (username.equalsIgnoreCase(conn.username)) {
                StandInState.Player player = state.require(username);
                if (!conn.balanceTypes.isEmpty()) {
                    conn.send(balances(player, conn.balanceTypes));
                }
                if (conn.casino) {
                    conn.send(gameBalance(player));
                }
            }
        }
    }

    /**
     * Ends the player's sessions on the server side and tells the clients: LogoutNotification for
     * casino logins, UMSGW_UMSLogoutNotification for UMS logins.
     */
    public void logout(String username) {
        for (Conn conn : connections) {
            if (username.equalsIgnoreCase(conn.username)) {
                if (conn.casino) {
                    conn.casino = false;
                    conn.send(new LogoutNotification());
                }
                if (conn.umsToken != null) {
                    state.closeUmsSession(conn.umsToken);
                    conn.umsToken = null;
                    conn.send(new UMSGW_UMSLogoutNotification());
                }
                conn.username = null;
            }
        }
    }

    public void pushJackpots() {
        for (Conn conn : connections) {
            if (conn.jackpots) {
                conn.send(jackpotUpdates());
            }
        }
    }

    public void pushBonusDialog(String username, StandInState.BonusDialog dialog) {
        AcceptDialogNotification notification = StandInServer.data(new AcceptDialogNotification(),
                StandInServer.make(AcceptDialogInfo.class, "dialogID", dialog.id, "parameters", Arrays.asList(
                        dialog.message, dialog.id, dialog.needsConfirmation ? "0" : "1", dialog.gameCodes.isEmpty() ? "0" : "1")));
        push(username, notification);
    }

    public void triggerRealityCheck(String username) {
        for (Conn conn : connections) {
            if (conn.casino && username.equalsIgnoreCase(conn.username)) {
                sendRealityCheck(conn);
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Conn conn = new Conn(socket);
                connections.add(conn);
                server.log("OGW client connected from " + socket.getRemoteSocketAddress());
                daemon("standin-ogw-client").newThread(conn).start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    server.log("OGW accept failed: " + e);
                }
            }
        }
    }

    private void pingAll() {
        for (Conn conn : connections) {
            if (conn.missedPongs >= MISSED_PONGS_TO_DROP) {
                server.log("OGW dropping a client that missed " + conn.missedPongs + " pings");
                conn.close();
            } else {
                conn.missedPongs++;
                conn.send(new ServerPingMessage());
            }
        }
    }

    private void dispatch(Conn conn, String line) {
        server.log("OGW -> " + line);
        JsonObject request;
        try {
            request = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            server.log("OGW: not a JSON object: " + line);
            return;
        }
        int id = request.has("ID") ? request.get("ID").getAsInt() : -1;
        Handler handler = handlers.get(id);
        if (handler == null) {
            server.log("OGW: no handler for message id " + id);
            return;
        }
        try {
            handler.handle(conn, request);
        } catch (Exception e) {
            server.log("OGW: message " + id + " failed: " + e);
            e.printStackTrace();
        }
    }

    private void registerHandlers() {
        handlers.put(PingMessage.ID, (c, r) -> c.clientPings++);
        handlers.put(PongMessage.ID, (c, r) -> {
            c.missedPongs = 0;
            c.pongs++;
        });

        handlers.put(UMSGW_UMSLoginRequest.ID, this::umsLoginWithPassword);
        handlers.put(UMSGW_LoginByTokenRequest.ID, this::umsLoginByToken);
        handlers.put(UMSGW_LoginByExternalTokenRequest.ID, this::umsLoginByExternalToken);
        handlers.put(UMSGW_AcceptTermsAndCondsRequest.ID, this::acceptTerms);
        handlers.put(UMSGW_LogoutRequest.ID, this::umsLogout);
        handlers.put(UMSGW_ForgotUsernameRequest.ID, this::forgotUsername);
        handlers.put(UMSGW_GetPlayerLoginInfoRequest.ID, this::playerLoginInfo);
        handlers.put(UMSGW_StartWindowSessionRequest.ID, this::startWindowSession);
        handlers.put(UMSGW_GetDynamicBalancesRequest.ID, this::dynamicBalances);
        handlers.put(SubmitDialogRequest.ID, this::submitDialog);
        handlers.put(GetBonusDetailsRequest.ID, this::umsBonusDetails);
        handlers.put(GetTemporaryAuthenticationTokenRequest.ID, this::temporaryToken);
        handlers.put(MessagesEnum.UMSGW_UMSGetPlayerInfoRequest.getId(), this::playerInfo);
        handlers.put(GetIpInfoRequest.ID, (c, r) -> c.send(StandInServer.data(new GetIpInfoResponse(),
                new GetIpInfoData(state.countryForIp(c.socket.getInetAddress().getHostAddress())))));

        handlers.put(LoginRequest.ID, this::casinoLogin);
        handlers.put(LogoutRequest.ID, this::casinoLogout);
        handlers.put(StatCollectRequest.ID, (c, r) -> state.record("stats " + c.username + " " + r));
        handlers.put(new LiveServerTimeRequestMessage().getId(), (c, r) -> c.send(StandInServer.make(
                com.bralevo.system.gateway.security.authentication.messages.ServerTimeResponse.class,
                "serverTimeInfo", serverTimeInfo())));
        handlers.put(ServerTimeRequest.ID, (c, r) -> c.send(StandInServer.make(
                com.bralevo.casino.gateway.game.messages.common.ServerTimeResponse.class,
                "serverTimeInfo", serverTimeInfo())));

        handlers.put(GetURLsRequest.ID, this::urls);
        handlers.put(WaitingMessagesRequest.ID, this::waitingMessages);
        handlers.put(BonusDetailRequest.ID, this::casinoBonusDetails);
        handlers.put(AcceptDialogRequest.ID, this::acceptDialog);
        handlers.put(ExtendedGameAdvisorRequest.ID, this::gameAdvisor);
        handlers.put(BrokenGamesListRequest.ID, this::brokenGames);
        handlers.put(KillGameWindowSessionRequest.ID, this::killWindowSession);
        handlers.put(SubscribeJackpotUpdatesRequest.ID, (c, r) -> {
            c.jackpots = true;
            c.send(jackpotUpdates());
        });
        handlers.put(SetSessionLimitsRequest.ID, this::sessionLimits);
        handlers.put(ResponsibleGamingSessionTimeExtendRequest.ID, this::sessionTimeExtend);
        handlers.put(TableMoneyTransactionRequest.ID, this::tableMoneyTransaction);
        GameRounds rounds = new GameRounds(state, this, server.setting("spin.results", "0"), server.setting("regulation", ""));
        handlers.put(StandInBetRequest.ID, rounds::bet);
        handlers.put(StandInBonusesRequest.ID, (c, r) -> {
            rounds.bonuses(c, r);
            noMoreConnectionsLater(c);
            // player.<name>.messages.ingame.seconds: the player's bonus dialog, pop-up and toaster that long after the game first asks
            StandInState.Player player = c.username == null ? null : state.player(c.username);
            if (player != null && player.messagesInGameSeconds != null) {
                String username = c.username;
                scheduler.schedule(() -> server.sendLoginMessages(username), player.messagesInGameSeconds, TimeUnit.SECONDS);
            }
        });
        handlers.put(GetBonusesByContextRequest.ID, this::bonusesByContext);
        handlers.put(FreeSpinsBonusCoinsizeRequest.ID, this::freeSpinsCoinSizes);
        handlers.put(ItalyFunBonusGameModeRequest.ID, this::italyGameMode);
        handlers.put(UpdateNicknameRequest.ID, this::updateNickname);
        handlers.put(UKRealityCheckResponsibleGamingRequest.ID, this::realityCheckAnswer);
        handlers.put(PlayerGameSuitInfoRequest.ID, this::gameSuitInfo);
        handlers.put(GameSuitePendingFeaturesRequest.ID, this::pendingFeatures);
        handlers.put(DialogSubmitRequest.ID, (c, r) -> dialogSubmit(c, str(r, "dialogSubmitJson"), "dialogSubmit"));
        handlers.put(DialogSubmitFailureRequest.ID, (c, r) -> dialogSubmit(c, str(r, "dialogSubmitFailureJson"), "dialogSubmitFailure"));

        registerFavourites();
    }

    // ---- UMS ----

    private void umsLoginWithPassword(Conn conn, JsonObject request) {
        try {
            finishUmsLogin(conn, state.checkPassword(str(request, "userName"), str(request, "password")));
        } catch (StandInState.Failure failure) {
            conn.send(umsLoginError(failure));
        }
    }

    private void umsLoginByToken(Conn conn, JsonObject request) {
        try {
            finishUmsLogin(conn, state.redeemTempToken(str(request, "sessionToken"), str(request, "userName")));
        } catch (StandInState.Failure failure) {
            conn.send(umsLoginError(failure));
        }
    }

    /**
     * An external token is one this server issued: a temporary token or a UMS session token.
     */
    private void umsLoginByExternalToken(Conn conn, JsonObject request) {
        try {
            StandInState.Player player = state.playerOfIssuedToken(str(request, "externalToken"), str(request, "userName"));
            String terms = state.termsToAccept(player.username);
            if (terms != null) {
                finishUmsLogin(conn, player);
                return;
            }
            String token = state.openUmsSession(player.username);
            state.recordLogin(player.username);
            conn.login(player.username);
            conn.umsToken = token;
            conn.send(StandInServer.data(new UMSGW_UMSLoginResponse(), StandInServer.make(LoginResponseInfo.class,
                    "sessionToken", token, "username", player.username, "currencyCode", player.currency)));
        } catch (StandInState.Failure failure) {
            conn.send(umsLoginError(failure));
        }
    }

    /**
     * A player with terms to accept gets the terms notification and stays half logged in until
     * UMSGW_AcceptTermsAndCondsRequest.
     */
    private void finishUmsLogin(Conn conn, StandInState.Player player) {
        String terms = state.termsToAccept(player.username);
        if (terms != null) {
            conn.pendingTermsUser = player.username;
            conn.send(StandInServer.data(new UMSGW_UMSTermsAndCondsNotification(),
                    StandInServer.make(TermsAndCondsNotificationInfo.class,
                            "tcVersionUrl", server.pageUrl("terms", "version=" + StandInServer.encode(terms)), "termVersionReference", terms)));
            return;
        }
        conn.pendingTermsUser = null;
        String token = state.openUmsSession(player.username);
        long previous = state.recordLogin(player.username);
        conn.login(player.username);
        conn.umsToken = token;
        String previousLogin = previous == 0 ? null
                : StandInState.format(previous, "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getTimeZone("UTC"));
        conn.send(StandInServer.data(new UmsLoginByTokenResponse(), new UmsLoginByTokenData(token, null, previousLogin,
                player.username, playerCode(player), player.currency, true)));
    }

    private void acceptTerms(Conn conn, JsonObject request) {
        try {
            if (conn.pendingTermsUser == null) {
                throw new StandInState.Failure(StandInState.ERR_NOT_LOGGED_IN, "No login waits for terms.");
            }
            if (!bool(request, "accept")) {
                throw new StandInState.Failure(StandInState.ERR_INVALID_INPUT, "The terms were declined.");
            }
            state.acceptTerms(conn.pendingTermsUser, str(request, "termVersionReference"));
            finishUmsLogin(conn, state.require(conn.pendingTermsUser));
        } catch (StandInState.Failure failure) {
            conn.send(umsLoginError(failure));
        }
    }

    private void umsLogout(Conn conn, JsonObject request) {
        if (conn.umsToken == null) {
            conn.send(error(new UMSGW_LogoutErrorResponse(), notLoggedIn()));
            return;
        }
        state.closeUmsSession(conn.umsToken);
        conn.umsToken = null;
        conn.balanceTypes = Collections.emptyList();
        if (!conn.casino) {
            conn.username = null;
        }
        conn.send(new UMSGW_LogoutResponse());
    }

    private void forgotUsername(Conn conn, JsonObject request) {
        StandInState.Player player = state.findByEmailAndBirthDate(str(request, "email"), str(request, "birthDate"));
        if (player == null) {
            conn.send(error(new UMSGW_ForgotUsernameErrorResponse(), new StandInState.Failure(StandInState.ERR_NOT_FOUND,
                    "No player with this e-mail address and date of birth.")));
            return;
        }
        state.record("forgotUsername " + player.username + " " + player.email);
        conn.send(new UMSGW_ForgotUsernameResponse());
    }

    private void playerLoginInfo(Conn conn, JsonObject request) {
        if (conn.umsToken == null) {
            conn.send(error(new UMSGW_GetPlayerLoginInfoErrorResponse(), notLoggedIn()));
            return;
        }
        conn.send(StandInServer.data(new UMSGW_GetPlayerLoginInfoResponse(), new GetPlayerLoginInfoInfo()));
    }

    private void startWindowSession(Conn conn, JsonObject request) {
        if (conn.umsToken == null) {
            conn.send(error(new UMSGW_StartWindowSessionErrorResponse(), notLoggedIn()));
            return;
        }
        conn.balanceTypes = strings(request, "subBalanceTypes");
        state.record("windowSession " + conn.username + " " + str(request, "sessionId") + " " + str(request, "name"));
        conn.send(new UMSGW_StartWindowSessionResponse());
        if (!conn.balanceTypes.isEmpty()) {
            conn.send(balances(state.require(conn.username), conn.balanceTypes));
        }
        // A moment later, as a server's own messages come: the app registers its dialog handlers
        // only once it has read the session's answer.
        String username = conn.username;
        StandInState.Player player = state.player(username);
        if (player == null || player.messagesInGameSeconds == null) {
            scheduler.schedule(() -> server.sendLoginMessages(username), 1, TimeUnit.SECONDS);
        }
    }

    private void dynamicBalances(Conn conn, JsonObject request) {
        if (conn.username == null) {
            server.log("OGW: balances asked for without a login");
            return;
        }
        conn.send(balances(state.require(conn.username), strings(request, "balanceTypes")));
    }

    private void submitDialog(Conn conn, JsonObject request) {
        StandInState.BonusDialog dialog = state.takeBonusDialog(conn.username, str(request, "bonusIdentifier"));
        if (dialog == null) {
            conn.send(error(new SubmitDialogErrorResponse(), new StandInState.Failure(StandInState.ERR_NOT_FOUND,
                    "No open dialog " + str(request, "bonusIdentifier"))));
            return;
        }
        state.record("bonusDialog " + conn.username + " " + dialog.id + " accept=" + bool(request, "accept"));
        conn.send(new SubmitDialogResponse());
    }

    private void umsBonusDetails(Conn conn, JsonObject request) {
        StandInState.BonusDialog dialog = state.bonusDialog(conn.username, str(request, "remoteBonusId"));
        if (dialog == null) {
            conn.send(error(new GetBonusDetailsErrorResponse(), new StandInState.Failure(StandInState.ERR_NOT_FOUND,
                    "No bonus " + str(request, "remoteBonusId"))));
            return;
        }
        conn.send(StandInServer.data(new GetBonusDetailsResponse(), bonusDetails(dialog)));
    }

    private void temporaryToken(Conn conn, JsonObject request) {
        try {
            StandInState.Player player = state.umsSessionPlayer(str(request, "sessionToken"));
            String token = state.issueTempToken(player.username, str(request, "serviceType"), str(request, "systemId"));
            conn.send(StandInServer.data(new UMSGW_GetTemporaryAuthenticationTokenResponse(),
                    StandInServer.make(TemporaryAuthenticationTokenInfo.class, "token", token)));
        } catch (StandInState.Failure failure) {
            conn.send(error(new UMSGW_GetTemporaryAuthenticationTokenErrorResponse(), failure));
        }
    }

    /**
     * "marked" requests get only the requested player data codes, "all" requests every field.
     */
    private void playerInfo(Conn conn, JsonObject request) {
        if (conn.username == null) {
            conn.send(error(new GetPlayerInfoErrorResponse(), notLoggedIn()));
            return;
        }
        StandInState.Player p = state.require(conn.username);
        List<String> codes = strings(request, "requestedPlayerData");
        boolean all = "all".equals(str(request, "requestType"));
        Map<PlayerInfo, String> v = new HashMap<>();
        for (PlayerInfo info : PlayerInfo.values()) {
            if (all || codes.contains(String.valueOf(info.getCode()))) {
                v.put(info, "");
            }
        }
        conn.send(StandInServer.data(new GetPlayerInfoResponse(), new GetPlayerInfoData(
                StandInState.serverTime(), null, null,
                pick(v, PlayerInfo.CASINO_NAME, state.casinoName()), pick(v, PlayerInfo.USER_NAME, p.username),
                pick(v, PlayerInfo.BIRTH_DATE, p.birthDate), pick(v, PlayerInfo.CITY, p.city),
                pick(v, PlayerInfo.COUNTRY_CODE, p.countryCode), pick(v, PlayerInfo.CURRENCY, p.currency),
                pick(v, PlayerInfo.TITLE, null), pick(v, PlayerInfo.FIRST_NAME, p.firstName),
                pick(v, PlayerInfo.LAST_NAME, p.lastName), pick(v, PlayerInfo.NO_BONUS, "0"), pick(v, PlayerInfo.SEX, null),
                pick(v, PlayerInfo.ACTIVE_ID_TOKEN, p.activeIdToken), pick(v, PlayerInfo.VIP_LEVEL, p.vipLevel),
                pick(v, PlayerInfo.WANT_MAIL, "1"), pick(v, PlayerInfo.ADVERTISER, null),
                pick(v, PlayerInfo.CLIENT_TYPE, null), pick(v, PlayerInfo.SIGNUP_DATE, p.signupDate),
                pick(v, PlayerInfo.FROZEN, "0"), pick(v, PlayerInfo.SUSPENDED, "0"), pick(v, PlayerInfo.BANNER_ID, null),
                v.containsKey(PlayerInfo.IS_INTERNAL_PLAYER) ? 0 : null, pick(v, PlayerInfo.LANGUAGE, p.language),
                pick(v, PlayerInfo.MARK_EMAIL_VERIFIED, p.email != null ? "1" : "0"),
                pick(v, PlayerInfo.TC_VERSION, p.acceptedTerms), pick(v, PlayerInfo.CUSTOM01, null),
                pick(v, PlayerInfo.CUSTOM02, null), pick(v, PlayerInfo.CUSTOM03, null), pick(v, PlayerInfo.CUSTOM04, null),
                pick(v, PlayerInfo.CUSTOM05, null), pick(v, PlayerInfo.CUSTOM06, null), pick(v, PlayerInfo.CUSTOM07, null),
                pick(v, PlayerInfo.CUSTOM08, null))));
    }

    // ---- casino ----

    /**
     * After the LoginResponse the client gets its game balance, nickname and the game limits of
     * every configured game group.
     */
    private void casinoLogin(Conn conn, JsonObject request) {
        StandInState.Player player;
        try {
            player = state.redeemTempToken(str(request, "token"), str(request, "userName"));
        } catch (StandInState.Failure failure) {
            conn.send(StandInServer.make(LoginErrorResponse.class, "error",
                    StandInServer.make(LoginErrorInfo.class, "errorCode", failure.code, "message", failure.getMessage())));
            return;
        }
        conn.login(player.username);
        conn.casino = true;
        String secretKey = "sk-" + state.nextSequence() + "-" + Long.toHexString(System.nanoTime());
        conn.send(StandInServer.make(LoginResponse.class, "token", StandInServer.make(LoginTokenInfo.class,
                "secretKey", secretKey, "currency", player.currency, "loginTime", StandInState.serverTime())));
        conn.send(gameBalance(player));
        conn.send(StandInServer.make(NicknameNotification.class, "nicknameInfo",
                StandInServer.make(NicknameInfo.class, "nickname", player.nickname == null ? "" : player.nickname)));
        for (Map.Entry<String, List<Long>> limits : state.gameLimits().entrySet()) {
            conn.send(StandInServer.data(new GameLimitsResponse(), StandInServer.make(GameLimitsInfo.class,
                    "gameGroup", limits.getKey(), "coinSizes", limits.getValue())));
        }
        List<String> funBonusGames = StandInState.split(server.setting("it.funbonus.games", ""));
        if ("it".equals(server.setting("regulation", "")) && !funBonusGames.isEmpty()) {
            ArrayList<String> params = new ArrayList<>();
            for (Map.Entry<String, List<Long>> limits : state.gameLimits().entrySet()) {
                params.add(limits.getKey());
                params.add(funBonusGames.contains(limits.getKey()) ? "2" : "1");
            }
            for (String game : funBonusGames) {
                if (!params.contains(game)) {
                    params.add(game);
                    params.add("2");
                }
            }
            conn.send(StandInServer.data(new ItlayFunBonusGameListNotification(), StandInServer.make(ItalyFunBonusGameListInfo.class, "params", params)));
        }
        scheduleRealityCheck(conn, player);
    }

    private void casinoLogout(Conn conn, JsonObject request) {
        state.record("casinoLogout " + conn.username + " type=" + str(request, "logoutType"));
        conn.casino = false;
        if (conn.realityCheck != null) {
            conn.realityCheck.cancel(false);
        }
        if (conn.umsToken == null) {
            conn.username = null;
        }
    }

    private void urls(Conn conn, JsonObject request) {
        List<String> types = strings(request, "urlTypes");
        List<GetUrlsResponseUrlWrapper> list = new ArrayList<>();
        for (String type : types) {
            String override = state.urlOverride(type);
            if (override == null && !state.hasPage(type)) {
                continue;
            }
            String language = str(request, "languageCode");
            String url = override != null ? override
                    : server.pageUrl(type, language == null ? null : "lang=" + StandInServer.encode(language));
            if (override == null && type.matches("deposit|cashier|account|myaccount")) {
                // the player's own pages know the player: the app puts the user name in
                url += (url.contains("?") ? "&" : "?") + "user={username}";
            }
            list.add(new GetUrlsResponseUrlWrapper(type, url, 1));
        }
        UMSGetUrlsInfo info = new UMSGetUrlsInfo();
        info.setUrlList(list);
        conn.send(StandInServer.data(new GetURLsResponse(), info));
    }

    /**
     * Messages of the player logged in on this connection, or of the one who logged in last (the
     * logout types are asked for after logout).
     */
    private void waitingMessages(Conn conn, JsonObject request) {
        String username = conn.username != null ? conn.username : conn.lastUsername;
        List<WaitingLoginData> logins = new ArrayList<>();
        List<WaitingAlertData> alerts = new ArrayList<>();
        List<WaitingDialogMessageData> dialogMessages = new ArrayList<>();
        List<WaitingDialogData> dialogs = new ArrayList<>();
        List<WaitingToasterData> toasters = new ArrayList<>();
        for (StandInState.WaitingMessage m : state.takeWaitingMessages(username, strings(request, "messageTypes"))) {
            switch (m.type) {
                case "login":
                    logins.add(StandInServer.make(WaitingLoginData.class, "templateId", m.id, "message", m.text, "type", m.displayType));
                    break;
                case "alert":
                    alerts.add(StandInServer.make(WaitingAlertData.class, "messageId", m.id, "message", m.text, "displayType", m.displayType));
                    break;
                case "bonus":
                    dialogs.add(StandInServer.make(WaitingDialogData.class, "dialogId", m.id, "dialogType", m.displayType,
                            "extraParams", Arrays.asList(m.id, m.text)));
                    break;
                case "toaster":
                    toasters.add(StandInServer.make(WaitingToasterData.class, "toasterInfoJson", m.text));
                    break;
                default:
                    dialogMessages.add(StandInServer.make(WaitingDialogMessageData.class, "messageId", m.id, "message", m.text,
                            "displayType", m.displayType));
                    break;
            }
        }
        conn.send(StandInServer.data(new WaitingMessagesResponse(), StandInServer.make(WaitingMessagesInfo.class,
                "waitingLogins", logins, "waitingAlerts", alerts, "waitingDialogMessages", dialogMessages,
                "waitingDialogs", dialogs, "waitingToasterMessages", toasters)));
    }

    private void casinoBonusDetails(Conn conn, JsonObject request) {
        StandInState.BonusDialog dialog = state.bonusDialog(conn.username, str(request, "remoteBonusId"));
        conn.send(StandInServer.data(new BonusDetailResponse(),
                dialog != null ? bonusDetails(dialog) : new BonusDetailsInfo()));
    }

    private void acceptDialog(Conn conn, JsonObject request) {
        StandInState.BonusDialog dialog = state.takeBonusDialog(conn.username, str(request, "dialogID"));
        state.record("acceptDialog " + conn.username + " " + str(request, "dialogID") + " input=" + str(request, "userInput")
                + (dialog == null ? " (no such dialog)" : ""));
    }

    /**
     * Three tabs: the games of the catalogue that share a category with the game, the player's
     * other favourite games, and the game's info page on this server.
     */
    private void gameAdvisor(Conn conn, JsonObject request) throws IOException {
        String gameCode = str(request, "gameCode");
        JsonArray similarGames = new JsonArray();
        for (String id : server.games().similarGames(gameCode)) {
            JsonObject game = new JsonObject();
            game.addProperty("id", id);
            similarGames.add(game);
        }
        JsonObject similar = new JsonObject();
        similar.addProperty("id", "similarGames");
        similar.addProperty("name", "Similar Games");
        similar.add("games", similarGames);
        JsonArray games = new JsonArray();
        StandInState.Player player = state.player(conn.username);
        if (player != null) {
            synchronized (state) {
                for (String favourite : player.favourites) {
                    if (!favourite.equals(gameCode)) {
                        JsonObject game = new JsonObject();
                        game.addProperty("id", favourite);
                        games.add(game);
                    }
                }
            }
        }
        JsonObject favourites = new JsonObject();
        favourites.addProperty("id", "favourites");
        favourites.addProperty("name", "Favourites");
        favourites.add("games", games);
        JsonObject info = new JsonObject();
        info.addProperty("id", "info");
        info.addProperty("name", "Info");
        info.addProperty("url", server.pageUrl("gameinfo", "game=" + gameCode));
        JsonArray tabs = new JsonArray();
        tabs.add(similar);
        tabs.add(favourites);
        tabs.add(info);
        JsonObject advisor = new JsonObject();
        advisor.add("tabs", tabs);
        conn.send(StandInServer.data(new ExtendedGameAdvisorResponse(),
                StandInServer.make(ExtendedGameAdvisorInfo.class, "advisorTabs", advisor.toString())));
    }

    private void brokenGames(Conn conn, JsonObject request) {
        StandInState.Player player = state.player(conn.username);
        List<String> games = new ArrayList<>();
        if (player != null) {
            synchronized (state) {
                games.addAll(player.brokenGames);
            }
        }
        conn.send(StandInServer.data(new BrokenGamesListResponse(),
                StandInServer.make(BrokenGamesListInfo.class, "brokenGames", games)));
    }

    private void killWindowSession(Conn conn, JsonObject request) {
        StandInState.Player player = state.player(conn.username);
        if (player != null) {
            synchronized (state) {
                player.brokenGames.remove(str(request, "gameCode"));
            }
        }
        state.record("killWindowSession " + conn.username + " " + str(request, "gameCode") + " " + str(request, "windowId"));
    }

    private void sessionLimits(Conn conn, JsonObject request) {
        StandInState.Player player = state.player(conn.username);
        if (player != null) {
            synchronized (state) {
                player.sessionDurationLimit = request.has("durationLimit") ? request.get("durationLimit").getAsInt() : null;
                player.sessionLossLimit = request.has("lossLimit") ? request.get("lossLimit").getAsLong() : null;
            }
        }
        state.record("sessionLimits " + conn.username + " " + request);
    }

    private void sessionTimeExtend(Conn conn, JsonObject request) {
        StandInState.Player player = state.player(conn.username);
        int minutes = request.has("extensionMinutes") ? request.get("extensionMinutes").getAsInt() : 0;
        if (player != null && player.sessionDurationLimit != null) {
            synchronized (state) {
                player.sessionDurationLimit += minutes;
            }
        }
        state.record("sessionTimeExtend " + conn.username + " " + minutes);
    }

    private void tableMoneyTransaction(Conn conn, JsonObject request) {
        try {
            StandInState.Player player = loggedIn(conn);
            long table = state.transferToTable(player.username, request.get("amount").getAsLong());
            conn.send(StandInServer.data(new TableMoneyTransactionResponse(), StandInServer.make(
                    TableMoneyTransactionInfo.class, "lastRopCode", "ROP" + state.nextSequence())));
            conn.send(StandInServer.data(new TableBalanceResponse(), StandInServer.make(TableBalanceInfo.class,
                    "balance", table, "freeSpinsCount", player.freeSpins)));
            pushBalances(player.username);
        } catch (StandInState.Failure failure) {
            conn.send(error(new TableMoneyTransactionErrorResponse(), failure));
        }
    }

    private void bonusesByContext(Conn conn, JsonObject request) {
        try {
            StandInState.Player player = loggedIn(conn);
            conn.send(StandInServer.data(new GetBonusesByContextResponse(), StandInServer.make(GetBonusesByContextInfo.class,
                    "fsbBalance", player.freeSpins, "funBalance", player.funBalance,
                    "monetaryBalance", player.totalCents() / 100.0)));
        } catch (StandInState.Failure failure) {
            conn.send(error(new GetBonusesByContextErrorResponse(), failure));
        }
    }

    private void freeSpinsCoinSizes(Conn conn, JsonObject request) {
        try {
            StandInState.Player player = loggedIn(conn);
            conn.send(StandInServer.data(new FreeSpinsBonusCoinsizeResponse(), StandInServer.make(
                    FreeSpinsBonusCoinsizeInfo.class, "fsbCoinsize", new ArrayList<>(player.freeSpinCoinSizes))));
        } catch (StandInState.Failure failure) {
            conn.send(error(new FreeSpinsBonusCoinsizeErrorResponse(), failure));
        }
    }

    private void italyGameMode(Conn conn, JsonObject request) {
        int mode = request.has("gameMode") ? request.get("gameMode").getAsInt() : 0;
        StandInState.Player player = state.player(conn.username);
        if (player != null) {
            player.gameMode = mode;
        }
        conn.send(StandInServer.data(new ItalyGameModeResponse(), StandInServer.make(ItalyGameModeInfo.class, "gameCode", mode)));
    }

    private void updateNickname(Conn conn, JsonObject request) {
        try {
            String nickname = state.changeNickname(loggedIn(conn).username, str(request, "nickname"));
            conn.send(new UpdateNicknameResponse());
            push(conn.username, StandInServer.make(NicknameNotification.class, "nicknameInfo",
                    StandInServer.make(NicknameInfo.class, "nickname", nickname)));
        } catch (StandInState.Failure failure) {
            conn.send(error(new UpdateNicknameErrorResponse(), failure));
        }
    }

    /**
     * Setting nomoreconnections.seconds: that long after a player's game first asks the gateway
     * (the stand-in game's bonus request once it has loaded), the gateway tells that connection it
     * takes no more connections (NoMoreConnectionsNotification), once per player; the client
     * connects anew.
     */
    private void noMoreConnectionsLater(Conn conn) {
        String seconds = server.setting("nomoreconnections.seconds", "").trim();
        String username = conn.username;
        if (!seconds.isEmpty() && username != null && noMoreConnectionsSent.add(username.toLowerCase())) {
            scheduler.schedule(() -> {
                state.record("noMoreConnections " + username);
                conn.send(new NoMoreConnectionsNotification());
            }, Long.parseLong(seconds), TimeUnit.SECONDS);
        }
    }

    private void scheduleRealityCheck(Conn conn, StandInState.Player player) {
        if (conn.realityCheck != null) {
            conn.realityCheck.cancel(false);
        }
        if (player.realityCheckMinutes > 0) {
            conn.realityCheck = scheduler.schedule(() -> sendRealityCheck(conn), player.realityCheckMinutes, TimeUnit.MINUTES);
        }
    }

    private void sendRealityCheck(Conn conn) {
        String dialogId = "rc-" + state.nextSequence();
        conn.realityCheckDialog = dialogId;
        StandInState.Player player = state.player(conn.username);
        int minutes = player != null ? player.realityCheckMinutes : 0;
        conn.send(StandInServer.data(new UKRealityCheckResponsibleGamingResponse(), StandInServer.make(
                UKRealityCheckResponsibleGamingInfo.class, "dialogId", dialogId,
                "message", "You have been playing for " + minutes + " minutes.")));
    }

    /**
     * "reset" starts the next reality check period, "stopgaming" ends the casino session.
     */
    private void realityCheckAnswer(Conn conn, JsonObject request) {
        String dialogId = str(request, "dialogId");
        String input = str(request, "input");
        if (dialogId == null || !dialogId.equals(conn.realityCheckDialog)) {
            conn.send(StandInServer.data(new UKRealityCheckResponsibleGamingErrorResponse(), StandInServer.fill(
                    new UKRealityCheckResponsibleGamingError(StandInState.ERR_NOT_FOUND), "errorMessage",
                    "No open reality check " + dialogId, "dialogId", dialogId, "message", "No open reality check.")));
            return;
        }
        conn.realityCheckDialog = null;
        state.record("realityCheck " + conn.username + " " + dialogId + " " + input);
        if ("stopgaming".equals(input)) {
            conn.casino = false;
        } else {
            StandInState.Player player = state.player(conn.username);
            if (player != null) {
                scheduleRealityCheck(conn, player);
            }
        }
    }

    private void gameSuitInfo(Conn conn, JsonObject request) {
        StandInState.Player player = state.player(conn.username);
        if (player == null) {
            conn.send(StandInServer.data(new PlayerGameSuitInfoErrorResponse(), StandInServer.fill(
                    new PlayerGameSuitInfoError(StandInState.ERR_NOT_LOGGED_IN), "errorMessage", "Not logged in.")));
            return;
        }
        JsonObject tokenBalance = new JsonObject();
        tokenBalance.addProperty("amount", player.kriseTokens);
        JsonObject suite = new JsonObject();
        suite.add("tokenBalance", tokenBalance);
        JsonArray suites = new JsonArray();
        suites.add(suite);
        JsonObject info = new JsonObject();
        info.add("gameSuiteInfo", suites);
        PlayerGameSuitInfo data = new PlayerGameSuitInfo();
        data.setGameSuitInfoJson(info.toString());
        conn.send(StandInServer.data(new PlayerGameSuitInfoResponse(), data));
    }

    private void pendingFeatures(Conn conn, JsonObject request) {
        StandInState.Player player = state.player(conn.username);
        if (player == null) {
            conn.send(StandInServer.data(new GameSuitePendingFeaturesErrorResponse(), StandInServer.fill(
                    new GameSuitePendingFeaturesError(StandInState.ERR_NOT_LOGGED_IN), "errorMessage", "Not logged in.")));
            return;
        }
        JsonArray features = new JsonArray();
        synchronized (state) {
            for (String game : player.kriseGames) {
                JsonObject feature = new JsonObject();
                feature.addProperty("gameCode", game);
                features.add(feature);
            }
        }
        JsonObject json = new JsonObject();
        json.add("pendingFeatures", features);
        GameSuitePendingFeaturesInfo data = new GameSuitePendingFeaturesInfo();
        data.setPendingFeaturesJson(json.toString());
        conn.send(StandInServer.data(new GameSuitePendingFeaturesResponse(), data));
    }

    private void dialogSubmit(Conn conn, String json, String kind) {
        String dialogId = null;
        try {
            JsonObject submitted = JsonParser.parseString(json).getAsJsonObject();
            dialogId = str(submitted, "dialogId");
        } catch (RuntimeException e) {
            // recorded as it came
        }
        StandInState.Player player = state.player(conn.username);
        if (player != null && dialogId != null) {
            synchronized (state) {
                player.playerDialogs.remove(dialogId);
            }
        }
        state.record(kind + " " + conn.username + " " + json);
    }

    // ---- favourites ----

    /**
     * The favourites messages are looked up by name (com.bralevo.unified.network.favorites.api and
     * .types.favorites), so they are served when those classes are on the class path.
     */
    private void registerFavourites() {
        try {
            Class<?> service = Class.forName("com.bralevo.unified.network.favorites.api.IFavoritesService");
            favouritesPackageAnchor = Class.forName("com.bralevo.unified.network.types.favorites.GetPlayerFavoritesResponse");
            for (Method method : service.getMethods()) {
                RequestPOJO pojo = method.getAnnotation(RequestPOJO.class);
                if (pojo == null) {
                    continue;
                }
                if (method.getName().equals("getPlayerFavorites")) {
                    handlers.put(idOf(pojo.value()), this::getFavourites);
                } else if (method.getName().equals("changePlayerFavorites")) {
                    handlers.put(idOf(pojo.value()), this::changeFavourites);
                }
            }
        } catch (Exception e) {
            server.log("OGW: favourites messages are not on the class path (" + e + "): favourites not served");
        }
    }

    private void getFavourites(Conn conn, JsonObject request) throws Exception {
        StandInState.Player player = state.player(conn.username);
        if (player == null) {
            conn.send(error(favouritesMessage("GetPlayerFavoritesErrorResponse"), notLoggedIn()));
            return;
        }
        List<String> games;
        synchronized (state) {
            games = new ArrayList<>(player.favourites);
        }
        DataResponseMessage response = favouritesMessage("GetPlayerFavoritesResponse");
        conn.send(StandInServer.data(response, fillByType(newDataOf(response), List.class, games)));
    }

    /**
     * The request carries one string (the action, "add" or "remove") and one list (the games).
     */
    private void changeFavourites(Conn conn, JsonObject request) throws Exception {
        String action = null;
        List<String> games = new ArrayList<>();
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            if (field.getKey().equals("ID")) {
                continue;
            }
            if (field.getValue().isJsonArray()) {
                games = strings(request, field.getKey());
            } else if (field.getValue().isJsonPrimitive() && field.getValue().getAsJsonPrimitive().isString()) {
                action = field.getValue().getAsString();
            }
        }
        try {
            state.changeFavourites(loggedIn(conn).username, action, games);
            DataResponseMessage response = favouritesMessage("ChangePlayerFavoritesResponse");
            conn.send(StandInServer.data(response, fillByType(newDataOf(response), String.class, "OK")));
        } catch (StandInState.Failure failure) {
            conn.send(error(favouritesMessage("ChangePlayerFavoritesErrorResponse"), failure));
        }
    }

    private DataResponseMessage favouritesMessage(String simpleName) throws Exception {
        Class<?> type = Class.forName(favouritesPackageAnchor.getPackage().getName() + "." + simpleName);
        return (DataResponseMessage) StandInServer.newInstance(type);
    }

    private static Object newDataOf(DataResponseMessage message) throws Exception {
        Class<?> type = message.getClass();
        while (!(type.getGenericSuperclass() instanceof ParameterizedType)) {
            type = type.getSuperclass();
        }
        Class<?> dataType = (Class<?>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
        return StandInServer.newInstance(dataType);
    }

    private static Object fillByType(Object target, Class<?> fieldType, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && fieldType.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(target, value);
                    return target;
                }
            }
        }
        return target;
    }

    private static int idOf(Class<? extends IMessage> type) throws Exception {
        try {
            Field field = type.getDeclaredField("ID");
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return ((Number) field.get(null)).intValue();
            }
        } catch (NoSuchFieldException e) {
            // no static id: ask an instance
        }
        return ((IMessage) StandInServer.newInstance(type)).getId();
    }

    // ---- message parts ----

    private UMSGW_DynamicBalancesNotification balances(StandInState.Player player, List<String> types) {
        List<DynamicBalanceInfo> list = new ArrayList<>();
        synchronized (state) {
            for (String type : types) {
                BigDecimal amount = player.balances.get(type);
                if (amount != null) {
                    list.add(StandInServer.make(DynamicBalanceInfo.class, "balanceType", type, "balance",
                            StandInServer.make(OGPMoneyInfo.class, "amount", amount.toPlainString(), "currencyCode", player.currency)));
                }
            }
        }
        return StandInServer.data(new UMSGW_DynamicBalancesNotification(),
                StandInServer.make(DynamicBalancesInfo.class, "balances", list));
    }

    private GameDynamicBalanceChangeNotification gameBalance(StandInState.Player player) {
        return StandInServer.data(new GameDynamicBalanceChangeNotification(), StandInServer.make(GameDynamicBalanceChangeInfo.class,
                "balanceInCents", player.totalCents(), "currency", player.currency, "typeBalance", 0));
    }

    private JackpotUpdatesNotification jackpotUpdates() {
        JackpotUpdateInfo info = new JackpotUpdateInfo();
        for (Map.Entry<String, Map<Long, Long>> game : state.jackpots().entrySet()) {
            List<JackpotUpdates> updates = new ArrayList<>();
            for (Map.Entry<Long, Long> level : game.getValue().entrySet()) {
                JackpotUpdates update = new JackpotUpdates();
                update.setCoinSize(level.getKey());
                update.setJackpot(level.getValue());
                updates.add(update);
            }
            info.addUpdate(game.getKey(), updates);
        }
        return new JackpotUpdatesNotification(info);
    }

    private static BonusDetailsInfo bonusDetails(StandInState.BonusDialog dialog) {
        return StandInServer.make(BonusDetailsInfo.class, "fsbBonusSpecificInfo",
                StandInServer.make(BonusDataFSB.class, "gameCodes", new ArrayList<>(dialog.gameCodes)));
    }

    private static ServerTimeInfo serverTimeInfo() {
        return StandInServer.make(ServerTimeInfo.class, "time", StandInState.serverTime());
    }

    private static UMSGW_UMSLoginErrorResponse umsLoginError(StandInState.Failure failure) {
        return new UMSGW_UMSLoginErrorResponse(StandInServer.fill(new UMSLoginError(failure.code), "errorMessage", failure.getMessage()));
    }

    private static <M extends DataResponseMessage> M error(M message, StandInState.Failure failure) {
        return StandInServer.data(message, StandInServer.make(BaseError.class, "errorCode", failure.code,
                "commandCode", message.getId(), "errorMessage", failure.getMessage()));
    }

    private static StandInState.Failure notLoggedIn() {
        return new StandInState.Failure(StandInState.ERR_NOT_LOGGED_IN, "Not logged in.");
    }

    private StandInState.Player loggedIn(Conn conn) throws StandInState.Failure {
        StandInState.Player player = state.player(conn.username);
        if (player == null) {
            throw notLoggedIn();
        }
        return player;
    }

    private static long playerCode(StandInState.Player player) {
        return player.username.toLowerCase().hashCode() & 0x7fffffffL;
    }

    private static String pick(Map<PlayerInfo, String> requested, PlayerInfo info, String value) {
        return requested.containsKey(info) ? value : null;
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static List<String> strings(JsonObject object, String name) {
        List<String> list = new ArrayList<>();
        JsonElement value = object.get(name);
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
