package standin.game;

import com.bralevo.casino.gateway.game.messages.AbstractGameRequest;

/**
 * Stand-in for a native game module (not part of the app): the stake of one round, in cents.
 */
public class StandInBetRequest extends AbstractGameRequest {
    public static final int ID = 49001;

    private String gameCode;
    private long betCents;

    public StandInBetRequest() {
        super(ID);
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setBetCents(long betCents) {
        this.betCents = betCents;
    }
}
