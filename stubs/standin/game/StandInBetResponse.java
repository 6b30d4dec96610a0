package standin.game;

import com.bralevo.core.messages.api.DataResponseMessage;

/**
 * Stand-in for a native game module (not part of the app): the result of a round as the server
 * computed it: the stake, the win and the balance after both, in cents; accepted is false when the
 * balance could not cover the stake (or, for a free round, no free spins were left).
 */
public class StandInBetResponse extends DataResponseMessage<StandInBetResponse.Result> {
    public static final int ID = 49002;

    public StandInBetResponse() {
        super(ID);
    }

    public static class Result {
        public boolean accepted;
        public long betCents;
        public long winCents;
        public long balanceCents;
        /** A free round of a free spins bonus (no stake), and the free spins left after it. */
        public boolean freeSpin;
        public int freeSpins;
    }
}
