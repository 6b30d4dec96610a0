package standin.game;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.core.client.api.IService;
import com.bralevo.nativeclient.game.IGameCore;
import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.core.context.Network;
import com.bralevo.ngm.games.common.core.model.GameMode;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.ngm.messenger.api.IMessageHandler;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;
import com.bralevo.ngm.uicore.GameCore;
import com.bralevo.ngm.uicore.platform.GameClient;
import com.bralevo.ngm.uicore.project.Project;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import playn.core.Game;
import playn.core.PlayN;
import playn.core.Pointer;

/**
 * Stand-in for a native game module (not part of the app): the core class that a game package
 * names. It plays the game's side of the platform messenger and nothing else: it tells the
 * platform it is ready, asks for the regulations and the balance, reports its loading progress over
 * its first 120 frames and then its main scene, shows the menu, and on a tap bets at the stand-in
 * gateway and takes the balance the server computed, after telling the platform its stake and its
 * win (ChangeBalanceRequest); a stake above the balance it knows makes it ask the platform for the
 * balance again before it refuses. The paytable is its second scene. Its settings are "orientation",
 * "spinSeconds" (how long the reels turn before the bet, the game busy all the while) and
 * "logoutConfirm" (false: the game leaves back and logout to the platform) in the
 * config.json of its assets. Once loaded and playing for real money (also after a login from its
 * menu) it asks the gateway for the player's bonuses and tells the platform its free spins and
 * golden chips; a free spins bonus the platform starts (PlatformStartFSBRequest) is played a free
 * round a tap, its count told to the platform. It
 * answers the platform's back and logout requests, logs every request it got ("[standin] game <- …")
 * and keeps them (sound, menu buttons, pause …) so they can be read.
 */
public class StandInGameCore extends IGameCore {

    private static volatile Session current;

    @Override
    protected List<Class<? extends IService>> getNetworkServices() {
        return Collections.singletonList(StandInGameService.class);
    }

    /**
     * The game started last, or null.
     */
    public static Session current() {
        return current;
    }

    @Override
    public Game getGame(GameClient gameClient, IMessenger<String> messenger, IRemoteMessenger<String> platform) {
        Session session = new Session(gameClient, messenger, platform, Network.getManager());
        current = session;
        return session;
    }

    @Override
    protected Game getGame(GameClient gameClient, IMessenger<String> messenger, IRemoteMessenger<String> platform, Boolean isPlayMode) {
        return getGame(gameClient, messenger, platform);
    }

    /**
     * One running game.
     */
    public static final class Session extends GameCore implements IMessageHandler<String> {

        private static final String PARENT = "parent";
        private static final int LOADING_FRAMES = 120;

        private final GameClient client;
        private final IMessenger<String> messenger;
        private final IRemoteMessenger<String> platform;
        private final INetworkManager network;
        private final List<String> received = new CopyOnWriteArrayList<>();
        private volatile String regulations;
        private volatile double balance;
        private volatile boolean busy;
        private volatile boolean realMode;
        private volatile StandInBetResponse.Result lastRound;
        private int frames;
        private volatile boolean loaded;
        private boolean bonusesAsked;
        private volatile long spinLeftMs;
        private volatile long pendingBetCents = -1;
        /** Free spins of the bonus the platform started (PlatformStartFSBRequest) that are still to play. */
        private volatile int freeSpinsLeft;
        private volatile String scene = "";

        Session(GameClient client, IMessenger<String> messenger, IRemoteMessenger<String> platform, INetworkManager network) {
            this.client = client;
            this.messenger = messenger;
            this.platform = platform;
            this.network = network;
        }

