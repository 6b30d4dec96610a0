package standin;

import com.bralevo.casino.common.types.game.response.RegulatorLoginInfo;
import com.bralevo.casino.gateway.game.messages.RegulatorLoginResponse;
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
 * The game also asks for the player's bonuses: free spins and golden chips of the player's state.
 * Under the Italian regulation (setting regulation=it) that first request of a game opens its
 * regulator session: RegulatorLoginResponse with a session code and what was brought to the table.
 */
class GameRounds {

    private final StandInState state;
    private final OgwServer ogw;
    private final List<Long> multipliers = new ArrayList<>();
    private final Map<String, Integer> rounds = new HashMap<>();
    private final String regulation;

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
            synchronized (state) {
                StandInState.Player player = state.require(username);
                if (bet > 0 && bet <= player.totalCents()) {
                    int round = rounds.merge(username.toLowerCase(), 1, Integer::sum) - 1;
                    long win = bet * multipliers.get(round % multipliers.size());
                    player.balances.put(StandInState.TOTAL_BALANCE, player.balance(StandInState.TOTAL_BALANCE)
                            .add(BigDecimal.valueOf(win - bet, 2)));
                    result.accepted = true;
                    result.betCents = bet;
                    result.winCents = win;
                }
                result.balanceCents = player.totalCents();
            }
        }
        conn.send(StandInServer.data(new StandInBetResponse(), result));
        if (result.accepted) {
            ogw.pushBalances(username);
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
    }
}
