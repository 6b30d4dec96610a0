package standin.game;

import com.bralevo.core.messages.api.DataResponseMessage;

import java.util.Map;

/**
 * Stand-in for a native game module (not part of the app): the player's bonuses as the server
 * holds them: free spins left and golden chips (chip value in cents → count).
 */
public class StandInBonusesResponse extends DataResponseMessage<StandInBonusesResponse.Bonuses> {
    public static final int ID = 49004;

    public StandInBonusesResponse() {
        super(ID);
    }

    public static class Bonuses {
        public int freeSpins;
        public Map<String, Integer> goldenChips;
    }
}
