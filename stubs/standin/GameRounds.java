package standin;

import com.bralevo.casino.common.types.game.common.notification.CooldownTimerInfo;
import com.bralevo.casino.common.types.game.response.RegulatorLoginInfo;
import com.bralevo.casino.gateway.game.messages.common.CooldownTimerNotification;
import com.bralevo.casino.gateway.game.messages.RegulatorLoginResponse;
import com.bralevo.system.common.types.api.security.authentication.GameDynamicBalanceChangeInfo;
import com.bralevo.system.gateway.security.authentication.messages.GameDynamicBalanceChangeNotification;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.game.StandInBetRequest;
import standin.game.StandInBetResponse;
import standin.game.StandInBonusesResponse;

/**
 * Stand-in server for tests (not part of the app): the rounds of the stand-in native game on the
 * gateway. A bet of a casino-logged-in player is taken from the player's balance and the win is
 * paid into it; the win is the stake times the next multiplier of the setting spin.results (e.g.
 * "0,2": the player's first round loses, the second pays twice the stake, and so on in turn).
 * A free round of a free spins bonus (freeSpin) takes no stake and one of the player's free spins.
 * The game also asks for the player's bonuses: free spins and golden chips of the player's state.
 * Under the Italian regulation (setting regulation=it) that first request of a game opens its
 * regulator session: RegulatorLoginResponse with a session code and what was brought to the table,
 * and its rounds are played from (and paid into) the table balance.
 * Under the Czech regulation (cz) the game's first request and each round send the player's net
 * loss in the games (stakes less wins) and the cool-down timer: seconds played since that first
 * request against a limit of PLAYING_LIMIT_MINUTES, then a cool-down of COOL_DOWN_SECONDS.
 * A player's setting gameerror=<code> sends that game server error after the player's first round.
 */
class GameRounds {

    private final StandInState state;
    private final OgwServer ogw;
    private final List<Long> multipliers = new ArrayList<>();
    private final Map<String, Integer> rounds = new HashMap<>();
    private final String regulation;
    private static final long PLAYING_LIMIT_MINUTES = 60;
    private static final long COOL_DOWN_SECONDS = 1800;
    private final Map<String, Long> netLossCents = new HashMap<>();
    private final Map<String, Long> playingSince = new HashMap<>();

    GameRounds(StandInState state, OgwServer ogw, String results, String regulation) {
        this.state = state;
        this.ogw = ogw;
        this.regulation = regulation;
        for (String multiplier : results.split(",")) {
            if (!multiplier.trim().isEmpty()) {
                multipliers.add(Long.parseLong(multiplier.trim()));
            }
        }
        if (multipliers.isEmpty()) {
            multipliers.add(0L);
        }
    }

    void bet(OgwServer.Conn conn, JsonObject request) {
        StandInBetResponse.Result result = new StandInBetResponse.Result();
        String username = conn.username;
        if (username != null && conn.casino) {
            long bet = request.get("betCents").getAsLong();
            boolean free = request.has("freeSpin") && request.get("freeSpin").getAsBoolean();
            // under the Italian regulation a round is played from the money brought to the table
            boolean table = "it".equals(regulation);
            synchronized (state) {
                StandInState.Player player = state.require(username);
                if (bet > 0 && (free ? player.freeSpins > 0 : bet <= (table ? player.tableBalanceCents : player.totalCents()))) {
                    int round = rounds.merge(username.toLowerCase(), 1, Integer::sum) - 1;
                    long win = bet * multipliers.get(round % multipliers.size());
                    // a free round takes no stake and uses up one of the player's free spins
                    long stake = free ? 0 : bet;
                    player.freeSpins -= free ? 1 : 0;
                    if (table) {
                        player.tableBalanceCents += win - stake;
                    } else {
                        player.balances.put(StandInState.TOTAL_BALANCE, player.balance(StandInState.TOTAL_BALANCE)
                                .add(BigDecimal.valueOf(win - stake, 2)));
                    }
                    result.accepted = true;
                    result.betCents = stake;
                    result.winCents = win;
                }
                result.freeSpin = free;
                result.freeSpins = player.freeSpins;
                result.balanceCents = table ? player.tableBalanceCents : player.totalCents();
            }
        }
        conn.send(StandInServer.data(new StandInBetResponse(), result));
        if (result.accepted && "cz".equals(regulation)) {
            synchronized (state) {
                netLossCents.merge(username.toLowerCase(), result.betCents - result.winCents, Long::sum);
            }
            sendNetLossCoolDown(conn);
        }
        if (result.accepted) {
            ogw.pushBalances(username);
        }
        StandInState.Player player = username != null ? state.player(username) : null;
        if (result.accepted && player != null && player.gameError != null && rounds.get(username.toLowerCase()) == 1) {
            sendGameError(player, request.get("gameCode").getAsString());
        }
    }

