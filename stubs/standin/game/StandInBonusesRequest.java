package standin.game;

import com.bralevo.casino.gateway.game.messages.AbstractGameRequest;

/**
 * Stand-in for a native game module (not part of the app): the game asks its server for the
 * player's bonuses in the game, answered by StandInBonusesResponse.
 */
public class StandInBonusesRequest extends AbstractGameRequest {
    public static final int ID = 49003;

    private String gameCode;

    public StandInBonusesRequest() {
        super(ID);
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }
}