        @Override
        public void init() {
            super.init();
            messenger.initHandler(this);
            send("{\"classifier\":\"GameMessengerReadyNotification\"}");
            if (config().optBoolean("logoutConfirm", true)) {
                send("{\"classifier\":\"SetGameLogoutConfirmRequest\"}");
            }
            String orientation = config().optString("orientation", "landscape");
            send("{\"classifier\":\"ISetPlatformSupportedOrientationRequest\", \"landscape\": " + !"portrait".equals(orientation)
                    + ", \"portrait\": " + !"landscape".equals(orientation) + "}");
            send("{\"classifier\":\"IGetRegulationsRequest\"}", response -> regulations = response);
            askBalance();
            realMode = "1".equals(Project.getArgument("real"));
            network.registerEventHandler(this::roundPlayed, StandInBetResponse.class);
            network.registerEventHandler(this::bonusesReceived, StandInBonusesResponse.class);
            PlayN.pointer().setListener(new Pointer.Adapter() {
                @Override
                public void onPointerEnd(Pointer.Event event) {
                    spin(100);
                }
            });
        }

        @Override
        protected void update(int elapsed) {
            if (!loaded) {
                frames++;
                if (frames == LOADING_FRAMES / 2) {
                    send("{\"classifier\":\"GameLoadingProgressNotification\", \"progress\": 0.5}");
                }
                if (frames == LOADING_FRAMES) {
                    loaded = true;
                    send("{\"classifier\":\"GameLoadingProgressNotification\", \"progress\": 1.0}");
                    send("{\"classifier\":\"ISetActiveSceneRequest\", \"sceneName\":\"game\"}");
                    scene = "game";
                    send("{\"classifier\":\"ISetUiElementsStateRequest\", \"menuButtonVisibility\": true, \"enableMenuButton\": true,"
                            + " \"bottomPanelVisibility\": true}");
                }
            }
            if (loaded && !bonusesAsked && playsForReal()) {
                bonusesAsked = true;
                network.getServiceImplementation(StandInGameService.class).bonuses(config().optString("game_code"));
            }
            if (pendingBetCents >= 0) {
                spinLeftMs -= elapsed;
                if (spinLeftMs <= 0) {
                    long betCents = pendingBetCents;
                    pendingBetCents = -1;
                    bet(betCents);
                }
            }
        }

        /**
         * A round: the game is busy, asks the platform whether the bet may be placed, and either
         * tells the platform the balance is too low or takes the balance after the round.
         */
        public void spin(final long betCents) {
            if (busy) {
                return;
            }
            if (freeSpinsLeft == 0 && betCents > Math.round(balance * 100)) {
                // the platform may hold more by now (money brought to the table): ask before refusing
                send("{\"classifier\":\"IBalanceRequest\"}", response -> {
                    balance = json(response).optDouble("amount");
                    if (betCents > Math.round(balance * 100)) {
                        send("{\"classifier\":\"IInsufficientBalanceRequest\"}");
                    } else {
                        spin(betCents);
                    }
                });
                return;
            }
            busy = true;
            send("{\"classifier\":\"IGameBusyRequest\", \"isBusy\": true}");
            spinLeftMs = Math.round(config().optDouble("spinSeconds", 0) * 1000);
            if (spinLeftMs > 0) {
                pendingBetCents = betCents;
            } else {
                bet(betCents);
            }
        }

        /**
         * The reels have stopped: the game asks the platform whether the bet may be placed and
         * places it.
         */
        private void bet(final long betCents) {
            send("{\"classifier\":\"SpinAnimationStopped\"}");
            if (freeSpinsLeft > 0) {
                // a free round of the bonus: the server takes no stake
                network.getServiceImplementation(StandInGameService.class).bet(config().optString("game_code"), betCents, true);
                return;
            }
            send("{\"classifier\":\"ChangeBalanceRequest\", \"balanceChangeInCents\": " + (-betCents) + "}", response -> {
                if (!json(response).optBoolean("playerCanBet")) {
                    idle();
                } else if (playsForReal()) {
                    network.getServiceImplementation(StandInGameService.class).bet(config().optString("game_code"), betCents, false);
                } else {
                    idle();
                }
            });
        }