    /**
     * Setting player.<name>.gameerror=<code>: after the player's first round the game server sends
     * that error (ErrorNotification) to the player's game; 710 is the session time prompt with the
     * minutes played since the game's first request and its extensions, any other code a message
     * naming it, the game and the round.
     */
    private void sendGameError(StandInState.Player player, String game) {
        long code = Long.parseLong(player.gameError.trim());
        if (code == 710) {
            long since;
            synchronized (state) {
                since = playingSince.getOrDefault(player.username.toLowerCase(), System.currentTimeMillis());
            }
            long minutes = Math.max(1, (System.currentTimeMillis() - since + 59_999) / 60_000);
            GameErrors.push(ogw, state, player.username, code, false, "messageId", "rg_sessiontime_prompt",
                    "message", minutes + (minutes == 1 ? " minute" : " minutes"), "displayType", "modal",
                    "extension_periods", "15,30", "behaviour", "extend");
        } else {
            GameErrors.push(ogw, state, player.username, code, false, "message", "Error " + code + " in round 1 of " + game + ".",
                    "displayType", "modal");
        }
    }

    void bonuses(OgwServer.Conn conn, JsonObject request) {
        StandInBonusesResponse.Bonuses bonuses = new StandInBonusesResponse.Bonuses();
        bonuses.goldenChips = new HashMap<>();
        if (conn.username != null && conn.casino) {
            synchronized (state) {
                StandInState.Player player = state.require(conn.username);
                if ("it".equals(regulation)) {
                    conn.send(StandInServer.data(new RegulatorLoginResponse(), StandInServer.make(RegulatorLoginInfo.class,
                            "aamsCode", "AAMS" + state.nextSequence(), "ropCode", "", "ropDate", "",
                            "totalTransferAmountInCents", player.tableBalanceCents, "totalTransferFSBs", 0L)));
                    state.record("regulatorLogin " + conn.username + " " + request.get("gameCode").getAsString());
                }
                bonuses.freeSpins = player.freeSpins;
                for (Map.Entry<Long, Integer> chips : player.goldenChips.entrySet()) {
                    bonuses.goldenChips.put(String.valueOf(chips.getKey()), chips.getValue());
                }
            }
        }
        conn.send(StandInServer.data(new StandInBonusesResponse(), bonuses));
        if (conn.username != null && conn.casino) {
            synchronized (state) {
                playingSince.putIfAbsent(conn.username.toLowerCase(), System.currentTimeMillis());
            }
        }
        if (conn.username != null && conn.casino && "cz".equals(regulation)) {
            sendNetLossCoolDown(conn);
        }
    }

    private void sendNetLossCoolDown(OgwServer.Conn conn) {
        String player = conn.username.toLowerCase();
        long loss;
        long played;
        synchronized (state) {
            loss = netLossCents.getOrDefault(player, 0L);
            played = (System.currentTimeMillis() - playingSince.getOrDefault(player, System.currentTimeMillis())) / 1000;
        }
        conn.send(StandInServer.data(new GameDynamicBalanceChangeNotification(), StandInServer.make(GameDynamicBalanceChangeInfo.class,
                "balanceInCents", loss, "currency", state.require(conn.username).currency, "typeBalance", 3)));
        conn.send(StandInServer.data(new CooldownTimerNotification(), StandInServer.make(CooldownTimerInfo.class,
                "currentValue", played, "limit", PLAYING_LIMIT_MINUTES, "timeToReset", COOL_DOWN_SECONDS)));
    }
}
