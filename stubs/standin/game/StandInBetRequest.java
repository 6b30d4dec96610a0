package standin.game;

import com.bralevo.casino.gateway.game.messages.AbstractGameRequest;

/**
 * Stand-in for a native game module (not part of the app): the stake of one round, in cents, and whether it is a free round of a free spins bonus.
 */
public class StandInBetRequest extends AbstractGameRequest {
    public static final int ID = 49001;

    private String gameCode;
    private long betCents;
    private boolean freeSpin;

    public StandInBetRequest() {
        super(ID);
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setBetCents(long betCents) {
        this.betCents = betCents;
    }

    public void setFreeSpin(boolean freeSpin) {
        this.freeSpin = freeSpin;
    }
}