        /**
         * The server's result of the round: the game shows the balance it computed.
         */
        private void roundPlayed(StandInBetResponse response) {
            StandInBetResponse.Result result = response.getData();
            lastRound = result;
            if (!result.accepted && !result.freeSpin) {
                send("{\"classifier\":\"IInsufficientBalanceRequest\"}");
            } else if (result.accepted) {
                if (result.winCents > 0) {
                    // the round's win, as the stake before it: the platform counts both
                    send("{\"classifier\":\"ChangeBalanceRequest\", \"balanceChangeInCents\": " + result.winCents + "}");
                }
                balance = result.balanceCents / 100.0;
                send("{\"classifier\":\"ISetBalanceRequest\", \"amount\": " + result.balanceCents + "}");
            }
            if (result.freeSpin) {
                freeSpinsLeft = result.freeSpins;
                send("{\"classifier\":\"UpdateFSBRequest\", \"freeSpinsCount\": " + freeSpinsLeft + "}");
                if (freeSpinsLeft == 0) {
                    send("{\"classifier\":\"GameStopFSBRequest\", \"freeSpinsCountRemaining\": 0}");
                }
            }
            idle();
        }

        /**
         * The player's bonuses from the server: the game tells the platform its free spins and
         * golden chips (chip values in currency units).
         */
        private void bonusesReceived(StandInBonusesResponse response) {
            StandInBonusesResponse.Bonuses bonuses = response.getData();
            send("{\"classifier\":\"UpdateFSBRequest\", \"freeSpinsCount\": " + bonuses.freeSpins + "}");
            JSONObject chips = new JSONObject();
            try {
                for (java.util.Map.Entry<String, Integer> entry : bonuses.goldenChips.entrySet()) {
                    chips.put(String.valueOf(Long.parseLong(entry.getKey()) / 100.0), entry.getValue());
                }
                send(new JSONObject().put("classifier", "GoldenChipNotification").put("availableChips", chips).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Loaded for real money, or switched to it in place by a login from the game's menu.
         */
        private boolean playsForReal() {
            return realMode || GameContext.gameMode() == GameMode.REAL;
        }

        private void idle() {
            busy = false;
            send("{\"classifier\":\"IGameBusyRequest\", \"isBusy\": false}");
        }

        @Override
        public void handle(String message, IMessageCallback<String> callback) {
            System.out.println("[standin] game <- " + message);
            String classifier = json(message).optString("classifier");
            if ("LogoutConfirmRequest".equals(classifier) && callback != null) {
                callback.done("{\"classifier\":\"LogoutConfirmResponse\", \"confirm\": " + !busy + "}");
            } else if ("IShowPaytableRequest".equals(classifier)) {
                send("{\"classifier\":\"ISetActiveSceneRequest\", \"sceneName\":\"paytable\"}");
                scene = "paytable";
            } else if ("PlatformStartFSBRequest".equals(classifier) && playsForReal()) {
                // the bonus starts: each tap then plays one of its free rounds
                freeSpinsLeft = json(message).optInt("freeSpinsCount");
                send("{\"classifier\":\"GameStartFSBRequest\", \"isStatusOk\": " + (freeSpinsLeft > 0) + "}");
            }
            // kept once handled, so a reader of received() sees what it did
            received.add(message);
        }

        private void askBalance() {
            send("{\"classifier\":\"IBalanceRequest\"}", response -> balance = json(response).optDouble("amount"));
        }

        private void send(String request) {
            platform.sendRequest(PARENT, request, null);
        }

        private void send(String request, IMessageCallback<String> callback) {
            platform.sendRequest(PARENT, request, callback);
        }

        /**
         * The game's own settings: config.json of its assets.
         */
        private JSONObject config() {
            try {
                File file = new File(client.getExternalAssetsBaseDir(), "config.json");
                return json(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return new JSONObject();
            }
        }

        private static JSONObject json(String text) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        public GameClient client() {
            return client;
        }

        /**
         * The platform's requests so far, oldest first.
         */
        public List<String> received() {
            return received;
        }

        public String regulations() {
            return regulations;
        }

        public double balance() {
            return balance;
        }

        /**
         * The last round's result from the server, or null.
         */
        public StandInBetResponse.Result lastRound() {
            return lastRound;
        }

        /**
         * The scene the game told the platform it shows last.
         */
        public String scene() {
            return scene;
        }

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Whether the reels of a round are still turning (before its bet).
         */
        public boolean reelsTurning() {
            return pendingBetCents >= 0;
        }

        /**
         * Whether a round is on (from the spin until the server's result).
         */
        public boolean isBusy() {
            return busy;
        }
    }
}
